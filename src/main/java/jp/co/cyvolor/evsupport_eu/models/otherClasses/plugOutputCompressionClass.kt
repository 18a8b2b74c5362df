/*
 * Encodes the kilowatt output of a station's plugs per connector type as a compact string, and
 * expands it into display labels. jsonToData uses the same option walk and connectorType_id
 * matching as plugCompressionClass, reducing each matched group to a single output or a min-max
 * range. dataToArray splits on separator and appends suffix.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import jp.co.cyvolor.evsupport_eu.models.filterClasses.filterOptionsClass
import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONObject

class plugOutputCompressionClass {


    companion object{
        /**
         * This must differ from "-", which jsonToData uses inside a range; both values are
         * mutable, so they must not change between encoding and decoding.
         */
        var separator = "_"
        var suffix = "kW"

        fun jsonToData(json:JSONObject):String{
            // type of plugs: category "plugType"
            val ch = utilities.getValuesFromJSONPath(listOf("Plugs"),json).map { if(it  is JSONObject) it else null }

            var data = ""

            filterOptionsClass.instance.connectorID.options.forEach { item->

                if(item.valueInPoint != null && item.valueInPoint is EVPlugTypeID){

                    val id = (item.valueInPoint as EVPlugTypeID).code

                    val filtered = mutableListOf<JSONObject>()
                    ch.forEach {
                        if(it != null && it.has("connectorType_id")){
                            if(it.optString("connectorType_id") == id){
                                filtered += it
                            }
                        }
                    }

                    if(filtered.size > 0){

                        var min = Int.MAX_VALUE
                        var max = Int.MIN_VALUE

                        filtered.forEach {
                            // Missing or non-numeric KiloWatts count as 0.
                            val kw = it.optInt("KiloWatts")

                            if(kw > max){
                                max = kw
                            }

                            if(kw < min){
                                min = kw
                            }
                        }

                        // Plugs of 22 and 50 kW give "22-50", while two 22 kW plugs give "22".
                        val dataThis = if(1 == filtered.size || min == max){
                            max.toString()
                        }else{
                            min.toString() + "-" + max.toString()
                        }

                        data += (if(data.isEmpty())"" else separator) + dataThis
                    }
                }
            }

            return data
        }



        fun dataToArray(data:String):List<String> = data.split(separator).map{
            // A "0" segment becomes an empty label, and "22-50" becomes "(22-50kW)".
            if("0" == it) "" else "($it$suffix)"
        }
    }
}
