/*
 * Builds native spatial trees over points and queries them for the points to show in a map region.
 * Handles sit in a live slot and an optional pending slot, which updateTreeWithPending promotes.
 * Cluster mode uses one tree; area-dependent mode builds one filtered tree per area category and
 * picks one by region area.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses

import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.keyValues
import jp.co.cyvolor.evsupport_eu.models.filterClasses.pointFilterClass
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities

class TreeControllerClass
{

  companion object
  {

    init
    {
      // Runs once when the class is first used, before any external function can be called.
      System.loadLibrary("treeLibrary")
    }

  }//End object


  external fun getBoundingBoxCpp(ptr: Long): box

  external fun deleteTreeCpp(ptr: Long)

  external fun getPointsWithinDistanceCpp(queryPoints: Array<point>, distanceThreshold: Double, ptr: Long): Array<mapType>

  external fun getPointsCpp(queryRegion: box, densityThreshold: Double, ptr: Long): Array<mapType>

  external fun initializeTreeCpp(objArray: Array<fullType>): Long


  var mode = TreeContainer.Mode.isCluster

  //Index into areaCategories for the most recent query region
  var areaDependentIndex = -1

  var listener: TreeControllerListenerInterface? = null

  // Computed on every read: true unless the live slot holds handles built for the current mode, so
  // switching mode calls for a rebuild.
  var needsInitialization: Boolean = true
    get() = (tree[StateType.live]?.has(mode)) != true

  var tree: MutableMap<StateType, TreeContainer> = mutableMapOf()

  val areaCategories = listOf<AreaCategory>()


  //Clear allocated memory
  fun clear() = tree.keys.toList().forEach { deleteTree(it) }

  // Keeps points whose mask passes the filter, in input order; empty options return the input
  // array itself.
  fun initializeReducedPoints(types: Array<fullType>, options: List<keyValues>): Array<fullType>
  {

    //No filter options, nothing to reduce
    if (options.isEmpty()) return types

    val pfc = pointFilterClass(options)

    val out = mutableListOf<fullType>()

    for (i in types)
    {
      if (pfc.query(i.mask)) out.add(i)
    }

    return out.toTypedArray()
  }

  // Frees whatever already occupies the target slot before replacing it, so its native handles are
  // not leaked.
  private fun assignTree(container: TreeContainer, isPending: Boolean)
  {
    val state = if (isPending) StateType.pending else StateType.live
    deleteTree(state)
    assignTree(state, container)
  }

  private fun assignTree(state: StateType, container: TreeContainer)
  {
    tree[state] = container
  }

  private fun deleteTree(type: StateType)
  {
    tree[type]?.ptrs?.forEach { deleteTreeCpp(it) }
    tree.remove(type)
  }


  data class AreaCategory(val threshold: Double, val text: String?, val filterOptions: List<keyValues>, val isCluster: Boolean)


  enum class StateType
  {
    live,
    pending
  }//End enum


  fun initializeTree(types: Array<fullType>, isPending: Boolean)
  {

    when (mode)
    {
      TreeContainer.Mode.isCluster         ->
        TreeContainer(mode, listOf(initializeTreeCpp(types))).let { assignTree(it, isPending) }
      // One tree per category in list order, so a handle's index is the category index used in
      // queries.
      TreeContainer.Mode.isAreaDependent   ->
        TreeContainer(mode, areaCategories.map { initializeTreeCpp(initializeReducedPoints(types, it.filterOptions)) }).let {
          assignTree(it, isPending)
        }
      else                                 -> Unit
    }

  }//End function

  // assignTree frees the old live handles; pending is then dropped without freeing, since live now
  // owns those handles.
  fun updateTreeWithPending()
  {
    tree[StateType.pending]?.let {
      assignTree(it, false)
      tree.remove(StateType.pending)
    }
  }


  // Largest bounding box among the live trees
  fun getTreeRegion(): box? = tree[StateType.live]?.ptrs?.map { getBoundingBoxCpp(it) }?.fold(null as box?) { a, b -> if (a == null || a.area < b.area) b else a }


  private val mapPointDensityFactor get() = constants.mapView.points.defaultSpotDensity.value

  // Picks the last category whose threshold the area exceeds, ignoring index 0's threshold:
  // thresholds 0, 10, 50 with area 30 give j = 1. A message can appear only when the index rises.
  private fun setAreaDependentIndex(queryRegion: box)
  {

    val ar = queryRegion.area

    var j = 0

    while (j < areaCategories.lastIndex && ar > areaCategories[j + 1].threshold) j++

    if (areaDependentIndex < j)
    {
      val msg = areaCategories.getOrNull(j)?.text
      // The category text serves as a key into mergedLang.
      if (!msg.isNullOrEmpty()) listener?.showMessage(EVService.getInstance().mergedLang[msg])
    }

    areaDependentIndex = j

  }

  fun getPointsFromRegion(queryRegion: box): Array<mapType>?
  {
    queryRegion.unwrap()
    return when (mode)
    {
      TreeContainer.Mode.isCluster       ->
        getPointsFromRegion(0, queryRegion, mapPointDensityFactor)

      TreeContainer.Mode.isAreaDependent ->
      {
        setAreaDependentIndex(queryRegion)
        // Non-cluster categories pass Double.MAX_VALUE instead of the configured density factor.
        getPointsFromRegion(areaDependentIndex, queryRegion,
                            if (areaCategories.getOrNull(areaDependentIndex)?.isCluster == true) mapPointDensityFactor
                            else Double.MAX_VALUE
                           )
      }
      else                               ->
      {
        utilities.msg("error: mode not recognized", mode)
        null
      }
    }
  }

  private fun getPointsFromRegion(index: Int, queryRegion: box, densityFactor: Double): Array<mapType>? =
    tree[StateType.live]?.ptrs
      ?.let {
        // Null without a live tree or with too few handles, e.g. a cluster-mode tree at index 1.
        if (index >= it.size)
        {
          utilities.msg("Error: bad ptr index", index, "/", it.size)
          null
        }
        else getPointsCpp(queryRegion, densityFactor, it[index])
      }


  // Builds a throwaway tree, queries with a fixed 0.01 distance and frees it before returning.
  fun getPointsWithinDistance(types: Array<fullType>, locations: Array<point>): Array<mapType>
  {
    val l = initializeTreeCpp(types)
    val res = getPointsWithinDistanceCpp(locations, 0.01, l)
    deleteTreeCpp(l)
    return res
  }

}//End class
