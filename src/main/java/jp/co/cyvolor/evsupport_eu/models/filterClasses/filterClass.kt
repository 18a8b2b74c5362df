/*
 * Holds a filter's masksType, built from key/value options by the overridable optionsToMask, and
 * tests data masks against it with query. The base optionsToMask yields the default masks.
 * isMaskChanged rebuilds the masks from new options and swaps them in only when they differ from
 * the current ones.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

open class filterClass(options: List<keyValues>) {

    var masks = masksType.defaultMasks()

    private var isActive: Boolean = false

    companion object {

        fun setToInActive(masks: masksType) {
            masks.setActiveState(false)
        }
    }

    init {
        updateMask(options)
    }

    fun updateMask(options: List<keyValues>) {
        masks = optionsToMask(options)
    }

    fun checkMask() {
        if (masks == null) {
            masks = masksType.defaultMasks()
        }
    }

    fun setActive(isActive: Boolean) {
        this.isActive = isActive
    }

    fun isActive(): Boolean {
        // Active here means the masks differ from a freshly built default, not the value stored by
        // setActive.
        return !(masksType.defaultMasks() == masks)
    }

    fun query(data: maskType): Boolean {
        return masks.query(data)
    }

    open fun optionsToMask(options: List<keyValues>): masksType = masksType.defaultMasks()

    //  if masks are equal return false, otherwise set masks and return true
    private fun isMaskChanged(newMasks: masksType): Boolean {
        newMasks.print()
        masks.print()

        if (newMasks != masks) {
            masks = newMasks
            return true
        } else {
            return false
        }
    }

    fun isMaskChanged(options: List<keyValues>): Boolean {
        return isMaskChanged(optionsToMask(options))
    }

}
