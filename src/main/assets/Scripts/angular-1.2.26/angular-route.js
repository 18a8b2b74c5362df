/* Small stand-in for ngRoute: $routeProvider.when/otherwise, the $route service and the ng-view
   attribute, which shows the route for the location hash (template or templateUrl, with its
   controller) and follows hash changes. */
(function () {
  var routes = {}, fallback = null;
  var provider = {
    when: function (path, r) { routes[path] = r; return provider; },
    otherwise: function (r) { fallback = r; return provider; }
  };
  function match(path) {
    for (var p in routes) {
      var names = [], re = new RegExp('^' + p.replace(/:(\w+)/g, function (m, n) { names.push(n); return '([^/]+)'; }) + '$');
      var m = path.match(re);
      if (m) { var params = {}; names.forEach(function (n, i) { params[n] = decodeURIComponent(m[i + 1]); }); return { route: routes[p], params: params }; }
    }
    return fallback ? { route: fallback, params: {} } : null;
  }
  angular.module('ngRoute', [])
    .value('$routeProvider', provider)
    .value('$routeParams', {})
    .factory('$route', ['$location', function ($location) {
      return { routes: routes, current: null, reload: function () { window.dispatchEvent(new Event('hashchange')); } };
    }])
    .directive('ngView', ['$route', '$routeParams', '$compile', '$controller', '$location', '$http',
      function ($route, $routeParams, $compile, $controller, $location, $http) {
        return function (scope, el) {
          var view = el[0] || el;
          function show() {
            var found = match($location.path());
            if (!found) return;
            if (found.route.redirectTo) { $location.path(found.route.redirectTo); return; }
            angular.extend($routeParams, found.params);
            $route.current = found.route;
            function render(html) {
              var child = scope.$new();
              view.innerHTML = html;
              if (found.route.controller) $controller(found.route.controller, { $scope: child, $routeParams: $routeParams });
              [].slice.call(view.childNodes).forEach(function (c) { $compile(c)(child); });
            }
            if (found.route.templateUrl) $http.get(found.route.templateUrl).then(function (r) { render(r.data); });
            else render(found.route.template || '');
          }
          window.addEventListener('hashchange', show);
          show();
        };
      }]);
})();
