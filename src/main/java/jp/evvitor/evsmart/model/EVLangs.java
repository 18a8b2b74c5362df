/*
 * Holds translation dictionaries keyed by language tag, with an optional "brand:lang" form, and
 * merges them into one lookup table per brand and language. get loads and parses the raw JSON once
 * through the supplied source and caches it, with its key set, in static fields; reloading clears
 * the merged cache. merge builds a dictionary by taking each key from the first matching source in
 * priority order, brand-specific own language first, then own language, then English variants, and
 * caches the result per brand and language pair. Has answers whether a tag is among the loaded
 * dictionaries, loading them first if needed.
 */
package jp.evvitor.evsmart.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.util.CallbackFactory;

public class EVLangs
{
    //region Fields


    private static HashMap<String, HashMap<String, String>> langsCache;
    /**
     * Copy of the loaded tags, used by Has.
     */
    private static HashSet<String> langsKeyCache;
    /**
     * Merged dictionaries by brand and language; emptied whenever get reloads.
     */
    private static ArrayList<EVMergedLang> mergedLangCache;

    static
    {
        mergedLangCache = new ArrayList<EVMergedLang>();
    }

    //endregion

    //region Methods


    public static EVMergedLang merge(final String brand, final String lang, final HashMap<String, HashMap<String, String>> langs)
    {
        for (EVMergedLang mergedLang : mergedLangCache)
        {
            // Null-safe equality on both brand and lang, so a null brand only matches a cached
            // null brand.
            if ((mergedLang.brand == null && brand == null || mergedLang.brand != null && brand != null && mergedLang.brand.equals(brand)) &&
                (mergedLang.lang == null && lang == null || mergedLang.lang != null && lang != null && mergedLang.lang.equals(lang)))
                return mergedLang;
        }

        // The langs argument is used only on a cache miss; a later call for the same pair returns
        // the cached merge even if langs differs.
        EVMergedLang mergedLang = new EVMergedLang(brand, lang, mergeDictionary(brand, lang, langs));
        mergedLangCache.add(mergedLang);
        return mergedLang;
    }

    /**
     * Priority order, e.g. brand "b", lang "ja" gives [b:ja, ja, b:en, en]; brand "b", lang "en"
     * gives [b:en, en]; null brand and lang "en" gives [en].
     */
    public static ArrayList<String> makeMasterKeyList(String brand, String lang)
    {
        final ArrayList<String> keyList = new ArrayList<String>();

        // 自分の言語で検索
        if (lang != null && !lang.equals("") && !keyList.contains(lang))
        {
            if (brand != null && !brand.equals("") && !keyList.contains(brand + ":" + lang))
                keyList.add(brand + ":" + lang);
            keyList.add(lang);
        }

        // 代替も検索（Enを優先してみる）
        if (brand != null && !brand.equals("") && !keyList.contains(brand + ":en"))
            keyList.add(brand + ":en");
        // Plain "en" is always the final fallback and is not added twice when it is already the
        // own language.
        if ((lang == null || !lang.equals("en")) && !keyList.contains("en"))
            keyList.add("en");

        return keyList;
    }

    //Create MasterKeyList (order by merge priority)
    private static ArrayList<String> makeMasterKeyList(String brand, String lang, HashMap<String, HashMap<String, String>> langs)
    {
        final ArrayList<String> newKeyList = new ArrayList<String>();
        if (langs != null)
        {
            for (String key : makeMasterKeyList(brand, lang))
            {
                if (langs.get(key) != null)
                    newKeyList.add(key);
            }
        }
        else
        {
            Log.d("makeMasterKeyList", "null dictionary " + brand + " " + lang);
        }

        return newKeyList;
    }

    private static HashMap<String, String> mergeDictionary(LinkedHashMap<String, HashMap<String, String>> orderedLangs)
    {
        // Create Key List
        final ArrayList<String> keyList = new ArrayList<String>();
        // Collects the union of all keys across the ordered dictionaries.
        for (String orderedLangkey : orderedLangs.keySet())
        {
            for (String key : orderedLangs.get(orderedLangkey).keySet())
            {
                if (!keyList.contains(key))
                    keyList.add(key);
            }
        }

        // Merge
        HashMap<String, String> mergedDictionary = new HashMap<String, String>();
        for (String key : keyList)
        {
            for (String orderedLangkey : orderedLangs.keySet())
            {
                String value = orderedLangs.get(orderedLangkey).get(key);
                // The first dictionary in priority order with a non-null value wins, e.g. a key
                // missing from b:ja but present in ja takes the ja text.
                if (value != null && !mergedDictionary.containsKey(key))
                    mergedDictionary.put(key, value);
            }
        }

        return mergedDictionary;
    }

    private static HashMap<String, String> mergeDictionary(String brand, String lang, HashMap<String, HashMap<String, String>> langs)
    {
        //MergeByOrder
        List<String> masterKeyList = makeMasterKeyList(brand, lang, langs);

        //Create Ordered Dictionary
        LinkedHashMap<String, HashMap<String, String>> orderedLangs = new LinkedHashMap<String, HashMap<String, String>>();
        for (String masterkey : masterKeyList)
        {
            orderedLangs.put(masterkey, langs.get(masterkey));
        }

        // MergeByOrder
        return mergeDictionary(orderedLangs);
    }

    public static HashMap<String, HashMap<String, String>> parseLangs(final String data)
    {
        // JsonObjectとして読み込む
        final Map<String, Object> objects = (Map<String, Object>)EVJson.fromJson(data, Object.class);

        HashMap<String, HashMap<String, String>> retLangs = new HashMap<String, HashMap<String, String>>();
        Set<String> keys = objects.keySet();
        Iterator<String> it = keys.iterator();

        while (it.hasNext())
        {
            String key = it.next();
            Map<String, String> object = (Map<String, String>) objects.get(key);
            Set<String> objectKeys = object.keySet();
            Iterator<String> objectKeyIt = objectKeys.iterator();
            HashMap<String, String> objectValues = new HashMap<String, String>();
            while (objectKeyIt.hasNext())
            {
                String objectKey = objectKeyIt.next();
                objectValues.put(objectKey, object.get(objectKey));
            }
            retLangs.put(key, objectValues);
        }

        return retLangs;
    }

    //endregion

    public static HashMap<String, HashMap<String, String>> get(final CallbackFactory<String> communastionSource, boolean clearCache) {
        try {
            // Parses only on first use or when forced; a failure is logged and the previous cache,
            // possibly null, is returned.
            if (clearCache || langsCache == null) {
                langsCache = parseLangs(communastionSource.run());
                langsKeyCache = new HashSet<String>(langsCache.keySet());
                // Merged dictionaries are dropped because they were built from the old data.
                mergedLangCache.clear();
            }
        } catch (final Exception e) {
            AlphaDebug.log(Log.DEBUG, "EVsmart", e.toString() );
        }
        return langsCache;
    }
    
    public static HashMap<String, HashMap<String, String>> get(final CallbackFactory<String> communastionSource) throws Exception {
        return get(communastionSource, false);
    }

    public static String Has(final CallbackFactory<String> communastionSource, final String tag) throws Exception {
        if (langsKeyCache == null)
            get(communastionSource);
        // Returns the tag itself when it names a loaded dictionary, and null for null, empty or
        // unknown tags.
        return (tag==null || tag.equals("") || !langsKeyCache.contains(tag)) ? null : tag;
    }
}
