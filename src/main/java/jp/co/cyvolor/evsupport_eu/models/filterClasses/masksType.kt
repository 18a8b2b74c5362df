/*
 * Combines one required AND mask with a list of OR masks into a filter that query applies to a
 * data maskType. Data passes only if it contains every bit of AND and shares at least one set bit
 * with each OR mask. An empty OR list imposes no condition. The default filter's AND holds just
 * the active bit, so it accepts any data whose active bit is set.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

import jp.co.cyvolor.evsupport_eu.other.utilities

data class masksType (
    var AND: maskType,
    var OR: List<maskType>) {

    override fun equals(other: Any?): Boolean {
        return if (other is masksType) {
            if (AND != other.AND) {
                return false
            }
            if (OR.size != other.OR.size) {
                return false
            }
            for (i in 0..OR.size - 1) {
                if (OR[i] != other.OR[i]) {
                    return false
                }
            }
            true
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    fun query (data: maskType) : Boolean {

        val andResult = queryAND(data)
        val orResult = queryOR(data)

        return andResult && orResult
    }

    private fun queryAND (mask: maskType): Boolean {

        // Example: with AND = 101 and data = 100, data AND AND = 100, and XOR with AND gives 001,
        // which is not empty, so the query fails.
        val ANDResult = AND.XOR(mask.AND(AND))

        return ANDResult.isEmpty()
    }

    private fun queryOR (mask: maskType): Boolean {

        var result = mutableListOf<maskType>()

        for (m in OR) {
            if (!queryOR(mask, m)) {
                result.add(m)
            }
        }

        // Passes only when no OR mask was left without an overlapping bit.
        return result.count() == 0
    }

    private fun queryOR (dataMask: maskType, orMask: maskType): Boolean {
        return !dataMask.AND(orMask).isEmpty()
    }
    
    fun setActiveState( isActive: Boolean) {
        AND.setActiveBit(isActive)
    }
    
    fun print() {
        print(this)
    }

    companion object {

        fun defaultMasks(): masksType {
            // defaultMask builds a new mask on each call, so setting the active bit here changes
            // no shared instance.
            val result = masksType (maskType.defaultMask, emptyList<maskType>())
            result.AND.setActiveBit(true)
            return result
        }

        fun print(data: masksType) {
            utilities.msg("print masksType")
            data.AND.print("AND ${data.AND.toString()}")
            for (i in data.OR.indices) {
                data.OR[i].print("OR $i ${data.OR.toString()}")
            }
        }
    }
}
