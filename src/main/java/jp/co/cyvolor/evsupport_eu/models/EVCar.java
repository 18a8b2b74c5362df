package jp.co.cyvolor.evsupport_eu.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Cars offered by the car select screen. A car is stored in the filter as one int: the two-digit
 * id followed by the four-digit generation (purchase year), e.g. 30 and "2019" give 302019.
 * Connector ids are HERE connector type ids, as in HereConnector (29 CHAdeMO, 30 Type 1, 31 Type 2).
 */
public class EVCar {
    public int id;
    public String model;
    /** Generation to connector type ids, oldest first; the car select list shows the keys in this order. */
    public LinkedHashMap<String, ArrayList<String>> generationConnectorTypeList;
    /** The chosen generation; in the catalogue, the newest one. */
    public String selectGeneration;

    public static final EVCar[] list = {
            new EVCar(30, "OUTLANDER PHEV", new String[][] {
                    {"2013", "29", "30"},
                    {"2016", "29", "30"},
                    {"2019", "29", "31"} }
            ),
            new EVCar(31, "i-MiEV", new String[][] {
                    {"2010", "29", "30"},
                    {"2012", "29", "30"},
                    {"2016", "29", "31"} }
            ),
    };

    /**
     * Each row is a generation followed by its connector type ids.
     */
    public EVCar(int id, String model, String[][] generations) {
        this.id = id;
        this.model = model;
        this.generationConnectorTypeList = new LinkedHashMap<>();
        for (String[] row : generations) {
            this.generationConnectorTypeList.put(row[0], new ArrayList<>(Arrays.asList(row).subList(1, row.length)));
            this.selectGeneration = row[0];
        }
    }

    private EVCar(EVCar car, String generation) {
        this.id = car.id;
        this.model = car.model;
        this.generationConnectorTypeList = car.generationConnectorTypeList;
        this.selectGeneration = generation;
    }

    public String getModelName() {
        return model;
    }

    public String getModelValue() {
        return selectGeneration;
    }

    /**
     * Returns null for an id that is not listed.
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
     * A copy of the car with selectGeneration set to generation; null for an id that is not listed.
     */
    public static EVCar getEVCarFromIndexAndGeneration(int id, String generation) {
        EVCar car = getEVCarFromIndex(id);
        return car == null ? null : new EVCar(car, generation);
    }

    /**
     * Returns null when the car or the generation is not listed.
     */
    public static ArrayList<String> getConnectorTypeIdListFromCar(int id, String generation) {
        EVCar car = getEVCarFromIndex(id);
        return car == null ? null : car.generationConnectorTypeList.get(generation);
    }

    /**
     * Takes the stored six-digit value (id and generation). Returns an empty list, never null,
     * when the value names no listed car and generation.
     */
    public static ArrayList<String> getConnectorTypeIdListFromCar(int registerMyCar) {
        ArrayList<String> ret = null;
        if (registerMyCar >= 100000 && registerMyCar < 1000000) {
            String value = Integer.toString(registerMyCar);
            ret = getConnectorTypeIdListFromCar(Integer.parseInt(value.substring(0, 2)), value.substring(2));
        }
        return ret == null ? new ArrayList<String>() : new ArrayList<>(ret);
    }
}
