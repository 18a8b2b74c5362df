/*
 * Wraps the Places web service for place search. autoCompleteAsync builds an autocomplete URL from
 * the API key, an optional language part and the encoded query, then fetches it with the inherited
 * httpGet. It checks the status through GooglePlacesException and turns each prediction into an
 * AutoCompleteResult. tokenFromReferenceAsync fetches details for a prediction's reference, and
 * locationFromReferenceAsync extracts its coordinates; each call returns its result directly
 * rather than through a callback. AutoCompleteResult formats a prediction for display in one or
 * two text views.
 */
package jp.evvitor.evsmart.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.util.Cast;

public class GooglePlaces extends EVApi {

    protected final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    protected final String TYPE_AUTOCOMPLETE = "/autocomplete";
    protected final String TYPE_DETAILS = "/details";
    protected final String OUT_JSON = "/json";

    protected final String AutoCompleteApiUrl = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON;
    /**
     * These initializers call EVServiceBase.getInstance() during construction, so that service
     * must already exist before any GooglePlaces is created.
     */
    protected final String QUERY_KEY_INPUT = EVServiceBase.getInstance().getGooglePlaceQueryKeyInput();
    protected final String LANGUAGE_JA = EVServiceBase.getInstance().getGooglePlaceQueryLanguageJA();
    /**
     * Used as a MessageFormat pattern whose placeholders autoCompleteAsync fills positionally with
     * the key, the language part and the encoded query.
     */
    protected final String AutoCompleteApiUrlWithKeyAndInput = AutoCompleteApiUrl + QUERY_KEY_INPUT;
    protected final String DetailsApiUrl = PLACES_API_BASE+TYPE_DETAILS+OUT_JSON;

    private String _apiKey;

    public GooglePlaces(String apiKey){
        _apiKey = apiKey;
    }

    public GooglePlaces(Context context) throws PackageManager.NameNotFoundException {
        this(apiKeyFromManifest(context));
    }

    private static String apiKeyFromManifest(Context context) throws PackageManager.NameNotFoundException {
        // Reads the key from the application's manifest meta-data; if the application info cannot
        // be found, NameNotFoundException is thrown.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.places.API_KEY");
    }

    public class AutoCompleteTerm
    {
        private String value;
        private int offset;

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Expects "value" and "offset" members in the term object.
         */
        public AutoCompleteTerm(JsonObject json) {
            this.setValue(json.get("value").getAsString());
            this.setOffset(json.get("offset").getAsInt());
        }
    }

    public class AutoCompleteResult
    {
        public String id;
        public String description;
        public String reference;
        public AutoCompleteTerm[] terms;
        public String[] types;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public AutoCompleteTerm[] getTerms() {
            return terms;
        }

        public void setTerms(AutoCompleteTerm[] terms) {
            this.terms = terms;
        }

        public String[] getTypes() {
            return types;
        }

        public void setTypes(String[] types) {
            this.types = types;
        }

        /**
         * The id comes from the prediction's place_id. The terms and types arrays are copied into
         * Java arrays in JSON order, and a missing member makes this constructor throw.
         */
        public AutoCompleteResult(JsonObject json) {
            setId(json.get("place_id").getAsString());
            setDescription(json.get("description").getAsString());
            setReference(json.get("reference").getAsString());


            JsonArray termsArray = json.get("terms").getAsJsonArray();

            List<AutoCompleteTerm> termList = new ArrayList<AutoCompleteTerm>();
            for (JsonElement jsonElement : termsArray) {
                AutoCompleteTerm term = new AutoCompleteTerm(jsonElement.getAsJsonObject());
                termList.add(term);
            }

            setTerms(termList.toArray(new AutoCompleteTerm[termsArray.size()]));

            JsonArray typesArray = json.get("types").getAsJsonArray();

            List<String> typeList = new ArrayList<String>();
            for (JsonElement jsonElement : typesArray) {
                typeList.add(jsonElement.getAsString());
            }

            setTypes(typeList.toArray(new String[typeList.size()]));
        }

        /**
         * Returns a display name and detail. When the last term is "日本" and the description starts
         * with it, those two characters are cut from the description. If any type is
         * "establishment", the first term becomes the name and the trimmed description the detail;
         * otherwise the description alone is the name and the detail is null. Example: description
         * "日本東京都港区" with last term "日本" and no establishment type gives ("東京都港区", null).
         */
        Pair<String,String> getNameAndDetail(){
            String description = getDescription();
            AutoCompleteTerm[] terms=getTerms();


            if (terms!=null && terms.length>0){
                String cc=terms[terms.length-1].value;
                if(description!=null){
                    if (cc.equals("日本") && description.startsWith(cc)) description = description.substring(2);
                }
                String[] types = getTypes();
                if (types!=null){
                    for(String type : types){
                        if (type.equals("establishment")){
                            return Pair.create(terms[0].value,description);
                        }
                    }
                }
            }

            return Pair.create(description,(String)null);
        }

        /**
         * Joins name and detail as "name - detail", or gives the name alone when the detail is
         * null or empty.
         */
        @Override
        public String toString()
        {
            Pair<String, String> x = this.getNameAndDetail();
            if (x.second==null || x.second.length()==0){
                return x.first;
            }
            else {
                return x.first + " - " + x.second;
            }
        }

        /**
         * A TextView target gets the joined string. Otherwise the view must contain text1, or
         * IllegalArgumentException is thrown. If it also has text2, the name and detail go into
         * the two fields separately; if not, the joined string goes into text1.
         */
        public void setToView(View target){
            TextView textView = Cast.as(target,TextView.class);

            if (textView==null){
                textView = Cast.as(target.findViewById(android.R.id.text1),TextView.class);
                if (textView==null){
                    throw new IllegalArgumentException();
                }

                TextView subTextView = Cast.as(target.findViewById(android.R.id.text2),TextView.class);

                if (subTextView != null){
                    Pair<String, String> x = this.getNameAndDetail();
                    textView.setText(x.first);
                    subTextView.setText(x.second);
                    return;
                }

            }
            textView.setText(this.toString());
        }

    }



    // 番地・丁目などを正規化し、住所らしい入力か判定する
    public static boolean isAddressQuery(String query) {
        // "番地" is replaced before "番" so that no stray "地" is left. Digit runs, half- or
        // full-width, collapse to "0" and dash variants to "-", so the query counts as an address
        // only when it ends in two numbers each followed by a separator. Example: "港区1丁目2番"
        // becomes "港区0-0-" and matches, while "港区1丁目2番3号" becomes "港区0-0-0" and does not.
        String v = query
                .replaceAll("番地", "-")
                .replaceAll("番", "-")
                .replaceAll("丁目", "-")
                .replaceAll("号", "")
                .replaceAll("[ー－―-]+", "-")
                .replaceAll("[0-9０１２３４５６７８９]+", "0");
        return v.endsWith("0-0-");
    }

    public List<AutoCompleteResult> autoCompleteAsync(String query) throws IOException, GooglePlacesException {

        // In address mode the Japanese language part goes into the URL; otherwise that slot is
        // filled with an empty string.
        boolean addressMode = isAddressQuery(query);


        String url = MessageFormat.format(AutoCompleteApiUrlWithKeyAndInput,
                _apiKey,
                addressMode ? LANGUAGE_JA : "",
                Uri.encode(query));
        String json = httpGet(url);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        JsonObject jsonObject = gson.fromJson(json,JsonObject.class);

        AlphaDebug.logValue("json", jsonObject);

        GooglePlacesException.throwIfFailed(jsonObject);

        JsonArray jsonPredictions = jsonObject.get("predictions").getAsJsonArray();


        List<AutoCompleteResult> results = new ArrayList<>();
        for (JsonElement jsonElement : jsonPredictions) {
            JsonObject jsonPlace = jsonElement.getAsJsonObject();
            if(jsonPlace==null) continue;

            results.add(new AutoCompleteResult(jsonPlace));
        }
        return results;
    }

    public JsonObject tokenFromReferenceAsync(String ref) throws IOException, GooglePlacesException {
        final String Advanced = "?sensor=false&key={0}&{2}reference={1}";
        // The language part is always included here, placed just before the reference parameter by
        // the pattern's {2} slot.
        String url = MessageFormat.format(DetailsApiUrl + Advanced, _apiKey, Uri.encode(ref),LANGUAGE_JA);

        String json = this.httpGet(url);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        JsonObject jsonObject = gson.fromJson(json,JsonObject.class);

        AlphaDebug.logValue("json", jsonObject);

        GooglePlacesException.throwIfFailed(jsonObject);

        JsonObject result = jsonObject.get("result").getAsJsonObject();

        return result;
    }

    public EVLatLong locationFromReferenceAsync(String ref) throws IOException, GooglePlacesException {
        JsonObject token = this.tokenFromReferenceAsync(ref);

        // Reads result.geometry.location.lat and lng; any missing level throws.
        JsonObject geometry = token.get("geometry").getAsJsonObject();
        JsonObject location = geometry.get("location").getAsJsonObject();

        return new EVLatLong(location.get("lat").getAsDouble(),location.get("lng").getAsDouble());
    }

}
