/* Small stand-in for Sortable: Sortable.create(list, { onEnd }) lets the user drag the list's
   children into a new order (HTML5 drag and drop) and reports the old and new index. */
window.Sortable = {
  create: function (list, opt) {
    opt = opt || {};
    var held = null, from = -1;
    function index(el) { return [].indexOf.call(list.children, el); }
    [].forEach.call(list.children, function (c) { c.draggable = true; });
    list.addEventListener('dragstart', function (e) { held = e.target; from = index(held); });
    list.addEventListener('dragover', function (e) {
      e.preventDefault();
      var over = e.target;
      while (over && over.parentNode !== list) over = over.parentNode;
      if (held && over && over !== held) list.insertBefore(held, index(held) < index(over) ? over.nextSibling : over);
    });
    list.addEventListener('drop', function (e) { e.preventDefault(); });
    list.addEventListener('dragend', function () {
      if (held && opt.onEnd) opt.onEnd({ item: held, oldIndex: from, newIndex: index(held) });
      held = null;
    });
    return { el: list };
  }
};
