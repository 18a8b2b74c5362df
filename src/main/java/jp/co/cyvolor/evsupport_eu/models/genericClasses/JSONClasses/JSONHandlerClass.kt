/*
 * Wraps a JSON text or object and reads values from it by key paths. Both filling constructors set
 * asJSONType, and every read method goes through it. When asJSONType is null, reads return null or
 * an empty list. getValues walks a path and collects every match, expanding arrays at each step.
 * getValue follows only nested objects and returns a single value, and the typed variants cast the
 * results of either.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses

import jp.co.cyvolor.evsupport_eu.other.nativeExtensions.iterator
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONHandlerClass {
    var asStr : String? = null
    var asJSONType : JSONObject? = null
    val forJavascript : String
        get(){
            return asStr ?: "{}"
        }
    val isValid : Boolean
        get(){
            return asJSONType != null
        }
    /**
     * The raw text is kept even if parsing fails. In that case asJSONType stays null and isValid
     * is false, but forJavascript still returns the unparsed text.
     */
    constructor(data: String?){
        this.asStr = data
        try {
            this.asJSONType= JSONObject(data)
        } catch (e: Exception){
            utilities.msg("new JSONHandlerClass not json", data)
        }
    }

    /**
     * asStr is not set here, so forJavascript returns "{}" for an object built this way.
     */
    constructor(json: JSONObject) {
        this.asJSONType = json
    }
    constructor(){}

    @Throws(JSONException::class)
    operator fun get(key: String) : Any?{
        this.asJSONType?.let {
            return if(it.has(key)){
                it.get(key)
            } else {
                null
            }
        }
        return null
    }

    fun getValues(path: List<String>) : List<Any?> {
        this.asJSONType?.let {
            return getValues(path, it)
        }
        return listOf()
    }

    // Follows the path through nested objects, fanning out over arrays
    fun getValues(path: List<String>, json: JSONObject) : List<Any?>{
        var result = mutableListOf<Any?>()
        // The path must not be empty, because both branches read path[0].
        if(path.size != 1) {
            // A missing intermediate key returns an empty list, and a value that is neither an
            // array nor an object adds nothing. For example, path a,b on
            // {"a":[{"b":1},{"b":[2,3]}]} gives [1, 2, 3].
            json.opt(path[0])?.let {
                if(it is JSONArray) {
                    for (i in it) {
                        result.addAll(getValues(path.drop(1), i))
                    }
                } else if(it is JSONObject) {
                    result.addAll(getValues(path.drop(1), it))
                }
            } ?: return listOf()
        } else {
            json.opt(path[0]).let{
                if(it is JSONArray) {
                    for (i in it) {
                        result.add(i)
                    }
                } else {
                    // A missing final key adds a null entry here rather than leaving the list
                    // empty.
                    result.add(it)
                }
            }
        }
        return result.toList()
    }

    fun getValue(path: List<String>) : Any? {
        this.asJSONType?.let {
            return getValue(path, it)
        }
        return null
    }

    fun getValue(path: List<String>, json: JSONObject) : Any? {
        // Unlike getValues, this does not expand an array along the path; any step that is not an
        // object gives null.
        if(path.size != 1){
            json.opt(path[0])?.let {
                return if(it is JSONObject){
                    getValue(path.drop(1), it)
                } else {
                    null
                }
            }
        } else {
            return json.opt(path[0])
        }
        return null
    }

    inline fun <reified T> getTypedValues(path: List<String>) : List<T> {
        // The as? cast drops elements of another type as well as nulls, so this list can be
        // shorter than the one from getValues.
        return getValues(path).mapNotNull { it as? T }
    }

    inline fun <reified T> getTypedValues(path: String) : List<T> {
        return getValues(listOf(path)).mapNotNull { it as? T }
    }

    inline fun <reified T> getTypedValue(path: List<String>) : T? {
        return getValue(path) as? T
    }

    inline fun <reified T> getTypedValue(path: String) : T? {
        return getValue(listOf(path)) as? T
    }
}
