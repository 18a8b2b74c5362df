/*
 * Builds the working array of spot points from three stored sources and saves later changes to
 * those sources. Loading reads the bundled point file, merges in a separate file of new or updated
 * points that replaces matching entries, and then clears the active bit of every point whose ID is
 * in a stored list of removed IDs. Saving takes an UpdatedSpotContainer and merges its spots and
 * its removed IDs into those two internal files, whose names come from addVersionKey. All members
 * sit in a companion object and keep no in-memory state, so the files are the only state carried
 * between calls.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.content.Context

import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer.UpdatedSpotContainer
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType.Companion.getRawFileRegexFilter
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType.Companion.readIDs
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType.Companion.readPoints
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType.Companion.storageLocation as location
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType.Companion.writeIDs
import jp.co.cyvolor.evsupport_eu.other.utilities.addVersionKey
import jp.co.cyvolor.evsupport_eu.other.utilities.msg

class pointCacheUpdater {
    companion object {

        /**
         * Name of the internal file for merged new and updated points, built by addVersionKey from
         * a fixed key; the load, update and report paths all call this, so all of them name the
         * file the same way.
         */
        fun newOrUpdatedPoints(context: Context):String{
            return addVersionKey(context, "hkajsdhgq0945aksdjgf09")
        }
        /**
         * Base key for the removed-ID file; getRemovedFileName adds suffixes to it, and every read
         * and write of that file goes through getRemovedFileName.
         */
        fun removedPoints(context: Context):String{
            return addVersionKey(context, "2590wwshha094unstjkh")
        }

        /**
         * Strips underscores and dots from the app version name, so version "1.2_3" gives
         * "allpoints_123". getInstance may create the serviceClass singleton as a side effect;
         * with a null context it returns null, and this method then logs and returns an empty
         * string.
         */
        fun getNewSourceFileName(context: Context?):String{
            val versionNameReplace = serviceClass.getInstance(context)?.versionName
                ?.replace("_","")
                ?.replace(".","")
                ?: return "".also{ msg("Error: can not generate version name") }
            val name = "allpoints_" + versionNameReplace
            msg("getNewSourceFileName",name)
            return name
        }

        /**
         * Both bundle reads in this file use this name, which is whatever getRawFileRegexFilter
         * returns for the "allpoints" prefix.
         */
        fun getGetBundledSourceFileName():String{
            val name = getRawFileRegexFilter("allpoints")
            msg("getBundledSourceFileName",name)
            return name
        }

        /**
         * Lowercases the versioned "allpoints" key and turns every "." into "_".
         */
        fun sourceFileName(context: Context):String{
            return addVersionKey(context, "allpoints")
                .lowercase()
                .replace(".","_")
        }

        //Spot data is panned among three different sources. Init will read all 3, and return
        //the array of effective/active points.
        //==================================================================
        // Load bundled spots.
        // Throws out any that are listed as deleted
        // new/updated spots are in a separate file, and will override any with the same ID
        fun loadPointsFromLocalStorage(context: Context?):Array<fullType>{
            // A null context yields an empty array without touching storage.
            context?:return arrayOf()
             // Order matters: removal runs last, so an ID listed as removed stays inactive even
             // when the new/updated file holds a newer copy of that point. A missing bundle file
             // still lets the other two files contribute. Removed points stay in the result with a
             // cleared active bit, so callers must check isActive.
             return (readPoints(context, getGetBundledSourceFileName(), location.bundle)
                    ?: arrayOf<fullType>().also{msg("There is no spot data in local storage")})
                    .let { basePointArray: Array<fullType> -> addNewOrUpdatedPoints(context,basePointArray) }
                    .let { workingPoints: Array<fullType>   -> removeDeletedPoints(context,workingPoints) }
        }

        //==================================================================
        //Bundled spots can be updated by ads new/updated spots
        private fun addNewOrUpdatedPoints(context: Context, basePoints: Array<fullType>):Array<fullType>{

            //Points can be updated more than once.
            val updatedOrNewPoints = readPoints(context, newOrUpdatedPoints(context), location.internal_inaccessible) ?: arrayOf<fullType>().also{msg("There is no spot data containing updated/new spots")}
            // When there is no update file or the file is empty, the bundle array is returned as
            // read and is not re-sorted.
            if(updatedOrNewPoints.size == 0) return basePoints


            // Replaces matching entries with their updated copies, appends unseen ones and orders
            // the result by ID.
            return updatePoints(basePoints, updatedOrNewPoints).sortedBy { it.identifiers.ID }.toTypedArray()
        }

        //-------------------------------------------------
        //added/updated points can also be overridden by removed points
        private fun removeDeletedPoints(context: Context, workingPoints: Array<fullType>):Array<fullType>{
            //Points can be updated more than once.
            val removedPoints = readIDs(context, getRemovedFileName(context), location.internal_inaccessible)
                ?: return workingPoints.also{msg("There is no stored array of removed spots (by ID) to modify spot data")}

            // Runs only when a removed-ID file exists; matching points are deactivated in place
            // and stay in the array, so its length does not shrink.
            return updatePoints(workingPoints, removedPoints)
        }

        //=================================================================
        //Save additional updates after initial install. Initialel data is  in bundle
        //==================================================================
        fun updateLocalStorage(context: Context?, container: UpdatedSpotContainer): Boolean {
            // With a null context nothing is written and the method returns false; true only means
            // that both write steps were called.
            context ?: return false
            // The two files are independent, so this order does not change what gets stored;
            // removed IDs still win at load time because removal is applied last.
            updateNewPoints(context, container.newSpots, container.updatedSpots)
            updateRemovedPoints(context, container.removedIDs.toTypedArray())

            return true
        }

        fun updateNewPoints(context: Context, newPointsData:List<fullType>, updatedPointsData:List<fullType>){
            // New spots come before updated ones; if an entry is in both lists and the two compare
            // equal, the set logic in updatePoints keeps the copy from newPointsData.
            return newPointsData.plus(updatedPointsData).toTypedArray().let {updateNewPoints(context,it) }
        }

        fun updateNewPoints(context: Context, newPointArray: Array<fullType>) {
            //There will be only one file for new/updated point data.
            //Merge them to that file
            var updatedPoints = readPoints(context, newOrUpdatedPoints(context), location.internal_inaccessible)
                ?: arrayOf<fullType>().also{msg("There is no data containing new spot data")}
            // The stored file is read before this check, but an empty input writes nothing, so the
            // file stays as it was.
            if(newPointArray.size == 0) return

            val oldLength = updatedPoints.count()
            // Merges into the stored data instead of replacing it, so points from earlier calls
            // survive; the whole merged array is then rewritten to the same file.
            updatedPoints = updatePoints(updatedPoints, newPointArray)

            msg("!!! Updated New/updated points list","old(",oldLength,") + new/updated(",newPointArray.size,") -> total(",updatedPoints.size,")")
            savePointsToByteFile(context, updatedPoints, newOrUpdatedPoints(context), location.internal_inaccessible)
        }

        /**
         * Merges by fullType equality: stored entries equal to an incoming one are dropped in
         * favour of the incoming copy, and unmatched incoming entries are added. For example, if
         * entries compare equal when their IDs match, stored IDs 1,2,3 and incoming 2,4 give kept
         * 1,3, replaced 2, added 4, and the result is 1,2,3,4. Duplicates within either input
         * collapse because sets are used.
         */
        fun updatePoints(extantArray: Array<fullType>, newArray: Array<fullType>): Array<fullType> {
            val origin1Set = extantArray.toSet()
            val notUpdateExtant = origin1Set.minus(newArray)                //original set without updated items
            // Called on newArray, so the elements kept are the incoming copies, not the stored
            // ones.
            val updateExtant = newArray.intersect(extantArray.toList())     //original points that need to be updated
            val newOnlyPoints = newArray.toSet().minus(updateExtant)  //pts that havent been on the destination list

            // The three sets never share an element, because the first excludes everything in
            // newArray and the other two come only from newArray, so the union loses nothing;
            // sorting by ID fixes the stored order.
            val result = (notUpdateExtant + updateExtant + newOnlyPoints).sortedBy{ it.identifiers.ID }.toTypedArray()

            msg("UPDATE SPOTS","\n",

                "   spots to updated: ",newArray.size,"\n",
                "   current spots not updated: ",notUpdateExtant.size,"\n",
                "   curent spots updated: ",updateExtant.size,"\n",
                "   new spots: ",newOnlyPoints.size,"\n",
                "   spots after update: ",result.size)



            return result



        }


        //==================================================================
        //if a point is deleted from server, its active bit is cleared.
        //it wont be able to be overridden by re-adding or updating
        fun updatePoints(extantArray: Array<fullType>, removedIDArray: Array<Int>): Array<fullType>{
            // Changes the passed points in place and returns the same array; nothing is removed.
            // For example, removed IDs [7] with points 5 and 7 leave 5 active and 7 inactive.
            extantArray.forEach{if(it.identifiers.ID in removedIDArray) it.mask.setActiveBit(false)}
            msg("REMOVE SPOTS","","\n",
                "   current spots: ",extantArray.size,"\n",
                "   spot IDs to remove: ",removedIDArray.size,"\n",
                "   remaining current spots: ",extantArray.filter{it.mask.isActive()}.size)
            return extantArray
        }

        //-------------------------------------------------

        fun updateRemovedPoints(context: Context, newRemovedIDs: Array<Int> ){
            // An empty input returns before any file is read or written.
            if(newRemovedIDs.count() == 0) return
            val extantRemovedPoints = readIDs(context, getRemovedFileName(context), location.internal_inaccessible)
                ?: arrayOf<Int>().also{msg("A file containing removed spots (by ID) does not exist")}

            val updatedArray = updateRemovedPoints(extantRemovedPoints, newRemovedIDs)
            msg("!!!Updated removed IDs","old(",extantRemovedPoints.size,") + new(",newRemovedIDs.size,") -> total(",updatedArray.size,")")
            // Rewrites the whole merged ID list and replaces the previous file.
            writeIDs(context = context,IDs = updatedArray, filename = getRemovedFileName(context),location = location.internal_inaccessible)
        }

        /**
         * A set drops duplicates before sorting, so stored [5,2] plus new [2,9] gives [2,5,9].
         */
        private fun updateRemovedPoints(extantIDs: Array<Int>, newIDs: Array<Int>): Array<Int>{
            val concatArray = mutableSetOf<Int>()
            concatArray.addAll(extantIDs)
            concatArray.addAll(newIDs)
            return  concatArray.toList()
                .sorted().toTypedArray()
        }

        fun getRemovedFileName(context: Context):String{
            // Appends a fixed lowercased suffix and "_android" to the versioned key; changing
            // either part means earlier removal lists are no longer found and no longer applied.
            return  removedPoints(context) + "_" + "20191206A".lowercase() + "_android"
        }

        /**
         * Counts are raw file sizes: the removed count is the number of stored IDs, and the
         * bundled and new counts include inactive points. A missing file counts as 0.
         */
        fun getSpotCountReport(context: Context):String{
            val bundledPointcount = readPoints(context,getGetBundledSourceFileName() , location.bundle)
                ?.size ?: 0

            val updatedAddedCount =  readPoints(context, newOrUpdatedPoints(context),location.internal_inaccessible)
                ?.size ?: 0
            val deletePointCount = readIDs(context, getRemovedFileName(context), location.internal_inaccessible)
                ?.size ?: 0

            // Reads a stored last-access string under a versioned key; when there is none, it
            // falls back to the build date converted by japanToUTC.
            val lastUpdateDate =  EVService.getInstance()
                            .sharedPreferences
                            .getString(addVersionKey(context,"lastAccessDate"),null)
                            ?.let{ dateClass(it)}
                            ?: dateClass.buildDate().japanToUTC


            return "bundled points: " +
                    bundledPointcount +
                    "\n" +
                    "new/updated points: " + updatedAddedCount +
                    "\n" +
                    "removed points: " + deletePointCount +
                    "\n" +
                    "build date:" + dateClass.buildDate().toDefaultString +
                    "\n"+
                    "last update date: " + lastUpdateDate
        }


        /**
         * Wraps the array in storageType and writes it in one call; the location parameter uses
         * the aliased storageLocation type.
         */
        fun savePointsToByteFile(context: Context, points: Array<fullType>, filename: String, location: location){
            storageType(points).write(context,filename,location)
        }
    }
}
