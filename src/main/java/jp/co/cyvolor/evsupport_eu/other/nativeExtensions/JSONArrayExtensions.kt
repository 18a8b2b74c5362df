/*
 * Lets a JSONArray be looped over with for, or copied into a list of JSONObject.
 */
package jp.co.cyvolor.evsupport_eu.other.nativeExtensions

import org.json.JSONArray
import org.json.JSONObject

operator fun JSONArray.iterator(): Iterator<JSONObject> {
    // The cast throws ClassCastException for any element that is not a JSONObject.
    return (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()
}

val JSONArray.mappable: List<JSONObject> get() { return (0 until length()).asSequence().map { get(it) as JSONObject }.toList() }
