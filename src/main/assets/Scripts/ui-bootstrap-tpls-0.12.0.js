/* Small stand-in for UI Bootstrap 0.12.0: module ui.bootstrap with $modal.open({ template or
   templateUrl, controller, resolve, scope }); the controller gets $modalInstance (close, dismiss)
   and the result promise settles when the dialog closes. */
angular.module('ui.bootstrap', []).factory('$modal', ['$compile', '$controller', '$rootScope', '$http', '$q',
  function ($compile, $controller, $rootScope, $http, $q) {
    return {
      open: function (opt) {
        var d = $q.defer(), box = document.createElement('div');
        box.className = 'modal in';
        box.style.display = 'block';
        function close(ok, v) { box.remove(); ok ? d.resolve(v) : d.reject(v); }
        var instance = { result: d.promise, close: function (v) { close(true, v); }, dismiss: function (v) { close(false, v); } };
        var scope = (opt.scope || $rootScope).$new();
        scope.$close = instance.close;
        scope.$dismiss = instance.dismiss;
        function show(html) {
          box.innerHTML = html;
          document.body.appendChild(box);
          if (opt.controller) {
            var locals = { $scope: scope, $modalInstance: instance };
            for (var k in opt.resolve || {}) locals[k] = typeof opt.resolve[k] === 'function' ? opt.resolve[k]() : opt.resolve[k];
            $controller(opt.controller, locals);
          }
          $compile(box)(scope);
        }
        if (opt.templateUrl) $http.get(opt.templateUrl).then(function (r) { show(r.data); });
        else show(opt.template || '');
        return instance;
      }
    };
  }]);
