/*
 * Describes a group of filter options and the callbacks that test each option against user values
 * or a point's JSON.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

import org.json.JSONObject

data class optionGroupType(
    var key: String,
    var type: settingsType,
    var isANDGroup: Boolean,
    var isOptionSatisfiedByFilter: (option: keyValues, filter: optionType) -> Boolean,
    var isOptionSatisfiedByPoint: (pointJSON: JSONObject, filter: optionType) -> Boolean,
    var options: List<optionType>,
    var processOptions: (List<Boolean>) -> List<Boolean>,
) {


    enum class settingsType {
            INT, BOOL
        }
}
