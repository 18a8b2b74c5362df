/*
 * Wraps one text payload, keeping both the raw string and, when it parses, its JSONObject form.
 * Lookups by key go through the parsed object, while getForJavascript hands back the raw text, or
 * "{}" when none was given.
 */
package jp.co.cyvolor.evsupport_eu.models.webClasses

import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONObject

class modelStruct() {
    var asStr:String? = null
    var asJSONType:JSONObject? = null

    constructor(data: String) :this(){
        asStr = data
        try {
            asJSONType = JSONObject(data)
        }catch (e:Exception){
            // On a parse failure asJSONType stays null, so get returns null for every key while
            // asStr still holds the text.
            utilities.msg("new modelstruct not json")
        }
    }

    /**
     * Returns null both when no JSON was parsed and when the key is absent, so callers cannot tell
     * those cases apart.
     */
    fun get(key:String): Any? {
        when(asJSONType){
            null->return null
            else->{
                when(asJSONType!!.has(key)){
                    false-> {
                        return null
                    }
                    else->return asJSONType!!.get(key)
                }
            }
        }
    }

    /**
     * Passes the stored text back unchanged, even when it failed to parse as JSON.
     */
    fun getForJavascript():String{
        return if(asStr == null){
            "{}"
        }else{
            asStr!!
        }
    }
}
