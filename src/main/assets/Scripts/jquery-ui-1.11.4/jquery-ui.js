/* Small stand-in for jQuery UI 1.11.4: $.ui and $.fn.sortable, which lets the user drag a
   container's children into a new order with the mouse and then calls options.update. */
(function ($) {
  $.ui = { version: '1.11.4' };
  $.fn.sortable = function (opt) {
    opt = opt || {};
    return this.each(function () {
      var box = this, held = null;
      box.addEventListener('mousedown', function (e) {
        held = e.target;
        while (held && held.parentNode !== box) held = held.parentNode;
        if (held) e.preventDefault();
      });
      document.addEventListener('mousemove', function (e) {
        if (!held) return;
        var over = document.elementFromPoint(e.clientX, e.clientY);
        while (over && over.parentNode !== box) over = over.parentNode;
        if (over && over !== held) {
          var r = over.getBoundingClientRect();
          box.insertBefore(held, e.clientY < r.top + r.height / 2 ? over : over.nextSibling);
        }
      });
      document.addEventListener('mouseup', function (e) {
        if (held && opt.update) opt.update.call(box, e, { item: $(held) });
        held = null;
      });
    });
  };
})(window.jQuery);
