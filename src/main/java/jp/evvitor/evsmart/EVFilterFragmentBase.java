/*
 * Shows filter settings as preferences and copies every change into the shared EVServiceBase
 * preferences. On creation it loads the subclass's preference XML and, when the service exists,
 * fills the toggles and the charger power picker from the PreferenceValuesBase singleton. Between
 * onResume and onPause it listens to the screen's own SharedPreferences. Each change is converted
 * by type and written to the service's store, with charger power stored as an integer index.
 * Subclasses supply the toggles and the picker's labels, values and texts, and may override the
 * three-argument handler for extra keys.
 */
package jp.evvitor.evsmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import java.util.Map;

import jp.evvitor.evsmart.model.EVFilterBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.Cast;
import jp.co.cyvolor.evsupport_eu.R;

/**
 * スポットのフィルターパラメータを設定するためのFragment.
 */
public abstract class EVFilterFragmentBase extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    private ListenerInterface listener = null;

    /**
     * Each returned toggle must name a SwitchPreference key in the loaded XML, because
     * setToggleItem looks the preference up by that key.
     */
    protected abstract EVFilterBase.PreferenceToggle[] getPreferenceToggle(EVFilterBase.PreferenceValuesBase defaultvalue);
    protected abstract String[] getChargerPowerFilterLabels();
    protected abstract String[] getChargerPowerFilterValues();
    protected abstract String getChargerPowerFilterPrompt();
    protected abstract String getChargerPowerFilterNote();

    protected abstract int getPreferencesResourceId();

    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setPrerenceValue, which looks up preferences by key in this XML.
        addPreferencesFromResource(getPreferencesResourceId());
        // Skipped when the service does not exist yet, which leaves the XML defaults in place.
        if (EVServiceBase.getInstance()!=null){
            EVFilterBase.PreferenceValuesBase default_values = getPreferenceValues();
            setPrerenceValue(default_values);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (EVServiceBase.getInstance()!=null) {
            // The listener is registered only while the fragment is visible. The values set in
            // onCreate are written before registration, so they are not copied back into the
            // service store.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ListenerInterface){
            // The listener field stays null when the host does not implement ListenerInterface.
            listener = (ListenerInterface)context;
        }else{
            Log.d("evtag", "Error: no listeners for filter fragment");
        }
    }

    @Override
    public void onDestroy() {
        Log.d("filter fragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EVServiceBase.getInstance()!=null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    public EVFilterBase.PreferenceValuesBase getPreferenceValues(){
        return EVFilterBase.PreferenceValuesBase.getInstance();
    }

    public void setPrerenceValue(EVFilterBase.PreferenceValuesBase defaults){
        // Toggles
        EVFilterBase.PreferenceToggle[] toggles = getPreferenceToggle(defaults);
        for(EVFilterBase.PreferenceToggle toggleItem: toggles){
            setToggleItem(toggleItem);
        }
        // Quick chager power
        setChargerPowerFilter(defaults);
    }

    protected void setToggleItem(EVFilterBase.PreferenceToggle toggleItem){
        // Expects a SwitchPreference with toggleItem.key in the loaded XML.
        SwitchPreference preference =
                Cast.as(this.findPreference(toggleItem.key), SwitchPreference.class);
        // Sets the switch from the toggle's state, then labels it by category.
        preference.setChecked(toggleItem.defaultState);
        Log.d("evtag", "setToggleItem "+toggleItem.key+" "+(toggleItem.defaultState?"true ":"false ") );
        switch(toggleItem.category){
            case preference:
                // The label is inserted into a translated template by replacing the __FILTERNAME__
                // placeholder; for example, a label "X" turns "__FILTERNAME__ only" into "X only".
                preference.setTitle(L("__FILTERNAME__ only").replace("__FILTERNAME__", toggleItem.label));
                preference.setSummaryOn(L("Shows only __FILTERNAME__ Charging Spots").replace("__FILTERNAME__", toggleItem.label));
                break;
            case dealers:
                // Dealer toggles use fixed Japanese text and set only the off summary.
                preference.setTitle(toggleItem.label+"を表示");
                preference.setSummaryOff("現在"+toggleItem.label+"は表示していません");
                break;
            case master:
                preference.setTitle(L("Enable Filter"));
                preference.setSummaryOff(L("EnableFilterFooter"));
                preference.setSummaryOn(L("EnableFilterFooter"));
                break;
        }
    }

    void setChargerPowerFilter(EVFilterBase.PreferenceValuesBase default_values){
        setChargerPowerFilter(default_values.quickChargerPowerFilter);
    }

    /**
     * default_val is an index into the label array: the title shows labels[default_val] and the
     * stored value is its decimal string. For example, 2 gives the title labels[2] and the value
     * "2".
     */
    void setChargerPowerFilter(int default_val){
        ListPreference picker =
                Cast.as(this.findPreference(getResources().getString(R.string.filter_key_power)), ListPreference.class);
        picker.setTitle(getChargerPowerFilterLabels()[default_val]);
        picker.setDialogTitle(getChargerPowerFilterPrompt());
        picker.setValue(Integer.toString(default_val));
        picker.setSummary(getChargerPowerFilterNote());
        picker.setEntries(getChargerPowerFilterLabels());
        picker.setEntryValues(getChargerPowerFilterValues());
        picker.setNegativeButtonText(L("Cancel"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reads the changed value from this screen's own preferences, then writes it into the
        // service's separate store through one editor that is applied once.
        SharedPreferences.Editor editor = EVServiceBase.getInstance().getSharedPreferences().edit();
        Map<String, ?> prefMap = sharedPreferences.getAll();
        Object val = prefMap.get(key);
        onSharedPreferenceChanged(editor, key, val);
        editor.apply();
    }

    /**
     * 子クラスで個別に追加項目を対応したい場合のハンドラ。
     */
    public void onSharedPreferenceChanged(SharedPreferences.Editor editor, String key, Object val){
        // Booleans go through the service's putBoolean and Integers are stored as they are. For
        // the power key, a String value is parsed to an int index, stored as an int and shown
        // again in the picker; for example, "2" leads to putInt(key, 2) and the title labels[2].
        // Null values and other types are ignored.
        if (val!=null) {
            if (val.getClass().equals(Boolean.class)) {
                EVServiceBase.getInstance().putBoolean(editor, key, (Boolean) val);
            }else if (val.getClass().equals(Integer.class)) {
                editor.putInt(key, (Integer) val);
            }else if (key.equals(getResources().getString(R.string.filter_key_power))) {
                Integer charger_power_index = Integer.parseInt(val.toString());
                editor.putInt(key, charger_power_index);
                setChargerPowerFilter(charger_power_index);
            }
        }
    }

    /**
     * Host activities implement this to be kept as the fragment's listener in onAttach.
     */
    public interface ListenerInterface {
        public void onFilterParametersChosen();
    }
}
