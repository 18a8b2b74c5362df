/*
 * Stores and reads user settings in one private SharedPreferences file, as strings, booleans,
 * ints, or any object serialized to JSON with Gson. Every method reopens the file through prefs,
 * so callers pass a Context each time and the class holds no state of its own. The typed getters
 * turn a missing, mismatched or default value into null or an empty string instead of throwing.
 * Removals write with commit, while setters write with apply.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonParseException

import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONException

class userSettingsClass {
    companion object {

        fun prefs(context: Context) : SharedPreferences {
            return context.getSharedPreferences("evsmart", Context.MODE_PRIVATE)
        }

        fun initialize(context: Context, isCleared: Boolean){
            if(isCleared) removeAll(context)
            utilities.msg("initialize settings")
            printAll(context)
        }

        fun removeAll(context: Context){
            utilities.msg("userSettings removeAll")
            val editor = prefs(context).edit()
            editor.clear()
            // commit writes synchronously and returns only after the change is persisted, unlike
            // apply in the setters.
            editor.commit()
        }

        fun remove(key: String, context: Context){
            val editor = prefs(context).edit()
            editor.remove(key)
            editor.commit()
        }

        // Removes every setting whose key contains the given text
        fun removeAll(key: String, context: Context){
            // Keys match by substring, so the key "car" removes both "car_id" and "mycar". Each
            // match is removed and committed separately.
            prefs(context).all.filter{ (key1, _) -> key1.contains(key)}.forEach { (key1, _) ->
                remove(key1, context)
            }
        }

        fun has(key: String, context: Context) : Boolean {
            // A key counts as present only if its stored value is non-null.
            return (prefs(context).all[key] != null)
        }

        fun printAll(context: Context){
            utilities.msg("PRINT ALL USER SETTINGS")
            prefs(context).all.forEach { (key, value) ->
                utilities.msg("userSetting - ", key, value)
            }
            utilities.msg("END")
        }

        fun get(key: String, context: Context) : String {
            try {
                // A missing key gives "". A value stored under another type throws and is caught,
                // which also gives "", so callers cannot tell either case apart from a stored
                // empty string.
                return prefs(context).getString(key, "")!!
            } catch (e: Exception){
                utilities.msg("get, not a string", key)
                return ""
            }
        }

        fun set(key: String, value: String, context: Context){
            val editor = prefs(context).edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun setBoolean(key: String, value: Boolean, context: Context){
            val editor = prefs(context).edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        fun getBoolean(key: String, context: Context) : Boolean?{
            return getBoolean(key, false, context)
        }

        // Returns null when the stored value equals the default
        fun getBoolean(key: String, defValue: Boolean, context: Context) : Boolean? {
            try {
                // The default doubles as a missing marker. With the default false, a missing key
                // and a stored false both give null, and only true comes back.
                return prefs(context).getBoolean(key, defValue).takeIf { it != defValue }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun setInt(key: String, value: Int, context: Context){
            val editor = prefs(context).edit()
            editor.putInt(key, value)
            editor.apply()
        }

        fun getInt(key: String, context: Context) : Int?{
            // The marker is Int.MIN_VALUE / 2, which is -1073741824. Storing exactly that number
            // reads back as null.
            return getInt(key, Int.MIN_VALUE / 2, context)
        }

        // Returns null when the stored value equals the default
        fun getInt(key: String, defValue: Int, context: Context) : Int? {
            try {
                return prefs(context).getInt(key, defValue).takeIf { it != defValue }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * A null value leaves the key untouched. A String argument resolves to the non-generic
         * set, so it is stored raw rather than as a quoted JSON string.
         */
        fun <T> set(key: String, value: T?, context: Context){
            if(value != null) {
                try {
                    set(key, Gson().toJson(value).toString(), context)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
            }
        }
        inline fun <reified T: Any> get(key: String, context: Context) : T?{
            // The text comes from the String get, so a missing or mistyped key passes "" to Gson.
            val s = get(key, context)
            try {
                return Gson().fromJson(s, T::class.java)
            } catch (e: JsonParseException) {
                e.printStackTrace()
                utilities.msg("get failed", s)
                return null
            }
        }
    }
}
