/*
 * Fetches spots added, changed or deleted since a given date, and keeps a short log of each sync
 * in shared preferences. getURL builds the first page request with 100 entries per page.
 * BaseSpotContainer calls add for every page, which appends to newSpots, updatedSpots and
 * removedIDs, so these lists hold totals over all pages fetched so far. The instance addToHistory
 * turns those counts into one line, and the companion appends that line to the stored, truncated
 * log.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer

import android.content.Context

import java.net.URL

import jp.evvitor.evsmart.model.EVServiceBase
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses.JSONHandlerClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVPointJsonParser
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVsmartAPIClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.dateClass
import jp.co.cyvolor.evsupport_eu.other.nativeExtensions.mappable
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONArray

class UpdatedSpotContainer: BaseSpotContainer() {
    // 更新スポット（新規・更新・削除）情報の取得

    companion object {
        private var getCount = 100
        private var _key = "updateHistory"
        private var historySizeLimit = 200
        fun getURL(lastAccessDate: dateClass): URL {
            return EVsmartAPIClass.getURIPointAll(lastAccessDate.toEVsmartAPIFormat, UpdatedSpotContainer.getCount)
        }

        /**
         * Reading and writing both go through this key, so they always address the same stored
         * entry.
         */
        fun key(context: Context)  =  utilities.addVersionKey(context, UpdatedSpotContainer._key)

        fun addToHistory(context: Context, text: String) {
            // keeps at most historySizeLimit older lines plus the new one
            val newHistory = getTruncatedHistory(context)+"\n"+text

            utilities.msg("newHistory:", newHistory + "")
            val editor = EVServiceBase.getSharedPreferences(context).edit()
            editor.putString(key(context), newHistory)
            editor.apply()
        }
        private fun getHistory(context: Context) = EVServiceBase.getSharedPreferences(context).getString(key(context), "") ?: ""
        /**
         * Keeps only the last historySizeLimit lines. For example, 250 stored lines become the last
         * 200, so with the new line at most 201 are stored.
         */
        private fun getTruncatedHistory(context: Context) =
            getHistory(context).split("\n").let {
                if(historySizeLimit<it.size)
                    it.takeLast(historySizeLimit)
                else it
            }.joinToString("\n")
    }

    var newSpots = mutableListOf<fullType>()
    var updatedSpots = mutableListOf<fullType>()
    var removedIDs = mutableListOf<Int>()

    override fun add(json: JSONHandlerClass):Boolean {

        (json.getValue(listOf("NewPoints")) as? JSONArray).let{newPointsAsFullSpotArray->
        (json.getValue(listOf("UpdatedPoints")) as? JSONArray).let{updatedPointsAsFullSpotArray->
        (json.getValue(listOf("DeletedPoints")) as? JSONArray).let{removedPointsAsIDArray->

            val removedPointsAsIntArray = Array<Int>(removedPointsAsIDArray?.length() ?:0) {
                // The org.json optInt returns 0 for an entry that is not a number, so such an
                // entry becomes ID 0.
                removedPointsAsIDArray?.optInt(it)?:0
            }
            // Entries for which the parser returns null are dropped, so the counts can be smaller
            // than the arrays.
            val newSpots_ = newPointsAsFullSpotArray?.mappable?.mapNotNull{ EVPointJsonParser.parseJSON(it) }
            val updatedSpots_ = updatedPointsAsFullSpotArray?.mappable?.mapNotNull{ EVPointJsonParser.parseJSON(it) }

            // All checks run before any addAll, so a rejected page leaves the three lists
            // unchanged and stops paging.
            if (removedPointsAsIDArray == null) {
                utilities.msg("Error: server update response invalid removedPointsAsStr", json); return false
            }

            if (newSpots_==null || updatedSpots_==null) {
                utilities.msg("Error: server update response invalid newPointsAsFullSpotArray/updatedPointsAsFullSpotArray", json); return false
            }

            newSpots.addAll( newSpots_)
            updatedSpots.addAll( updatedSpots_)
            removedIDs.addAll( removedPointsAsIntArray.toList())

            return true
        }}}
}

    fun addToHistory(context: Context, date: String) {
        // For example, 3 new, 5 updated and 2 removed spots give a line ending in "N: 3, U: 5,
        // R:2". The counts cover only the pages added before this call.
        val text = "$date - "+ dateClass.now().toDefaultString+", N: "+
                newSpots.size.toString()+", U: "+
                updatedSpots.size.toString()+", R:"+
                removedIDs.size.toString()

        Companion.addToHistory(context, text)
    }

}
