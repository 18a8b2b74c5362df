/*
 * Filter settings for charging points: a singleton PreferenceValuesBase holds a master switch, a
 * set of "only" flags and a quick-charger power level, loads and saves them through the service's
 * SharedPreferences, and tests each EVPoint against them. Matching runs in two stages, first the
 * OnlyPreferenceBase flags and then the power check, which uses QuickChargerPower to rank each
 * plug's kilowatts and keep plugs at or above the chosen minimum rank. boot must run before
 * getInstance returns anything but null.
 */
package jp.evvitor.evsmart.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EVFilterBase
{
    public enum ToggleCategory {
        preference,
        dealers,
        master,
        selectPlugs,
    }

    /**
     * Describes one on/off filter option; the shorter constructor sets summaryOn to an empty
     * string, not null.
     */
    public static class PreferenceToggle {
        public PreferenceToggle(String key, String label, boolean defaultState, ToggleCategory category) {
            this.key = key;
            this.label = label;
            this.defaultState = defaultState;
            this.category = category;
            this.summaryOn = "";
        }
        public PreferenceToggle(String key, String label, boolean defaultState, ToggleCategory category, String summaryOn) {
            this.key = key;
            this.label = label;
            this.defaultState = defaultState;
            this.category = category;
            this.summaryOn = summaryOn;
        }

        public String key;
        public String label;
        public boolean defaultState;
        public ToggleCategory category;
        public String summaryOn;
    }


    public static class PreferenceValuesBase {
        protected static PreferenceValuesBase instance = null;
        public boolean masterSwitch;
        /**
         * Never assigned in this class, so it must be set before boot, reset, load, save or any
         * match call, each of which dereferences it.
         */
        public OnlyPreferenceBase only;
        /**
         * Stored PowerFilter code; 0 means no power filtering.
         */
        public int quickChargerPowerFilter;

        /**
         * Replaces the singleton and loads it at once, so EVServiceBase must already have an
         * instance with shared preferences.
         */
        public static void boot(PreferenceValuesBase val) {
            instance = val;
            instance.load(EVServiceBase.getInstance().getSharedPreferences());
        }

        public static PreferenceValuesBase getInstance() {
            return instance;
        }

        /**
         * Writes the booted singleton's values whatever object this is called on, then applies the
         * editor, which commits asynchronously; does nothing before boot.
         */
        public void save() {
            if (instance != null) {
                SharedPreferences.Editor editor = EVServiceBase.getInstance().getSharedPreferences().edit();
                instance.save(editor);
                editor.apply();
            }
        }

        public void reset() {
            masterSwitch = EVServiceBase.getInstance().getBooleanDefault("filter_key_master");
            only.reset();
            quickChargerPowerFilter = 0;
        }

        public void load(SharedPreferences p) {
            masterSwitch = EVServiceBase.getInstance().getBoolean(p, "filter_key_master");
            only.load(p);
            quickChargerPowerFilter = p.getInt("filter_key_power", 0);
        }

        public void save(SharedPreferences.Editor editor) {
            only.save(editor);
            editor.putInt("filter_key_power", quickChargerPowerFilter);
        }

        public boolean isDefaultValue() {
            return ( masterSwitch == EVServiceBase.getInstance().getBooleanDefault("filter_key_master")
                    && only.isDefaultValue()
                    && quickChargerPowerFilter==0);
        }

        /**
         * With the master switch off this is false whatever the other settings are, which in turn
         * makes isMatch accept every point.
         */
        final public boolean isFilteredValue() {
            if (masterSwitch) {
                return isFilteredValueCore();
            }
            return false;
        }

        public boolean isFilteredValueCore() {
            return (only.isFilteredValue() || quickChargerPowerFilter != 0);
        }

        /**
         * When filtering is active a point must pass both the only-flags and the power check; a
         * point without a quick charger, with onlyQuickCharger set, fails before the power level
         * is looked at.
         */
        final public boolean isMatch(EVPoint point) {
            if (isFilteredValue()) {
                if (only.isMatch(point)) {
                    if (isMatchCore(point))
                        return true;
                    else
                        return false;
                } else {
                    return false;
                }
            } else
                return true;
        }

        public boolean isMatchCore(EVPoint point) {
            // A nonzero power level is skipped when quick-charger-only is off and the point has a
            // normal charger, so such points pass regardless of plug power.
            if (quickChargerPowerFilter == 0 || (!only.onlyQuickCharger && point.hasNormalChager()))
                return true;
            else {
                // Every plug of the point is ranked, not only quick ones. With level 2 the minimum
                // rank is uppermiddle (3): a 50 kW plug ranks high (4) and passes, a 30 kW plug
                // ranks midium (2) and fails. An unmapped level such as 9 falls back to
                // all_visible and rank unknown (0), so any point with at least one plug passes.
                List<EVPlug> filtPlugs = QuickChargerPower.filter(Arrays.asList(point.Plugs), QuickChargerPower.PowerFilter.get(quickChargerPowerFilter).toMinPowerRank());

                if (filtPlugs.size() > 0)
                    return true;
                else
                    return false;
            }
        }
    }

    /**
     * Three flags that must all hold; reset, load and save use the same three preference keys
     * through EVServiceBase.
     */
    public static abstract class OnlyPreferenceBase {
        public boolean onlyOnExpressway;
        public boolean onlyQuickCharger;
        public boolean only24hSpot;

        public OnlyPreferenceBase() {
        }

        public void reset() {
            onlyOnExpressway = EVServiceBase.getInstance().getBooleanDefault("filter_key_only_expressway");
            onlyQuickCharger = EVServiceBase.getInstance().getBooleanDefault("filter_key_only_quick_charger");
            only24hSpot = EVServiceBase.getInstance().getBooleanDefault("filter_key_only_24h_spot");
        }

        public void load(SharedPreferences p) {
            onlyOnExpressway = EVServiceBase.getInstance().getBoolean(p, "filter_key_only_expressway");
            onlyQuickCharger = EVServiceBase.getInstance().getBoolean(p, "filter_key_only_quick_charger");
            only24hSpot = EVServiceBase.getInstance().getBoolean(p, "filter_key_only_24h_spot");
        }

        public void save(SharedPreferences.Editor editor) {
            EVServiceBase.getInstance().putBoolean(editor, "filter_key_only_expressway", onlyOnExpressway);
            EVServiceBase.getInstance().putBoolean(editor, "filter_key_only_quick_charger", onlyQuickCharger);
            EVServiceBase.getInstance().putBoolean(editor, "filter_key_only_24h_spot", only24hSpot);
        }

        public boolean isDefaultValue() {
            return (onlyOnExpressway == EVServiceBase.getInstance().getBooleanDefault("filter_key_only_expressway")
                    && onlyQuickCharger==EVServiceBase.getInstance().getBooleanDefault("filter_key_only_quick_charger")
                    && only24hSpot==EVServiceBase.getInstance().getBooleanDefault("filter_key_only_24h_spot"));
        }

        /**
         * True when any flag is set; PreferenceValuesBase uses it to decide whether filtering is
         * active at all.
         */
        public boolean isFilteredValue() {
            return (onlyOnExpressway || onlyQuickCharger || only24hSpot);
        }

        /**
         * Each enabled flag is an extra requirement, and the first one that fails returns false;
         * with no flags set every point passes.
         */
        public boolean isMatch(EVPoint point) {
            if (onlyOnExpressway && EVSpotType.HighwaySAPA != point.SpotType)
                return false;
            if (onlyQuickCharger && !point.hasQuickChager())
                return false;
            if (only24hSpot && !point.IsAvailable24hEveryday)
                return false;
            return true;
        }
    }

    public static class QuickChargerPower
    {
        public enum PowerFilter {
            all_visible(0),
            only_higher_than_midium_visible(1),
            only_higher_than_uppermiddle_visible(2),
            only_high_power_visible(3);

            int value;
            PowerFilter(int value){
                this.value=value;
            }

            public int getValue() {
                return value;
            }

            /**
             * Unknown codes fall back to all_visible, which disables the power filter.
             */
            public static PowerFilter get(int value) {
                for (PowerFilter filt : PowerFilter.values()) {
                    if (value == filt.getValue())
                        return filt;
                }
                return PowerFilter.all_visible;
            }

            /**
             * The default label shares the all_visible branch, so every constant is covered; rank
             * unknown (0) excludes no plug in filter.
             */
            public PowerRank toMinPowerRank() {
                switch (this) {
                    case only_higher_than_midium_visible:
                        return PowerRank.midium;
                    case only_higher_than_uppermiddle_visible:
                        return PowerRank.uppermiddle;
                    case only_high_power_visible:
                        return PowerRank.high;
                    default:
                    case all_visible:
                        return PowerRank.unknown;
                }
            }
        }

        public enum PowerRank
        {
            unknown(0),
            low(1),
            midium(2),
            uppermiddle(3),
            high(4);

            int value;
            PowerRank(int value){
                this.value=value;
            }

            public int getValue() {
                return value;
            }

            public static PowerRank get(int value) {
                for (PowerRank flt : PowerRank.values()) {
                    if (value == flt.getValue())
                        return flt;
                }
                return PowerRank.unknown;
            }
        }

        /**
         * Lower bounds compared against plug KiloWatts in GetPowerRankFromKw; each rank starts at
         * its value inclusive.
         */
        public static final int MIDIUM_POWER_kWh = 20;
        public static final int UPPER_MIDDLE_POWER_kWh = 40;
        public static final int HIGH_POWER_kWh = 44;

        /**
         * Checked from the top threshold down, so the first hit is the highest rank: 44 gives
         * high, 43 uppermiddle, 20 midium, 19 low, and 0 or a negative value unknown.
         */
        public static PowerRank GetPowerRankFromKw(int kiloWatts) {
            if (HIGH_POWER_kWh <= kiloWatts)
                return PowerRank.high;
            if (UPPER_MIDDLE_POWER_kWh <= kiloWatts)
                return PowerRank.uppermiddle;
            if (MIDIUM_POWER_kWh <= kiloWatts)
                return PowerRank.midium;
            if (kiloWatts > 0)
                return PowerRank.low;
            return PowerRank.unknown;
        }

        /**
         * Keeps plugs whose rank value is at least rank's, in source order, in a new list; with
         * rank unknown every plug is kept, even at 0 kW.
         */
        public static List<EVPlug> filter(List<EVPlug> src, PowerRank rank) {
            List<EVPlug> ret = new ArrayList<>();
            for (EVPlug plug : src) {
                if (rank.getValue() <= GetPowerRankFromKw(plug.KiloWatts).getValue())
                {
                    ret.add(plug);
                }
            }
            return ret;
        }
    }
}
