/* Small stand-in for ngAnimate: the $animate service, applying each change at once. */
angular.module('ngAnimate', []).factory('$animate', function () {
  function done(fn) { if (fn) fn(); return Promise.resolve(); }
  return {
    enter: function (el, parent, after, fn) {
      if (after) (after[0] || after).after(el[0] || el); else (parent[0] || parent).appendChild(el[0] || el);
      return done(fn);
    },
    leave: function (el, fn) { (el[0] || el).remove(); return done(fn); },
    addClass: function (el, c, fn) { (el[0] || el).classList.add(c); return done(fn); },
    removeClass: function (el, c, fn) { (el[0] || el).classList.remove(c); return done(fn); }
  };
});
