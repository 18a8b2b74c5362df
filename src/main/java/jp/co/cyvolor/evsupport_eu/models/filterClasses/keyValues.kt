/*
 * A string key paired with a value of any type, used as a filter option.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

data class keyValues(
    val key: String,
    val value: Any
)
