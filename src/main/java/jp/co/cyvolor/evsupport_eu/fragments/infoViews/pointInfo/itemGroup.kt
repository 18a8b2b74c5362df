/*
 * Groups itemRow entries under one Category; rows are added to the public list, and reset swaps in
 * a fresh empty list.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

class itemGroup (val category: Category) {

    // internal rows label
    var rows : MutableList<itemRow> = ArrayList()

    /**
     * Always read as the current rows.size.
     */
    var visibleRowCount : Int = 0
        get() { return this.rows.size }

        enum class Category (val index: Int)
        {
            Unassigned      (0),
            Header          (1),
            MoreInfo        (2),
            Route           (3),
            AvailabilityNormal  (4),
            AvailabilityQuick   (5),
            Times           (6),
            Plugs           (7),
            Usage           (8)
        }

    fun reset () {
        this.rows = ArrayList()
    }
}
