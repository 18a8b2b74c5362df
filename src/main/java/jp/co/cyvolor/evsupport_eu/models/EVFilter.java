/*
 * Holds the charging-spot filter settings stored in SharedPreferences and the tests that decide
 * whether a spot passes them. PreferenceValues is the singleton holder installed by boot(). Its
 * reset, load, save, isDefaultValue, isFilteredValueCore and isMatchCore each call the base class
 * first, then handle the car id and the plug selection. OnlyPreference adds two flags to the base
 * "only" filters. PlugSelectPreference holds twelve plug flags and a switch that turns plug
 * selection on. Matching compares a point's plug connectorType_id values with id lists from
 * HereConnector or EVCar.
 */
package jp.co.cyvolor.evsupport_eu.models;

import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.evvitor.evsmart.model.EVFilterBase;
import jp.evvitor.evsmart.model.EVPlug;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.EVTracker;

public class EVFilter extends EVFilterBase {
	/**
	 * Plug choice takes effect only while isVisiblePlugSelectPreference is true. Each set flag
	 * adds the connector ids that HereConnector lists for its preference key.
	 */
	public static class PlugSelectPreference {
		public boolean isVisiblePlugSelectPreference;
		
		public boolean isSelectCombo;
		public boolean isSelectChademo;
		public boolean isSelectType2;
		public boolean isSelectType1;
		public boolean isSelectTeslaSC;
		public boolean isSelectTeslaWC;
		public boolean isSelectType3c;
		
		public boolean isSelectTypeE;
		public boolean isSelectTypeF;
		public boolean isSelectTypeG;
		public boolean isSelectTypeL;
		public boolean isSelectTypeJ;
		
		/**
		 * Sets all thirteen fields to false without reading getBooleanDefault, unlike
		 * isDefaultValue, which compares against those defaults.
		 */
		public void reset(){
			this.isVisiblePlugSelectPreference = false;
			
			this.isSelectCombo = false;
			this.isSelectChademo = false;
			this.isSelectType2 = false;
			this.isSelectType1 = false;
			this.isSelectTeslaSC = false;
			this.isSelectTeslaWC = false;
			this.isSelectType3c = false;
			
			this.isSelectTypeE = false;
			this.isSelectTypeF = false;
			this.isSelectTypeG = false;
			this.isSelectTypeL = false;
			this.isSelectTypeJ = false;
		}
		
		/**
		 * Each field has its own preference key. save, isDefaultValue and
		 * getFilterConnectorTypeIDList use the same key strings, so renaming a key means changing
		 * every one of those places.
		 */
		public void load(SharedPreferences settings) {
			EVServiceBase service = EVServiceBase.getInstance();
					
			this.isVisiblePlugSelectPreference =	service.getBoolean(settings, "enable_select_plug");
			
			this.isSelectCombo =					service.getBoolean(settings, "filter_plug_combo");
			this.isSelectChademo =					service.getBoolean(settings, "filter_plug_chademo");
			this.isSelectType2 =					service.getBoolean(settings, "filter_plug_type_2");
			this.isSelectType1 =					service.getBoolean(settings, "filter_plug_type_1");
			this.isSelectTeslaSC =					service.getBoolean(settings, "filter_plug_tesla_sc");
			this.isSelectTeslaWC =					service.getBoolean(settings, "filter_plug_tesla_wc");
			this.isSelectType3c =					service.getBoolean(settings, "filter_plug_type_3c");
			
			this.isSelectTypeE =					service.getBoolean(settings, "filter_plug_type_e");
			this.isSelectTypeF =					service.getBoolean(settings, "filter_plug_type_f");
			this.isSelectTypeG =					service.getBoolean(settings, "filter_plug_type_g");
			this.isSelectTypeL =					service.getBoolean(settings, "filter_plug_type_l");
			this.isSelectTypeJ =					service.getBoolean(settings, "filter_plug_type_j");
		}

		public void save(SharedPreferences.Editor editor) {
			// Goes through EVServiceBase.putBoolean, so the stored form stays paired with the
			// getBoolean calls in load.
			EVServiceBase.getInstance().putBoolean(editor, "enable_select_plug", this.isVisiblePlugSelectPreference);

			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_combo", this.isSelectCombo);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_chademo", this.isSelectChademo);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_2", this.isSelectType2);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_1", this.isSelectType1);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_tesla_sc", this.isSelectTeslaSC);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_tesla_wc", this.isSelectTeslaWC);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_3c", this.isSelectType3c);

			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_e", this.isSelectTypeE);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_f", this.isSelectTypeF);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_g", this.isSelectTypeG);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_l", this.isSelectTypeL);
			EVServiceBase.getInstance().putBoolean(editor, "filter_plug_type_j", this.isSelectTypeJ);
		}
		
		/**
		 * Compares only the twelve plug flags with their per-key defaults. Turning the switch on
		 * by itself still counts as default. The && chain stops at the first mismatch.
		 */
		public boolean isDefaultValue(){
			boolean ret = true;
			
			EVServiceBase service = EVServiceBase.getInstance();
			
			// Starting from true makes the result true only if every flag equals its default.
			ret = ret && this.isSelectCombo == service.getBooleanDefault("filter_plug_combo");
			ret = ret && this.isSelectChademo == service.getBooleanDefault("filter_plug_chademo");
			ret = ret && this.isSelectType2 == service.getBooleanDefault("filter_plug_type_2");
			ret = ret && this.isSelectType1 == service.getBooleanDefault("filter_plug_type_1");
			ret = ret && this.isSelectTeslaSC == service.getBooleanDefault("filter_plug_tesla_sc");
			ret = ret && this.isSelectTeslaWC == service.getBooleanDefault("filter_plug_tesla_wc");
			ret = ret && this.isSelectType3c == service.getBooleanDefault("filter_plug_type_3c");

			ret = ret && this.isSelectTypeE == service.getBooleanDefault("filter_plug_type_e");
			ret = ret && this.isSelectTypeF == service.getBooleanDefault("filter_plug_type_f");
			ret = ret && this.isSelectTypeG == service.getBooleanDefault("filter_plug_type_g");
			ret = ret && this.isSelectTypeL == service.getBooleanDefault("filter_plug_type_l");
			ret = ret && this.isSelectTypeJ == service.getBooleanDefault("filter_plug_type_j");
			
			return ret;
		}
		
		/**
		 * True only when the switch is on and at least one plug flag is set. With the switch on
		 * and no flags set it gives false, which agrees with isMatch letting every spot pass in
		 * that case.
		 */
		public boolean isFilterdValue(){
			boolean ret = false;
			
			ret = ret || this.isVisiblePlugSelectPreference;
			
			// Because ret holds only the switch at this point, these flags matter only when the
			// switch is on.
			ret = ret && (this.isSelectCombo
						|| this.isSelectChademo
						|| this.isSelectType2
						|| this.isSelectType1
						|| this.isSelectTeslaSC
						|| this.isSelectTeslaWC
						|| this.isSelectType3c
						|| this.isSelectTypeE
						|| this.isSelectTypeF
						|| this.isSelectTypeG
						|| this.isSelectTypeL
						|| this.isSelectTypeJ);
			return ret;
		}
		
		/**
		 * A spot passes when selection is off, when the set flags yield no ids, or when any of its
		 * plugs has a connectorType_id in the list. For example, with only isSelectType2 set, one
		 * plug whose id is among HereConnector's ids for filter_plug_type_2 is enough.
		 */
		public boolean isMatch(EVPlug[] plugs){
			boolean ret = false;
			
			if(this.isVisiblePlugSelectPreference){
				// フィルター設定から対象プラグID一覧を作成する
				ArrayList<String> plugFilterList = this.getFilterConnectorTypeIDList();
				
				// フィルター設定の対象プラグがない場合はTrueとする
				if(plugFilterList.size()>0){
					// プラグ一覧のいずれかが、フィルター設定と一致する場合はTrue
					for(EVPlug plug : plugs){
						// The match is exact string equality through ArrayList.contains, so ids
						// must be spelled the same as HereConnector's.
						if(plugFilterList.contains(plug.connectorType_id)){
							return true;
						}
					}
				
					// 一致しない場合はFalse
					return false;
				}
			}

			ret = true;
			return ret;
		}
		
				
		/**
		 * Joins the id lists of the set flags in a fixed order with addAll. An id returned for two
		 * keys appears twice, which contains() tolerates.
		 */
		private ArrayList<String> getFilterConnectorTypeIDList(){
			ArrayList<String> ids = new ArrayList<String>();
			
			if(this.isSelectCombo){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_combo"));
			}
			if(this.isSelectChademo){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_chademo"));
			}
			if(this.isSelectType2){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_2"));
			}
			if(this.isSelectType1){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_1"));
			}
			if(this.isSelectTeslaSC){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_tesla_sc"));
			}
			if(this.isSelectTeslaWC){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_tesla_wc"));
			}
			if(this.isSelectType3c){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_3c"));
			}

			if(this.isSelectTypeE){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_e"));
			}
			if(this.isSelectTypeF){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_f"));
			}
			if(this.isSelectTypeG){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_g"));
			}
			if(this.isSelectTypeL){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_l"));
			}
			if(this.isSelectTypeJ){
				ids.addAll(HereConnector.getFilterConnectorTypeIDList("filter_plug_type_j"));
			}
			
			return ids;
		}
	}

	/**
	 * Adds two flags to the base "only" filters. onlyQuickCharger is inherited from
	 * OnlyPreferenceBase and is also tested in isMatch here.
	 */
	public static class OnlyPreference extends OnlyPreferenceBase {
		public boolean only24hSpot=false;
		public boolean onlyMitsubishiChargable=false;
		
		/**
		 * After the base reset, both added flags take their per-key defaults rather than false.
		 */
		@Override
		public void reset(){
			super.reset();
			
			this.only24hSpot = EVServiceBase.getInstance().getBooleanDefault("filter_key_only_24h_spot");
			this.onlyMitsubishiChargable = EVServiceBase.getInstance().getBooleanDefault("filter_key_only_mitsubishi_chargeable");
		}
		
		/**
		 * Any exception from the base load or from these two reads is printed and swallowed.
		 * Fields already read keep their new values and the rest keep their old ones.
		 */
		@Override
		public void load(SharedPreferences settings) {
			try{
				super.load(settings);

				this.only24hSpot = EVServiceBase.getInstance().getBoolean(settings, "filter_key_only_24h_spot");
				this.onlyMitsubishiChargable = EVServiceBase.getInstance().getBoolean(settings, "filter_key_only_mitsubishi_chargeable");
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Writes the base keys, then the two added keys; committing is left to the caller, as
		 * PreferenceValues.save does with apply().
		 */
		@Override
		public void save(SharedPreferences.Editor editor) {
			super.save(editor);
			
			EVServiceBase.getInstance().putBoolean(editor, "filter_key_only_24h_spot", this.only24hSpot);
			EVServiceBase.getInstance().putBoolean(editor, "filter_key_only_mitsubishi_chargeable", this.onlyMitsubishiChargable);
		}
		
		/**
		 * Default only when the base is default and both added flags equal their per-key defaults.
		 */
		@Override
		public boolean isDefaultValue() {
			boolean ret = super.isDefaultValue() && this.only24hSpot == EVServiceBase.getInstance().getBooleanDefault("filter_key_only_24h_spot");
			ret = ret && this.onlyMitsubishiChargable == EVServiceBase.getInstance().getBooleanDefault("filter_key_only_mitsubishi_chargeable");
			return ret; 
		}
		
		/**
		 * The filter counts as set if the base says so or either added flag is true.
		 */
		@Override
		public boolean isFilteredValue(){
			boolean ret = super.isFilteredValue();
			
			ret = ret || this.only24hSpot;
			ret = ret || this.onlyMitsubishiChargable;

			return ret;
		}
		
		/**
		 * Each active flag must agree with a field of point.eurommcpinsetter: plughigh equals "h",
		 * plug24hour equals "24", mmc equals "mmc". Once a check fails, result stays false and
		 * later checks are skipped. With no flags set, every point passes.
		 */
		@Override
		public boolean isMatch(EVPoint point) {
			boolean result = true;
			
			if(this.onlyQuickCharger && result){
				result = point.eurommcpinsetter.plughigh.equals("h");
			}
			if(this.only24hSpot && result){
				result = point.eurommcpinsetter.plug24hour.equals("24");
			}

			if(this.onlyMitsubishiChargable && result){
				result = point.eurommcpinsetter.mmc.equals("mmc");
			}
			return result;
		}
	}
	
	/**
	 * Singleton filter state. registerMyCar 0 means no car is chosen; any other value is passed to
	 * EVCar.getConnectorTypeIdListFromCar.
	 */
	public static class PreferenceValues extends EVFilterBase.PreferenceValuesBase {
		public int registerMyCar;
		public PlugSelectPreference plugSelect;
		
		public PreferenceValues(){
			super();
			// Replaces the base's "only" object so that the field holds an OnlyPreference, with
			// the two added flags and its overrides.
			this.only = new OnlyPreference();
			this.registerMyCar = 0;
			this.plugSelect = new PlugSelectPreference();
		}

		/**
		 * Must run before getInstance(), which casts whatever instance the base holds to
		 * PreferenceValues.
		 */
		public static void boot() {
			EVFilterBase.PreferenceValuesBase.boot(new PreferenceValues());
		}
		
		public static PreferenceValues getInstance() {
			return (PreferenceValues)EVFilterBase.PreferenceValuesBase.getInstance();
		}
		
		/**
		 * The base is reset first, then the car id returns to 0 and all plug fields to false.
		 */
		@Override
		public void reset() {
			super.reset();
			this.registerMyCar = 0;
			this.plugSelect.reset();
		}
		
		@Override
		public void load(SharedPreferences settings) {
			super.load(settings);
			// Stored as an int under filter_key_car; a missing key gives 0, the same value reset
			// uses.
			this.registerMyCar = settings.getInt("filter_key_car", 0);
			this.plugSelect.load(settings);
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			super.save(editor);
			
			editor.putInt("filter_key_car", this.registerMyCar);
			this.plugSelect.save(editor);
			
			// apply() runs after the base, car and plug writes so that one call commits them all;
			// Android writes the change to disk asynchronously.
			editor.apply();
		}
		
		@Override
		public boolean isDefaultValue() {
			// Default requires the base to be default, no car and the twelve plug flags at their
			// defaults.
			return super.isDefaultValue()
					&& this.registerMyCar == 0
					&& this.plugSelect.isDefaultValue();
		}
		
		/**
		 * フィルタ設定されているか判定する
		 * @return フィルタ設定したらtrue、デフォルト値か無指定の場合はfalseを返す
		 */
		@Override
		public boolean isFilteredValueCore() {
			// A chosen car by itself marks the filter as set, and so does an active plug
			// selection.
			boolean ret = super.isFilteredValueCore();
			
			ret = ret || this.registerMyCar != 0;
			
			ret = ret || this.plugSelect.isFilterdValue();

			return ret;
		}
		
		@Override
		public boolean isMatchCore(EVPoint point) {
			// Each later test is ANDed in, so a spot must pass the base test, the car test and the
			// plug test.
			boolean result = super.isMatchCore(point);

			// With no car, every point passes this test. Otherwise the point needs at least one
			// plug whose connectorType_id is in the car's list; one match among three plugs is
			// enough.
			result = result && (this.registerMyCar == 0
								|| this.hasMatchPlugTypes(point.Plugs, EVCar.getConnectorTypeIdListFromCar(this.registerMyCar)));

			result = result && this.plugSelect.isMatch(point.Plugs);
			
			return result;
		}
		
		/**
		 * Nested scan that returns on the first equal pair; empty plugs or empty plugTypes give
		 * false.
		 */
		public boolean hasMatchPlugTypes(EVPlug[] plugs, ArrayList<String> plugTypes){
			boolean result = false;
			for(EVPlug plug : plugs){
				for(String plugType : plugTypes){
					if(plug.connectorType_id.equals(plugType)){
						return true;
					}
				}
			}
			return result;
		}

		/**
		 * カスタムディメンション設定
		 */
		public static void setCustomDimensionDefault(SharedPreferences sharedPreferences) {
			// 未登録のフィルタキーはアナリティクスのカスタムディメンションに未設定をセット
			if (!sharedPreferences.contains("filter_key_car")) {
				// Only keys that are absent count; a key stored as false or 0 leaves its dimension
				// alone. Each key has its own dimension index, and all of them get the same label.
				EVTracker.setCustomDimension(1, "\u672a\u8a2d\u5b9a");
			}
			if (!sharedPreferences.contains("filter_key_only_quick_charger")) {
				EVTracker.setCustomDimension(2, "\u672a\u8a2d\u5b9a");
			}
			if (!sharedPreferences.contains("filter_key_only_mitsubishi_chargeable")) {
				EVTracker.setCustomDimension(12, "\u672a\u8a2d\u5b9a");
			}
			if (!sharedPreferences.contains("filter_key_only_24h_spot")) {
				EVTracker.setCustomDimension(10, "\u672a\u8a2d\u5b9a");
			}
			if (!sharedPreferences.contains("filter_key_power")) {
				EVTracker.setCustomDimension(8, "\u672a\u8a2d\u5b9a");
			}
		}

	}
}
