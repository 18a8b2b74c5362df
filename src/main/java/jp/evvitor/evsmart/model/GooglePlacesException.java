/*
 * Signals a failed Places response, carrying the service's error message or, lacking one, its
 * status string.
 */
package jp.evvitor.evsmart.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GooglePlacesException extends Exception {
    public static void throwIfFailed(JsonObject jsonObject) throws GooglePlacesException {
        String status = jsonObject.get("status").getAsString();

        // Only "OK" and "ZERO_RESULTS" pass, so an empty result list is not an error; a missing
        // status member throws before this switch.
        switch (status){
            case "OK": case "ZERO_RESULTS":
                break;
            default:
                JsonElement errorMessage = jsonObject.get("error_message");
                throw new GooglePlacesException(errorMessage != null && !errorMessage.isJsonNull() ? errorMessage.getAsString() : status);
        }
    }

    GooglePlacesException(String message){
        super(message);
    }


}
