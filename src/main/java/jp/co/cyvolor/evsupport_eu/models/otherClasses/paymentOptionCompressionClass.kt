/*
 * Turns the credit cards a JSON record accepts into a short string of indices into optionList, and
 * turns that string back into a readable Yes/No list. jsonToData produces what dataToValue reads,
 * so both depend on optionList keeping its order.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses.JSONHandlerClass

import org.json.JSONObject

object paymentOptionCompressionClass {
    val separator = "-"
    val optionList = listOf("AMEX", "MASTERCARD", "VISA", "DINERSCLUB", "OTHER")

    // Encodes the accepted credit cards as separated indices into optionList
    fun jsonToData(json: JSONObject): String {
        val json_handler = JSONHandlerClass(json)
        // creditcard.type holds a JSON array as text, which Gson parses; a missing or non-string
        // value leaves the result empty.
        val options = json_handler.getValue(listOf("creditcard", "type")) as? String

        var data = ""
        if(options != null) {
            val types = Gson().fromJson<Array<String>>(options, object : TypeToken<Array<String>>() {}.type)
            types.forEach { creditCard ->
                val idx = optionList.indexOf(creditCard)
                // Unknown card names are dropped, so ["VISA","AMEX"] gives "2-0".
                if (-1 != idx) {
                    val containsText = when {
                        data.isEmpty() -> idx.toString()
                        else           -> separator + idx.toString()
                    }
                    data += containsText
                }
            }
        }

        return data
    }

    fun dataToValue(data: String): String {
        if(data.isEmpty()) {
            return ""
        }
        val options = data.split(separator).filter { it.isNotEmpty() }.map { it.toInt() }
        var result = ""
        // Every entry in optionList gets a line, so "2-0" lists AMEX and VISA as Yes and the other
        // three as No, each passed through serviceClass.L.
        optionList.forEachIndexed { idx, option ->
            val confirmed = when {
                options.contains(idx) -> "Yes"
                else                  -> "No"
            }
            result += option + ":  " + serviceClass.L(confirmed) + "\n"
        }
        return result
    }
}
