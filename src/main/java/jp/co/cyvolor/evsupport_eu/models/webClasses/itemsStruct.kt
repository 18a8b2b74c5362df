/*
 * Holds a title plus an optional set of strings, empty by default.
 */
package jp.co.cyvolor.evsupport_eu.models.webClasses

data class itemsStruct (var title:String = "", var right:MutableSet<String>? = mutableSetOf()) {
    constructor(title: String) : this() {
        this.title = title
    }
}
