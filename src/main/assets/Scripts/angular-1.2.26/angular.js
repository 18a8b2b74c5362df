/* Small stand-in for AngularJS 1.2.26: modules with factory/service/value/constant/controller/
   directive/filter/config/run, dependency injection (argument names or array notation), scopes
   with $watch/$apply/$eval, the ng-app / ng-controller / ng-bind / ng-model / ng-show / ng-click
   attributes, {{expression}} text, and the services $rootScope, $compile, $controller, $http, $q,
   $timeout, $window, $location and $log. */
(function (w, d) {
  var modules = {}, providers = {}, instances = {}, controllers = {}, directives = {}, watchers = [];
  function annotate(fn) {
    if (Array.isArray(fn)) return { deps: fn.slice(0, -1), fn: fn[fn.length - 1] };
    var args = (fn.toString().match(/^[^(]*\(([^)]*)\)/) || [0, ''])[1];
    return { deps: args.split(',').map(function (s) { return s.trim(); }).filter(Boolean), fn: fn };
  }
  function get(n) {
    if (n in instances) return instances[n];
    if (!providers[n]) throw new Error('Unknown provider: ' + n);
    return (instances[n] = invoke(providers[n]));
  }
  function invoke(fn, locals, self) {
    var a = annotate(fn);
    return a.fn.apply(self, a.deps.map(function (n) { return locals && n in locals ? locals[n] : get(n); }));
  }
  function construct(fn, locals) {
    var a = annotate(fn), o = Object.create(a.fn.prototype);
    return invoke(fn, locals, o) || o;
  }
  function module(name, requires) {
    if (requires) {
      var m = modules[name] = { name: name, requires: requires, configs: [], runs: [] };
      m.factory = function (n, f) { providers[n] = f; return m; };
      m.service = function (n, C) { providers[n] = function () { return construct(C); }; return m; };
      m.value = m.constant = function (n, v) { instances[n] = v; return m; };
      m.controller = function (n, f) { controllers[n] = f; return m; };
      m.directive = function (n, f) { directives[n] = f; return m; };
      m.filter = function (n, f) { providers[n + 'Filter'] = f; return m; };
      m.config = function (f) { m.configs.push(f); return m; };
      m.run = function (f) { m.runs.push(f); return m; };
    }
    if (!modules[name]) throw new Error('Module unavailable: ' + name);
    return modules[name];
  }

  function Scope() { this.$root = this; }
  Scope.prototype.$new = function () { return Object.create(this); };
  Scope.prototype.$eval = function (expr, locals) {
    if (typeof expr === 'function') return expr(this);
    try { return new Function('s', 'l', 'with(s){with(l||{}){return (' + expr + ')}}')(this, locals); } catch (e) { return undefined; }
  };
  var INIT = {};
  Scope.prototype.$watch = function (expr, fn) { watchers.push({ s: this, e: expr, fn: fn, last: INIT }); };
  Scope.prototype.$digest = function () {
    for (var round = 0, dirty = true; dirty && round < 10; round++) {
      dirty = false;
      watchers.forEach(function (x) {
        var v = x.s.$eval(x.e);
        if (v !== x.last) { x.fn(v, x.last === INIT ? v : x.last, x.s); x.last = v; dirty = true; }
      });
    }
  };
  Scope.prototype.$apply = function (expr) { var r = expr && this.$eval(expr); this.$root.$digest(); return r; };
  var root = instances.$rootScope = new Scope();

  function camel(n) { return n.replace(/^(data|x)-/, '').replace(/[-:_](\w)/g, function (m, c) { return c.toUpperCase(); }); }
  function compile(el, scope) {
    if (el.nodeType === 3) {
      var text = el.nodeValue;
      if (text.indexOf('{{') >= 0) scope.$watch(function (s) {
        return text.replace(/\{\{([^}]+)\}\}/g, function (m, e) { var v = s.$eval(e); return v == null ? '' : v; });
      }, function (v) { el.nodeValue = v; });
      return;
    }
    if (el.nodeType !== 1) return;
    var attrs = {};
    [].forEach.call(el.attributes, function (a) { attrs[camel(a.name)] = a.value; });
    if (attrs.ngController) {
      scope = scope.$new();
      instances.$controller(attrs.ngController, { $scope: scope, $element: el, $attrs: attrs });
    }
    if (attrs.ngBind) scope.$watch(attrs.ngBind, function (v) { el.textContent = v == null ? '' : v; });
    if (attrs.ngShow) scope.$watch(attrs.ngShow, function (v) { el.style.display = v ? '' : 'none'; });
    if (attrs.ngClick) el.addEventListener('click', function (e) { scope.$apply(function (s) { return s.$eval(attrs.ngClick, { $event: e }); }); });
    if (attrs.ngModel) {
      scope.$watch(attrs.ngModel, function (v) { if (el.value !== v) el.value = v == null ? '' : v; });
      el.addEventListener('input', function () {
        var path = attrs.ngModel.split('.'), o = scope;
        for (var i = 0; i < path.length - 1; i++) o = o[path[i]] = o[path[i]] || {};
        o[path[path.length - 1]] = el.value;
        scope.$apply();
      });
    }
    Object.keys(attrs).forEach(function (n) {
      if (!directives[n]) return;
      var def = invoke(directives[n]), link = typeof def === 'function' ? def : def.link;
      if (def.template) el.innerHTML = def.template;
      if (link) link(scope, angular.element(el), attrs);
    });
    [].slice.call(el.childNodes).forEach(function (c) { compile(c, scope); });
  }
  instances.$controller = function (c, locals) { return construct(typeof c === 'string' ? controllers[c] : c, locals); };
  instances.$compile = function (el) { return function (scope) { compile(el, scope || root); root.$digest(); return el; }; };

  instances.$window = w;
  instances.$log = { log: console.log.bind(console), info: console.info.bind(console), warn: console.warn.bind(console), error: console.error.bind(console) };
  instances.$q = {
    defer: function () { var x = {}; x.promise = new Promise(function (ok, no) { x.resolve = ok; x.reject = no; }); return x; },
    when: function (v) { return Promise.resolve(v); }, reject: function (v) { return Promise.reject(v); },
    all: function (a) { return Promise.all(a); }
  };
  instances.$timeout = function (fn, ms) { return setTimeout(function () { root.$apply(fn); }, ms || 0); };
  instances.$timeout.cancel = clearTimeout;
  instances.$location = {
    path: function (p) { if (p === undefined) return location.hash.replace(/^#/, '') || '/'; location.hash = p; return this; },
    absUrl: function () { return location.href; }, search: function () { return {}; }
  };
  function http(cfg) {
    var p = new Promise(function (ok, no) {
      var x = new XMLHttpRequest();
      x.open(cfg.method || 'GET', cfg.url);
      var body = cfg.data;
      if (body && typeof body === 'object') { body = JSON.stringify(body); x.setRequestHeader('Content-Type', 'application/json'); }
      x.onload = function () {
        var data = x.responseText;
        try { data = JSON.parse(data); } catch (e) { }
        var r = { data: data, status: x.status, config: cfg };
        (x.status < 400 ? ok : no)(r);
        root.$digest();
      };
      x.onerror = function () { no({ data: null, status: 0, config: cfg }); };
      x.send(body || null);
    });
    p.success = function (fn) { p.then(function (r) { fn(r.data, r.status); }); return p; };
    p.error = function (fn) { p.then(null, function (r) { fn(r.data, r.status); }); return p; };
    return p;
  }
  ['get', 'delete'].forEach(function (m) { http[m] = function (u, c) { return http(angular.extend({ method: m.toUpperCase(), url: u }, c)); }; });
  ['post', 'put'].forEach(function (m) { http[m] = function (u, data, c) { return http(angular.extend({ method: m.toUpperCase(), url: u, data: data }, c)); }; });
  instances.$http = http;

  var booted = false;
  var angular = w.angular = {
    version: { full: '1.2.26' },
    module: module,
    element: w.jQuery || function (el) { return [el]; },
    extend: function (t) { for (var i = 1; i < arguments.length; i++) for (var k in arguments[i]) t[k] = arguments[i][k]; return t; },
    copy: function (o) { return o == null ? o : JSON.parse(JSON.stringify(o)); },
    forEach: function (o, fn) { for (var k in o) if (o.hasOwnProperty(k)) fn(o[k], k); },
    isDefined: function (v) { return v !== undefined; }, isUndefined: function (v) { return v === undefined; },
    isString: function (v) { return typeof v === 'string'; }, isArray: Array.isArray,
    toJson: JSON.stringify, fromJson: JSON.parse,
    bootstrap: function (el, names) {
      booted = true;
      var seen = {};
      (function load(list) {
        list.forEach(function (n) {
          if (seen[n]) return;
          seen[n] = true;
          var m = module(n);
          load(m.requires);
          m.configs.forEach(function (f) { invoke(f); });
        });
      })(names || []);
      Object.keys(seen).forEach(function (n) { modules[n].runs.forEach(function (f) { invoke(f); }); });
      return instances.$compile(el)(root);
    }
  };
  d.addEventListener('DOMContentLoaded', function () {
    var app = d.querySelector('[ng-app],[data-ng-app]');
    if (app && !booted) angular.bootstrap(app, [app.getAttribute('ng-app') || app.getAttribute('data-ng-app')].filter(Boolean));
  });
})(window, document);
