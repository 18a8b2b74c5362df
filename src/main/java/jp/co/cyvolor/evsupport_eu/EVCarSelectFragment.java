/*
 * Preference screen for picking a car. Its choices are "not selected", "select plugs", and a
 * purchase-year list for each of car indexes 30 and 31. Each choice puts its answer in an Intent,
 * sets RESULT_OK, and finishes the host activity, so the caller reads car_id and car_generation or
 * enable_select_plug from the result. The year lists come from the keys of each car's
 * generationConnectorTypeList. They are cached in static arrays that one helper fills together.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.util.ArrayList;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.Cast;
import jp.co.cyvolor.evsupport_eu.models.EVCar;

public class EVCarSelectFragment extends PreferenceFragment {
    /**
     * Looks the key up in the merged language table of the service singleton, which must already
     * be booted.
     */
    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferenceResourceId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles are set on every resume rather than in onCreate, so they reflect the language
        // active when the screen reappears.
        getActivity().setTitle(L("Select a model"));
        Cast.as(getPreferenceScreen().findPreference("select_a_model"), PreferenceCategory.class)
                .setTitle(L("Select a model"));

        setupPreference();
    }

    private void setupPreference() {
        // Each key passed to findPreference must exist in fragment_car_select.
        PreferenceScreen pref = Cast.as(findPreference("car_not_selected"), PreferenceScreen.class);
        pref.setTitle(L("Not Select"));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent data = new Intent();
                // car_id 0 with an empty generation is the result that means "no car".
                data.putExtra("car_id", 0);
                data.putExtra("car_generation", "");
                AlphaDebug.log(Log.DEBUG, "Car Not Selected");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                // Returning false does not consume the click, but the activity is already
                // finishing.
                return false;
            }
        });

        PreferenceScreen pref_select_plug = Cast.as(findPreference(("enable_select_plug")), PreferenceScreen.class);
        pref_select_plug.setTitle(L("Select plugs"));
        pref_select_plug.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent data = new Intent();
                data.putExtra("enable_select_plug", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return false;
            }
        });

        // The same lpref variable is reused for car 31 below.
        ListPreference lpref = Cast.as(findPreference("register_my_car_30"), ListPreference.class);

        EVCar outlander = EVCar.getEVCarFromIndex(30);

        lpref.setEntries(getListPreferenceEntriesOUTLANDER());
        lpref.setEntryValues(getListPreferenceEntryValuesOUTLANDER());
        lpref.setTitle(outlander.getModelName());
        // The list starts at the car's current model value, which should be one of the generation
        // keys, or no entry appears checked.
        lpref.setValue(outlander.getModelValue());
        lpref.setDialogTitle(L("Select purchasing year"));
        lpref.setNegativeButtonText(L("Cancel"));
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String modelValue = newValue.toString();
                Intent data = new Intent();
                data.putExtra("car_id", 30);
                // The chosen generation key is returned as car_generation, together with the fixed
                // car_id 30.
                data.putExtra("car_generation", modelValue);
                AlphaDebug.log(Log.DEBUG, "OUTLANDER");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                // Returning false stops the ListPreference from saving newValue, so only the
                // Intent result carries the choice.
                return false;
            }
        });

        lpref = Cast.as(findPreference("register_my_car_31"), ListPreference.class);

        EVCar i_miev = EVCar.getEVCarFromIndex(31);
        lpref.setEntries(getListPreferenceEntriesiMiEV());
        lpref.setEntryValues(getListPreferenceEntryValuesiMiEV());
        lpref.setTitle(i_miev.getModelName());
        lpref.setValue(i_miev.getModelValue());
        lpref.setDialogTitle(L("Select purchasing year"));
        lpref.setNegativeButtonText(L("Cancel"));
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String modelValue = newValue.toString();
                Intent data = new Intent();
                data.putExtra("car_id", 31);
                data.putExtra("car_generation", modelValue);
                AlphaDebug.log(Log.DEBUG, "iMiEV");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return false;
            }
        });
    }

    protected int getPreferenceResourceId() {
        return R.layout.fragment_car_select;
    }

    /**
     * Static caches shared by every instance of the fragment. They are built once per process on
     * first use and are not rebuilt if the car data changes.
     */
    private static String[] ListPreferenceEntriesOUTLANDER;
    private static String[] ListPreferenceEntryValuesOUTLANDER;
    private static String[] ListPreferenceEntriesiMiEV;
    private static String[] ListPreferenceEntryValuesiMiEV;

    protected static String[] getListPreferenceEntriesOUTLANDER() {
        // A null in any one array triggers a rebuild of all four, which keeps the entry and value
        // arrays in step.
        if(ListPreferenceEntriesOUTLANDER == null) {
            makeListPreferenceEntries();
        }
        return ListPreferenceEntriesOUTLANDER;
    }

    protected static String[] getListPreferenceEntryValuesOUTLANDER() {
        if(ListPreferenceEntryValuesOUTLANDER == null) {
            makeListPreferenceEntries();
        }
        return ListPreferenceEntryValuesOUTLANDER;
    }

    protected static String[] getListPreferenceEntriesiMiEV() {
        if(ListPreferenceEntriesiMiEV == null) {
            makeListPreferenceEntries();
        }
        return ListPreferenceEntriesiMiEV;
    }

    protected static String[] getListPreferenceEntryValuesiMiEV() {
        if(ListPreferenceEntryValuesiMiEV == null) {
            makeListPreferenceEntries();
        }
        return ListPreferenceEntryValuesiMiEV;
    }

    private static void makeListPreferenceEntries() {
        ArrayList<String> outlander_title = new ArrayList<String>();
        ArrayList<String> outlander_val = new ArrayList<String>();

        EVCar outlander = EVCar.getEVCarFromIndex(30);
        // Label and value are the same generation key, in the map's key-iteration order. An empty
        // map gives empty arrays.
        for (String key: outlander.generationConnectorTypeList.keySet()) {
            outlander_title.add(key);
            outlander_val.add(key);
        }
        ListPreferenceEntriesOUTLANDER = outlander_title.toArray(new String[outlander_title.size()]);
        ListPreferenceEntryValuesOUTLANDER = outlander_val.toArray(new String[outlander_val.size()]);

        ArrayList<String> i_miev_title = new ArrayList<String>();
        ArrayList<String> i_miev_val = new ArrayList<String>();

        EVCar i_miev = EVCar.getEVCarFromIndex(31);
        for (String key: i_miev.generationConnectorTypeList.keySet()) {
            i_miev_title.add(key);
            i_miev_val.add(key);
        }
        ListPreferenceEntriesiMiEV = i_miev_title.toArray(new String[i_miev_title.size()]);
        ListPreferenceEntryValuesiMiEV = i_miev_val.toArray(new String[i_miev_val.size()]);
    }
}
