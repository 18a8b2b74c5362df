/*
 * One filter option: a key plus separate values used for filters and for points.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

data class optionType(
  var key: String,
  var valueInFilter: Any,
  var valueInPoint: Any,
) {
  val toKeyValuePair: keyValues get() = keyValues(key, valueInFilter)
}
