/*
 * Builds bit masks for filtering points. User key/value options become one AND mask and one OR
 * mask per OR group, and pointToMask turns a point's JSON into a mask. Bit positions come from
 * walking filterOptionsClass.instance.allOptionGroups and their options in order, so user masks
 * and point masks share one layout. If the master key is missing, default masks are returned
 * instead.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONObject

class pointFilterClass(options: List<keyValues>) : filterClass(options) {

  init {
    this.checkMaskWidth()
  }


  fun checkMaskWidth() {
    // Only logs the problem; construction carries on even when the options don't fit the mask
    // width.
    if (maskType.maximumNumberOfOptions < filterOptionsClass.instance.numberOfOptions)
      utilities.msg("error: too many filter options for current bit-type representation")
  }

  private fun isActiveFilterPending(options: List<keyValues>): Boolean {
    val keys = options.map { it.key }
    // Matches on key only; the master option's value is ignored.
    return keys.contains(filterOptionsClass.instance.master)
  }


  override fun optionsToMask(options: List<keyValues>): masksType {
    if (!this.isActiveFilterPending(options)) {
      utilities.msg("Master key is not active")
      return masksType.defaultMasks()
    }

    val andMask = this.optionsToANDMask(options)
    val orMasks = this.optionsToORMasks(options)

    val masks = masksType(andMask, orMasks)
    masks.print()
    return masks
  }


  private fun generateMaskFromUserOptions(userOptions: List<keyValues>): maskType {
    utilities.msg( "generateMaskFromUserOptions")
    for (values in userOptions) {
      utilities.msg(values)
    }

    var mask = maskType.defaultMask
    var maskIndex = 0
    // The bit index advances once per option across all groups, so groups of 3 and 2 options own
    // bits 0-2 and 3-4.
    for (group in filterOptionsClass.instance.allOptionGroups) {
      for (option in group.options) {
        val userValues = userOptions.filter { it.key == option.key }
        // Several user values can share a key, and any one that satisfies the option sets its bit.
        // Options with no matching key leave their bit unset.
        val satisfied = userValues.any {group.isOptionSatisfiedByFilter(it, option)}
        if (satisfied) {
           mask.setBitAtIndex(maskIndex,true)
        }
        maskIndex++
      }
    }

    return mask
  }

  private fun optionsToANDMask(options: List<keyValues>): maskType {
    // Keys with no known group fail this test and also fail getOrOptions' == false test, so they
    // are dropped from both kinds of mask.
    val andOptions = options.filter { filterOptionsClass.instance.groupFor(it.key)?.isANDGroup ?: false }

    val mask = this.generateMaskFromUserOptions(andOptions)

    // Only the AND mask gets the active bit here; OR masks stay as generated.
    mask.setActiveBit(true)
    return mask
  }

  private fun optionsToORMasks(options: List<keyValues>): List<maskType> {
    val userOptionGroups = this.getOROptionGroupsFrom(options)
    val masks = userOptionGroups.map { this.generateMaskFromUserOptions(it) }
    return masks
  }

  private fun getOROptionGroupsFrom(options: List<keyValues>): MutableList<MutableList<keyValues>> {
    val orOptions = this.getOrOptions(options)
    val distinctOrGroups = this.getDistinctOrGroups(orOptions)

    // One empty bucket per distinct OR group, in order of first appearance, so bucket i belongs to
    // distinctOrGroups[i].
    val optionsPerORGroup = distinctOrGroups.map {mutableListOf<keyValues>() }.toMutableList()

    for(values in orOptions ) {
      val optionGroup  = filterOptionsClass.instance.groupFor(values.key)
      if (optionGroup != null) {
        val groupIndex = distinctOrGroups.indexOfFirst { it.key == optionGroup.key }
        if( groupIndex != -1) optionsPerORGroup[groupIndex].add(values)
      }
    }

    // Plug options are appended as a trailing bucket, so the indexes in distinctOrGroups still
    // address the group buckets inside modifyForSpecialConditions. Empty buckets are removed only
    // after that.
    return modifyForSpecialConditions(addPlugs(optionsPerORGroup, options), distinctOrGroups)
            .filter{it.size > 0}.toMutableList()
  }

  private fun getOrOptions(options: List<keyValues>): List<keyValues> {
    return options.filter { filterOptionsClass.instance.groupFor(it.key)?.isANDGroup == false }
  }

  private fun getDistinctOrGroups(orOptions: List<keyValues>): List<optionGroupType> {
    return orOptions.mapNotNull { filterOptionsClass.instance.groupFor(it.key) }.distinct()
  }

  fun addPlugs(optionsPerORGroup: MutableList<MutableList<keyValues>>,
               options: List<keyValues>): MutableList<MutableList<keyValues>> {
    val list = filterOptionsClass.car.addPlugs(options)
    // A non-empty plug list forms one extra OR group of its own.
    if (list.size > 0) optionsPerORGroup.add(list.toMutableList())
    return optionsPerORGroup
  }

  // When a power group is selected without a fast-charger group, the first power option is added to it
  fun modifyForSpecialConditions(options: MutableList<MutableList<keyValues>>, orGroups: List<optionGroupType>)
      :MutableList<MutableList<keyValues>>  {
      // This index is valid for options because the buckets are built in the same order as
      // orGroups.
      val index = orGroups.indexOfFirst { it.key == filterOptionsClass.instance.power.key }
      if (index != -1) {
        val keys = orGroups.map { it.key }
        if ( !keys.contains( filterOptionsClass.instance.fastCharger.key))
          options[index].add(filterOptionsClass.instance.power.options[0].toKeyValuePair)
      }
      return options
  }


  companion object {

    /**
     * Nothing is preselected, so the master key is absent and optionsToMask falls back to default
     * masks.
     */
    fun getDefaultSelectedOptions(): List<keyValues> {
      return listOf()
    }

    fun printMask(mask: maskType) {
      val allOptions = filterOptionsClass.instance.allOptions
      val bitArray = mask.getBitArray()
      // A mask shorter than the option list can't be labelled, so it is reported and skipped. In a
      // longer mask, the extra bits print as the active bit or as null.
      if (allOptions.count() > bitArray.count()) {
        utilities.msg( "Error: invalid mask length",allOptions.count(),bitArray.count())
        return
      }
      for (index in 0 until bitArray.count()) {
        var text = ""
        if (index < allOptions.count()) {
          val option = allOptions[index]
          val key = option.key
          val valueInPoint = option.valueInPoint
          val optionGroup = filterOptionsClass.instance.groupFor(key)
          val groupKey = optionGroup?.key ?: ""
          text = "$groupKey $key $valueInPoint"
        } else {
          text = if (index == maskType.indexOfActiveBit) "active bit" else "null"
        }

        utilities.msg( (if (mask.getBitAtIndex(index)) "T " else "F ") + text)
      }
    }

    fun pointToMask(json: JSONObject): maskType {
      var mask = maskType.defaultMask
      // Points start active, which matches the active bit set on the AND mask.
      mask.setActiveBit(true)

      var maskIndex = 0
      for (group in filterOptionsClass.instance.allOptionGroups) {
        val length = group.options.count()
        // Every option is tested before processOptions runs, so the group can rewrite its results
        // as a whole.
        val results = group.options.map{group.isOptionSatisfiedByPoint(json, it)}
        val processedResults = group.processOptions(results)
        // Bits advance over processedResults, so processOptions must return one entry per option
        // to keep later groups aligned with generateMaskFromUserOptions.
        for (i in processedResults.indices) {
          if (processedResults[i]) mask.setBitAtIndex(maskIndex,true)
          maskIndex++
        }
      }

      return mask
    }

  }
}
