/*
 * Central Gson setup plus helpers that convert objects to and from JSON and store them as strings
 * in shared preferences. A single GsonBuilder is built lazily with a deserializer that maps
 * EVSpotType values by number, and every typed conversion goes through a Gson created from it.
 * save and load pair up on a preference key, with load returning null when nothing was stored.
 */
package jp.evvitor.evsmart.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVJson
{
    /* パース用生成クラス */
    private static GsonBuilder gsonBuild;
    public static GsonBuilder getGsonBuilder()
    {
        // The builder is created once and shared, so adapters registered here apply to every later
        // getGson call.
        if (gsonBuild == null)
        {
            // 新規の生成の場合,Parsrを登録する.　
            gsonBuild = new GsonBuilder();
            // ### ここで変換クラス―を登録する ###
            gsonBuild.registerTypeAdapter(EVSpotType.class, new JsonDeserializer<EVSpotType>() {
                @Override
                public EVSpotType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    for (EVSpotType value : EVSpotType.values()) {
                        // Matches the JSON value's string form against each enum number, so 3 and
                        // "3" both match value 3; anything unmatched becomes Unknown instead of
                        // failing.
                        if (Integer.toString(value.getValue()).equals(json.getAsString())) {
                            return value;
                        }
                    }
                    return EVSpotType.Unknown;
                }
            });
        }
        return gsonBuild;
    }

    public static Gson getGson()
    {
        // Each call builds a new Gson from the shared builder.
        return getGsonBuilder().create();
    }

    public static JsonParser getJsonParser()
    {
        return new JsonParser();
    }

    //型情報付きtoJson / fromJson

    public static String toJson(final Object object)
    {
        return getGson().toJson(object);
    }

    public static <T> T fromJson(final String json, final Class<T> type)
    {
        return getGson().fromJson(json, type);
    }

    //型情報無しfromJson

    public static JsonObject fromJson(final String json)
    {
        // Parses without a target type; JSON whose top level is not an object fails the cast with
        // ClassCastException.
        return (JsonObject)getJsonParser().parse(json);
    }

    public static void save(final String key, final Object object)
    {
        final String json = toJson(object);
        // apply writes asynchronously; the stored string is what load later reads back.
        EVService.getInstance().getSharedPreferences().edit().putString(key, json).apply();
    }

    public static <T> T load(final String key, final Class<T> type)
    {
        final String json = EVService.getInstance().getSharedPreferences().getString(key, null);
        // A missing key yields null rather than a parse error.
        if (json == null)
            return null;

        return fromJson(json, type);
    }
}
