/*
 * Builds the map filter settings screen: a master switch, "only" options, a rapid-charger power
 * choice, a car model picker and a plug selection section that is shown only when enabled. The car
 * picker opens EVCarSelectActivity with request code 1. onActivityResult turns its reply into a
 * six-digit car code and a plug-section flag, and writes both through onSharedPreferenceChanged.
 * That method reloads the stored filter values, applies the one changed key, saves all values into
 * the editor and reports the choice to EVTracker. The enableSelectPlug field links onCreate,
 * onResume and onActivityResult by deciding whether the plug category stays on screen.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVFilterFragmentBase;
import jp.evvitor.evsmart.model.EVFilterBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.Cast;
import jp.co.cyvolor.evsupport_eu.models.EVCar;
import jp.co.cyvolor.evsupport_eu.models.EVFilter;

public class EVFilterFragment extends EVFilterFragmentBase {
    /**
     * Whether the plug selection category should stay on screen. onCreate seeds it from stored
     * values, onActivityResult replaces it, and onResume reads it to remove the category when
     * false.
     */
    private boolean enableSelectPlug;

    /**
     * Held as a field so onActivityResult can add the category back after onResume has removed it;
     * once removed it can no longer be found through the screen.
     */
    private PreferenceCategory categoryPlugSelect = null;

    @Override
    protected int getPreferencesResourceId() {
        return R.layout.fragment_filter;
    }

    /**
     * Finds the car model entry by its resource key; both the click listener and the title updates
     * in setRegisterMyCar use it.
     */
    PreferenceScreen getRegisterMyCarPreference() {
        return Cast.as(findPreference(getResources().getString(R.string.filter_key_car)), PreferenceScreen.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceScreen carPreference = getRegisterMyCarPreference();
        // Request code 1 is the value onActivityResult checks to recognise the car selection
        // reply.
        carPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), EVCarSelectActivity.class);
                        startActivityForResult(intent, 1);
                        return true;
                    }
                }
        );

        categoryPlugSelect = Cast.as(findPreference("section_plug_select"), PreferenceCategory.class);
        // Loads the stored values now, so the plug section's visibility is known before onResume
        // decides whether to remove it.
        EVFilter.PreferenceValues pValue = Cast.as(super.getPreferenceValues(), EVFilter.PreferenceValues.class);
        pValue.load(EVServiceBase.getInstance().getSharedPreferences());
        enableSelectPlug = pValue.plugSelect.isVisiblePlugSelectPreference;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(L("Filter"));

        PreferenceScreen root = getPreferenceScreen();

        PreferenceCategory categoryMasterSwitch =
                Cast.as(root.findPreference("section_master_switch"), PreferenceCategory.class);
        categoryMasterSwitch.setTitle(L("Filters"));
        AlphaDebug.log(4, "section master switch");

        PreferenceCategory categoryOnly =
                Cast.as(root.findPreference("section_only"), PreferenceCategory.class);
        categoryOnly.setTitle(L("Filter Options"));

        PreferenceCategory categoryChargerPowerFilter =
                Cast.as(root.findPreference("section_quick_charger_power"), PreferenceCategory.class);
        categoryChargerPowerFilter.setTitle(L("Filter rapid charger by power"));

        PreferenceCategory categoryRegisterMyCar =
                Cast.as(root.findPreference("section_register_my_car"), PreferenceCategory.class);
        categoryRegisterMyCar.setTitle(L("Filter by car model"));

        // The plug selection section is only shown when it has been enabled
        categoryPlugSelect.setTitle(L("Select plugs"));
        // If onActivityResult has just cleared the flag after a car was chosen, this is the step
        // that takes the still-present category off the screen.
        if(!enableSelectPlug){
            root.removePreference(categoryPlugSelect);
        }
    }

    @Override
    public void setPrerenceValue(EVFilterBase.PreferenceValuesBase value) {
        // After the base applies the values, refreshes the car entry title from the registerMyCar
        // code held in the same values object.
        super.setPrerenceValue(value);
        setRegisterMyCar(value);
    }

    private static String[] registerMyCarListPreferenceEntries;
    private static String[] registerMyCarListPreferenceEntryValues;

    void setRegisterMyCar(@NonNull EVFilterBase.PreferenceValuesBase value) {
        // The value must be an EVFilter.PreferenceValues, since that is the type read for
        // registerMyCar.
        setRegisterMyCar(Cast.as(value, EVFilter.PreferenceValues.class).registerMyCar);
    }

    void setRegisterMyCar(int registerMyCar) {
        PreferenceScreen carPreference = getRegisterMyCarPreference();
        int modelreg = registerMyCar;
        // Six digits: two for the car index, four for the generation
        if (modelreg >= 100000 && modelreg < 1000000)
        {
            // Splits the decimal digits: for example, 101234 gives index 10 and generation string
            // "1234".
            EVCar car = EVCar.getEVCarFromIndexAndGeneration(Integer.parseInt(Integer.toString(modelreg).substring(0, 2))
                    , Integer.toString(modelreg).substring(2, 6));
            // The title joins model and generation with a space, unlike the analytics label built
            // in setCustomDimension.
            carPreference.setTitle(car.model + " " + car.selectGeneration);
        }
        else
        {
            // Zero, and any code that does not have exactly six digits, shows the selection
            // prompt.
            carPreference.setTitle(L("Select a model"));
        }
    }

    @NonNull
    @Override
    protected EVFilterBase.PreferenceToggle[] getPreferenceToggle(@NonNull EVFilterBase.PreferenceValuesBase value) {
        // onlyQuickCharger is read from the base field, while the 24h and Mitsubishi flags are
        // read through the cast OnlyPreference.
        final EVFilter.PreferenceValues filterValues = Cast.as(value, EVFilter.PreferenceValues.class);
        final EVFilter.OnlyPreference onlyPreference = Cast.as(value.only, EVFilter.OnlyPreference.class);

        // Returns sixteen toggles: one master, three preference switches that also carry a summary
        // shown when on, and twelve plug switches. Each toggle pairs a resource key with a
        // localized label and its current stored state, and every key is one handled in
        // onSharedPreferenceChanged.
        return new EVFilterBase.PreferenceToggle[] {
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_key_master), L("Enable Filter"), value.masterSwitch, EVFilterBase.ToggleCategory.master),
                //Only category
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_key_only_quick_charger), L("Rapid Charger"), value.only.onlyQuickCharger, EVFilterBase.ToggleCategory.preference, L("Shows only rapid charger")),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_key_only_24h_spot), L("24 spots"), onlyPreference.only24hSpot, EVFilterBase.ToggleCategory.preference, L("Shows only 24 spots")),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_key_only_mitsubishi_chargeable), L("Mitsubishi supported spots"), onlyPreference.onlyMitsubishiChargable, EVFilterBase.ToggleCategory.preference, L("Shows only mitsubishi supported spots")),
                // SelectPlug category
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_combo),L("CCS"),filterValues.plugSelect.isSelectCombo,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_chademo),L("CHAdeMO"),filterValues.plugSelect.isSelectChademo,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_2),L("Type 2"),filterValues.plugSelect.isSelectType2,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_1),L("Type 1"),filterValues.plugSelect.isSelectType1,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_tesla_sc),L("Tesla Supercharger"),filterValues.plugSelect.isSelectTeslaSC,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_tesla_wc),L("Tesla Wall Connector"),filterValues.plugSelect.isSelectTeslaWC,EVFilterBase.ToggleCategory.selectPlugs),
                // other plugs
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_3c),L("Type 3c"),filterValues.plugSelect.isSelectType3c,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_e),L("Type E"),filterValues.plugSelect.isSelectTypeE,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_f),L("Type f"),filterValues.plugSelect.isSelectTypeF,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_g),L("Type G"),filterValues.plugSelect.isSelectTypeG,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_l),L("Type L"),filterValues.plugSelect.isSelectTypeL,EVFilterBase.ToggleCategory.selectPlugs),
                new EVFilterBase.PreferenceToggle(getResources().getString(R.string.filter_plug_type_j),L("Type J"),filterValues.plugSelect.isSelectTypeJ,EVFilterBase.ToggleCategory.selectPlugs),
        };
    }

    @NonNull
    protected String[] getChargerPowerFilterLabels() {
        // The four label positions line up with getChargerPowerFilterValues and
        // getChargePowerFilterValue; for example, stored value "2" shows "Higher Than 40kW
        // Visible" and reports "40". __KILOWATTS__ is replaced after localisation, so one
        // translated string serves all three thresholds.
        return new String[] {
                L("All Display"),
                L("Higher Than __KILOWATTS__kW Visible").replace("__KILOWATTS__", "20"),
                L("Higher Than __KILOWATTS__kW Visible").replace("__KILOWATTS__", "40"),
                L("Higher Than __KILOWATTS__kW Visible").replace("__KILOWATTS__", "44")
        };
    }

    @NonNull
    protected String getChargerPowerFilterPrompt() {
        return L("Filter rapid charger by power");
    }

    @NonNull
    protected String getChargerPowerFilterNote() {
        return L("Narrow by Power Prompt Notes Android");
    }

    @Override
    protected void setToggleItem(@NonNull EVFilterBase.PreferenceToggle toggle) {
        // Preference-category toggles are configured here so their summaryOn text is applied;
        // master and plug toggles go to the base implementation.
        if (toggle.category.equals(EVFilterBase.ToggleCategory.preference)) {
            SwitchPreference switchPreference = Cast.as(findPreference(toggle.key), SwitchPreference.class);
            switchPreference.setChecked(toggle.defaultState);
            switchPreference.setTitle(toggle.label);
            switchPreference.setSummaryOn(toggle.summaryOn);
        } else {
            super.setToggleItem(toggle);
        }
    }

    @Override
    protected String[] getChargerPowerFilterValues() {
        // The stored power filter is the list index as text, not a kilowatt figure;
        // setCustomDimension parses it back into an index into getChargePowerFilterValue.
        return new String[] {
                "0",
                "1",
                "2",
                "3"
        };
    }

    protected String[] getChargePowerFilterValue()
    {
        // Analytics values by power filter index: index 0 sends the localized "All", and the
        // others send the kilowatt threshold as text.
        return new String[]{
                L("All"),
                "20",
                "40",
                "44"
        };
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences.Editor editor, String key, Object newValue) {
        // The car value may arrive as a String from the car picker or as the Integer 0 when
        // clearing. toString makes both parse before the code is stored as an int.
        if(getResources().getString(R.string.filter_key_car).equals(key)){
            Integer intValue  = Integer.parseInt(newValue.toString());
            editor.putInt(key, intValue);
            setRegisterMyCar(intValue);
        }else {
            // Every other key, including "enable_select_plug", goes to the base handler before the
            // field update below.
            super.onSharedPreferenceChanged(editor,key ,newValue);
        }

        // The values object comes from the base. Its only and plugSelect references are captured
        // here, before load, and edited below.
        final EVFilter.PreferenceValues pValue = Cast.as(super.getPreferenceValues(), EVFilter.PreferenceValues.class);
        final EVFilter.OnlyPreference pOnly = Cast.as(pValue.only, EVFilter.OnlyPreference.class);
        final EVFilter.PlugSelectPreference pPlug = pValue.plugSelect;

        // Reloading from shared preferences makes every field match the persisted state, so when
        // the whole set is saved only the one key below differs from storage.
        pValue.load(EVServiceBase.getInstance().getSharedPreferences());

        // Exactly one field is set per call. Boolean keys need a Boolean newValue or the cast
        // throws, while the power and car keys accept anything whose toString parses as an int.
        // Unknown keys change nothing but still lead to a full save.
        if(key.equals(getResources().getString(R.string.filter_key_master))){
            pValue.masterSwitch = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_key_only_quick_charger))){
            pOnly.onlyQuickCharger = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_key_only_mitsubishi_chargeable))){
            pOnly.onlyMitsubishiChargable = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_key_only_24h_spot))){
            pOnly.only24hSpot = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_key_power))){
            pValue.quickChargerPowerFilter = Integer.parseInt(newValue.toString());
        }else if(key.equals(getResources().getString(R.string.filter_key_car))){
            pValue.registerMyCar = Integer.parseInt(newValue.toString());
        }else if(key.equals(getResources().getString(R.string.filter_plug_combo))){
            pPlug.isSelectCombo = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_chademo))){
            pPlug.isSelectChademo = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_2))){
            pPlug.isSelectType2 = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_1))){
            pPlug.isSelectType1 = (boolean) newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_tesla_sc))){
            pPlug.isSelectTeslaSC = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_tesla_wc))){
            pPlug.isSelectTeslaWC = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_3c))){
            pPlug.isSelectType3c = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_e))){
            pPlug.isSelectTypeE = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_f))){
            pPlug.isSelectTypeF = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_g))){
            pPlug.isSelectTypeG = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_l))){
            pPlug.isSelectTypeL = (boolean)newValue;
        }else if(key.equals(getResources().getString(R.string.filter_plug_type_j))){
            pPlug.isSelectTypeJ = (boolean)newValue;
        }else if(key.equals("enable_select_plug")){
            pPlug.isVisiblePlugSelectPreference = (boolean)newValue;
        }

        // Puts the captured sub-objects back into the values object, so the edited instances are
        // the ones that save writes.
        pValue.only = pOnly;
        pValue.plugSelect = pPlug;
        pValue.save(editor);
        // Analytics run after the editor holds the new values. They use the raw newValue, so its
        // type decides whether a dimension is sent.
        setCustomDimension(key,newValue);
    }

    public void setCustomDimension(String key,Object newValue){
        //CustomDimension setting
        if(key.equals(getResources().getString(R.string.filter_key_car))){
            // Only String values are reported, so the Integer 0 that onActivityResult passes when
            // clearing the car sends no dimension. A non-zero code is split as in
            // setRegisterMyCar, so it needs at least six digits.
            if(newValue.getClass().equals(String.class)) {
                int carReg = Integer.parseInt((String)newValue);
                String carLabel = L("Not Select") ;
                if (carReg !=0) {
                    EVCar car = EVCar.getEVCarFromIndexAndGeneration(Integer.parseInt(Integer.toString(carReg).substring(0, 2))
                            , Integer.toString(carReg).substring(2, 6));
                    // The label wraps the generation in full-width parentheses: model "X" with
                    // generation "1234" gives "X（1234）".
                    carLabel = car.model + "（" + car.selectGeneration + "）";
                }
                EVTracker.setCustomDimension(1,carLabel);  //車種フィルタの設定
            }
        }else if(key.equals(getResources().getString(R.string.filter_key_only_quick_charger))){
            setCustomDimensionBoolean(2,newValue);    //急速充電器
        }else if(key.equals(getResources().getString(R.string.filter_key_only_24h_spot))){
            setCustomDimensionBoolean(10,newValue);    //24時間スポット
        }else if(key.equals(getResources().getString(R.string.filter_key_only_mitsubishi_chargeable))){
            setCustomDimensionBoolean(12,newValue);    //三菱具の充電可能スポットの設定
        }else if(key.equals(getResources().getString(R.string.filter_key_power))){
            if( newValue.getClass().equals(String.class)){
                int powerFilterValue = Integer.parseInt((String)newValue) ;
                String[] str =  getChargePowerFilterValue();
                // Indices outside the four entries are ignored rather than reported.
                if(powerFilterValue  >= 0 && powerFilterValue <str.length ){
                    EVTracker.setCustomDimension(8,getChargePowerFilterValue()[powerFilterValue]);
                }
            }
        }
    }

    private void setCustomDimensionBoolean(int index,Object value){
        // Values that are not Boolean, such as a String, are skipped without sending anything.
        if(value.getClass().equals(Boolean.class)) {
            EVTracker.setCustomDimension(index, (boolean) value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EVServiceBase device = EVServiceBase.getInstance();
        SharedPreferences preferences = device.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // Only the car picker's request code 1 with a non-null data intent is handled; otherwise
        // nothing is changed or saved.
        if (requestCode == 1 && data != null)
        {

            // The "enable_select_plug" extra marks plug selection mode. The car code is cleared to
            // 0, and the flag takes the returned boolean, which defaults to false.
            if(data.hasExtra("enable_select_plug")){
                onSharedPreferenceChanged(editor,getResources().getString(R.string.filter_key_car), 0);
                boolean changedvalue = data.getBooleanExtra("enable_select_plug",false);
                if(changedvalue != enableSelectPlug){
                    enableSelectPlug = changedvalue;
                }

            }else {
                // Otherwise a car was picked and plug selection is turned off. For example, car_id
                // 12 with car_generation "0001" is joined into "120001", which setRegisterMyCar
                // splits back into index 12 and "0001". A car_id of 0, or a missing one, clears
                // the code.
                int modelregNum = data.getIntExtra("car_id", 0);
                enableSelectPlug = false;
                if(modelregNum > 0){
                    String carGeneration = data.getStringExtra("car_generation");
                    onSharedPreferenceChanged(editor,getResources().getString(R.string.filter_key_car), Integer.toString(modelregNum) + carGeneration);
                }else{
                    onSharedPreferenceChanged(editor,getResources().getString(R.string.filter_key_car), 0);
                }
            }

            // Only adding is done here; hiding a category that is already on screen is left to
            // onResume.
            if(enableSelectPlug){
                // Show section_plug_select
                getPreferenceScreen().addPreference(categoryPlugSelect);
            }

            // Saves the flag through the same path as user edits, so onCreate can read it back as
            // isVisiblePlugSelectPreference.
            onSharedPreferenceChanged(editor,"enable_select_plug", enableSelectPlug);
        }
    }
}
