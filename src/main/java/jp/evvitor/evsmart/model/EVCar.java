/*
 * Fixed in-memory catalogue of vehicle models, each with a numeric id, maker, model name, the plug
 * types it accepts and the region codes it is offered in. Callers look up a model by id, either
 * for the whole record or just its plug array, or collect all models for a region code. Every
 * lookup is a linear scan of the static array, so the first entry with a matching id wins and
 * region results keep the array's order.
 */
package jp.evvitor.evsmart.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EVCar {
    /**
     * Lookup key for getEVCarFromIndex and getPlugTypeListFromCar; it is not the position in list.
     */
    public int id;
    public String maker;
    public String model;
    /**
     * getPlugTypeListFromCar hands out this same array, so writing to the returned array changes
     * the catalogue entry for every caller.
     */
    public EVPlugType[] plugTypes;
    /**
     * Backed by Arrays.asList, so it is fixed-size: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public List<String> regions;

    /**
     * Thirty entries in display order, not id order; ids are unique and run from 1 to 35 with 6,
     * 7, 10, 15 and 16 absent. Each entry uses the four-argument constructor, so every entry's
     * region list is just "ja".
     */
    public static final EVCar[] list = {
            new EVCar(1, "三菱", "i-MiEV", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(2, "三菱", "MINICAB-MiEV", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(3, "三菱", "アウトランダーPHEV", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(4, "日産", "リーフ", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(19, "日産", "e-NV200", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(5, "トヨタ", "プリウスPHV", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(29, "トヨタ", "プリウスPHV(2017\u301c)", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(8, "BMW", "i3", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772,
                    EVPlugType.Chademo }
            ),

            new EVCar(9, "BMW", "i8", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(23, "BMW", "225xe", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(24, "BMW", "330e", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(32, "BMW", "530e", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(33, "BMW", "740e", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(22, "BMW", "X5 xDrive 40e", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(34, "MINI", "Cooper S E Crossover ALL4", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(11, "Porsche", "Panamera S E-Hybrid", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(30, "Porsche", "Panamera 4 E-Hybrid", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772}
            ),
            new EVCar(31, "Porsche", "Panamera Turbo S E-Hybrid", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772}
            ),

            new EVCar(17, "Porsche", "Cayenne S E-Hybrid", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(12, "スマート", "フォーツー ED", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(13, "テスラ", "モデルS", new EVPlugType[] {
                    EVPlugType.J1772,
                    EVPlugType.Chademo,
                    EVPlugType.TeslaSC,
                    EVPlugType.TeslaWC }
            ),

            new EVCar(28, "テスラ", "モデルX", new EVPlugType[] {
                    EVPlugType.J1772,
                    EVPlugType.Chademo,
                    EVPlugType.TeslaSC,
                    EVPlugType.TeslaWC }
            ),

            new EVCar(14, "テスラ", "ロードスター", new EVPlugType[] {
                    EVPlugType.AC100V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(20, "VW", "ゴルフGTE", new EVPlugType[] {
                    EVPlugType.J1772 }
            ),

            new EVCar(27, "VW", "パサートGTE", new EVPlugType[] {
                    EVPlugType.J1772 }
            ),

            new EVCar(18, "メルセデスベンツ", "C350 e", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(35, "メルセデスベンツ", "GLC 350 e 4MATIC Sports", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),

            new EVCar(26, "メルセデスベンツ", "S550 PLUG-IN HYBRID long", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(21, "アウディ", "A3 スポーツバック e-トロン", new EVPlugType[] {
                    EVPlugType.AC100V_JP,
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),
            new EVCar(25, "ボルボ", "XC90 T8 Twin Engine AWDプラグインハイブリッド", new EVPlugType[] {
                    EVPlugType.AC200V_JP,
                    EVPlugType.J1772 }
            ),

    };

    public EVCar(int id, String maker, String model, EVPlugType[] plugTypes) {
        this.id = id;
        this.maker = maker;
        this.model = model;
        this.plugTypes = plugTypes;
        // With this constructor, getEVCarListFromRegion finds the car only for exactly the code
        // "ja".
        this.regions = Arrays.asList("ja");
    }

    public EVCar(int id, String maker, String model, EVPlugType[] plugTypes, String[] regions) {
        this.id = id;
        this.maker = maker;
        this.model = model;
        this.plugTypes = plugTypes;
        // The list is a view of the caller's array, so later writes to that array show up in
        // regions.
        this.regions = Arrays.asList(regions);
    }

    /**
     * Matches on the car id, not the array position: id 19 finds the fifth entry. Returns null
     * when no entry has the id.
     */
    public static EVCar getEVCarFromIndex(int id) {
        for (EVCar car : list) {
            if (id == car.id) {
                return car;
            }
        }
        return null;
    }

    /**
     * Collects cars whose regions contain lc by equals, in catalogue order; with the current
     * entries "ja" returns all thirty, and any other code, including null, returns an empty list
     * rather than null.
     */
    public static List<EVCar> getEVCarListFromRegion(String lc) {
        // A new list is built on each call, so callers may modify it without touching the
        // catalogue.
        List<EVCar> ret = new ArrayList<>();
        for (EVCar car : list) {
            if (car.regions.contains(lc))
                ret.add(car);
        }
        return ret;
    }

    /**
     * Same id scan as getEVCarFromIndex but returns only the plug array, or null for an unknown
     * id; id 9, for example, gives two plug types.
     */
    public static EVPlugType[] getPlugTypeListFromCar(int d) {
        for (EVCar car : list) {
            if (d == car.id)
                return car.plugTypes;
        }
        return null;
    }
}
