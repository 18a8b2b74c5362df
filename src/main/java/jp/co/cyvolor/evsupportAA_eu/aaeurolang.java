/*
 * Manages the app's display-language setting and the language table it is checked against, and
 * subclasses supply the default language and the merged-language lookup. The constructor records
 * the newest instance as a process-wide singleton, and the static helpers and the callbacks inside
 * reach it through getInstance. The table source comes from a version-keyed copy in shared
 * preferences if one is saved, otherwise from the embedded resource. updateLangs refreshes that
 * saved copy from the network. The chosen language is cached in memory after the first read from
 * the "lang" preference.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.api.EVResourceApi;
import jp.evvitor.evsmart.model.EVLangs;
import jp.evvitor.evsmart.model.EVMergedLang;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.util.CallbackFactory;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.other.utilities;

public abstract class aaeurolang {

    /**
     * Null until getLangConfig first reads preferences; after that it is set only by a valid
     * language passed to setLangConfig.
     */
    private String _lang = null;
    protected Context context;
    private static aaeurolang instance;

    protected aaeurolang() {
        // Each construction replaces the singleton, so the instance built last is the one
        // getInstance returns.
        instance = this;
    }

    public static aaeurolang getInstance() {
        // Before any subclass is constructed this logs an error and still returns null, so callers
        // must tolerate null.
        if(instance == null) { AlphaDebug.log(Log.ERROR, "⚠ uninitialized"); }
        return instance;
    }

    public SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(this.context, name);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(this.context);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        return context.getSharedPreferences(name, context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // With no name given, every caller shares the single "evsmart" preference file.
        return getSharedPreferences(context, "evsmart");
    }

    public Resources getResources() {
        return context.getResources();
    }

    protected abstract String getDefaultLang();

    public String getLangConfig() {
        if (_lang == null) {
            // Reads preferences once; later calls return the cached value even if the stored
            // preference changes.
            _lang = getSharedPreferences().getString("lang", getDefaultLang());
        }
        return _lang;
    }

    public void setLangConfig(String lang) {
        final String logger_key = "\ud83d\udcbe";
        AlphaDebug.log(Log.INFO, logger_key, "\"" + lang + "\"");
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            // Matching ignores case, so "RESET" also clears the setting. A null lang throws inside
            // the try and is only logged, and an exception from hasLang is also only logged, so
            // nothing is written.
            if("reset".equals(lang.toLowerCase())) {
                //未設定に戻す
                editor.remove("lang");
            } else if(hasLang(lang) != null) {
                //有効な言語設定
                _lang = lang;
                editor.putString("lang", lang);
            } else {
                //無効な言語設定は未設定扱い
                editor.remove("lang");
            }
            // apply() queues the write without blocking; the cached _lang, when set, is already
            // updated.
            editor.apply();
        } catch (Exception e) {
            AlphaDebug.log(Log.DEBUG, "EVsmart", e.toString());
        }
    }

    public void getLangsResourceAsync(CallbackFunction<String> onLoadEnd) {
        EVResourceApi.getLangs(onLoadEnd);
    }


    public void updateLangs() {
    	final aaeurolang ev_service = this;
    	this.getLangsResourceAsync(
    		new CallbackFunction<String>() { 
    			@Override
				public void run(String source) {
    				// The network error is checked first, so a failed download never overwrites
    				// the saved table.
    				Exception exception = EVResourceApi.getLastException();
    				if (exception != null) {
    					AlphaDebug.log(Log.DEBUG, "EVsmart", exception.toString());
                    } else if (EVLangs.parseLangs(source) == null) {
    						;//レスポンスが不正だった
    	    		} else {
                        // This versioned key is the same one getSavedLangsSource reads, so a
                        // stored table is only found again under the same key.
                        String langskey = utilities.INSTANCE.addVersionKey(context, "langs.json");
    					SharedPreferences.Editor editor=ev_service.getSharedPreferences().edit();
                        editor.putString(langskey, source);
    					editor.apply();
    				}
				}
    		});
    }


    public String getEmbededLangsSource() throws IOException {
        EVResourceBase evResourceBase = EVResourceBase.getInstance();
        return evResourceBase.getResourceRawString(evResourceBase.getResourceId("langs.json"));
    }

    public String getSavedLangsSource() {
        String langsKey = utilities.INSTANCE.addVersionKey(context, "langs.json");
        String langsSource = getSharedPreferences().getString(langsKey, null);
        // An empty stored string counts as absent, so it falls through to null like a missing
        // entry.
        if (!(langsSource == null || langsSource.equals(""))) {
            return langsSource; //有効な言語設定が記録されていた
        }

        return null;
    }

    /**
     * Tries the saved copy, then the embedded resource, and falls back to "" if the resource read
     * throws, so it never returns null.
     */
    public String getLangsSource() {
        String langsSource = getSavedLangsSource();
        if (langsSource == null) {
            try {
                langsSource = getEmbededLangsSource();
            } catch (Exception exception) {
                AlphaDebug.log(Log.DEBUG, "EVsmart", exception.toString());
                langsSource = "";
            }
        }
        return langsSource;
    }


    /**
     * EVLangs.get calls the factory to load the source when it needs to. The factory goes through
     * getInstance rather than this instance, and reload is passed through unchanged.
     */
    public HashMap<String, HashMap<String, String>> getLangs(boolean reload) {
    	return EVLangs.get(
    		new CallbackFactory<String>() {
    			@Override
                public String run() throws Exception {
                    return aaeurolang.getInstance().getLangsSource();
    			}
    		},
    		reload);
    }

    public HashMap<String, HashMap<String, String>> getLangs() {
    	return getLangs(false);
    }


    /**
     * A non-null return marks the language as known; setLangConfig relies on exactly that check.
     */
    public String hasLang(String lang) throws Exception {
    	return EVLangs.Has(
    		new CallbackFactory<String>() {
    			@Override
                public String run() throws Exception {
                    return aaeurolang.getInstance().getLangsSource();
    			}
    		},
    		lang);
    }

    public abstract EVMergedLang getMergedLang(String info_version);

    public EVMergedLang getMergedLang(String lang, String info_version) {
    	return EVLangs.merge(lang, info_version, getLangs());
    }

    public EVMergedLang getMergedLang() {
    	// The configured language is passed to the one-argument abstract overload that the
    	// subclass implements.
    	return getMergedLang(getLangConfig());
    }


    /**
     * Stays expired unless the table has a non-empty information.version that matches
     * info_version, or info_version is empty. For example, stored "3" with info_version "3" gives
     * false, with "4" gives true, and a table with no information entry gives true.
     */
    public boolean isExpiredLangs(String info_version) throws Exception {
    	boolean expired = true;
    	HashMap<String, HashMap<String, String>> allLangs = getLangs();
    	if (allLangs != null) {
    		HashMap<String, String> information_item = allLangs.get("information");
    		if (information_item != null) {
    			String version = information_item.get("version");
    			//info_version が未定なら「期限切れ」と見なさない
    			if (version != null && !version.equals("")) {
    				if (info_version == null || info_version.equals("") || version.equals(info_version)) {
    					//info_version が一致すれば期限切れと見なさない
    					expired = false;
    				}
    			} 
			}	
    	}
    	return expired;
    }
}
