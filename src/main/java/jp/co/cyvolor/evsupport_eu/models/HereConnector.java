/*
 * Holds a fixed table linking connector filter keys to display names and lists of connector type
 * ID strings. The static lookup method scans that table in array order and returns the ID list of
 * the first entry whose key matches.
 */
package jp.co.cyvolor.evsupport_eu.models;

import java.util.ArrayList;
import java.util.List;

public class HereConnector {
    public String name;
    public String filterKey;
    public ArrayList<String> connectorTypeIDList;

    public HereConnector(String name, String filterKey, ArrayList<String> connectorTypeIDList){
        this.name = name;
        this.filterKey = filterKey;
        this.connectorTypeIDList = connectorTypeIDList;
    }

    /**
     * Built once when the class loads. Each list is an anonymous ArrayList subclass filled by an
     * instance initializer. All keys here are distinct, so each key resolves to exactly one entry.
     */
    public static final HereConnector[] getFilterConnectorTypeIDList = {
            new HereConnector("CCS", "filter_plug_combo", new ArrayList<String>() {{
                add("34");
            }}),
            new HereConnector("CHAdeMO", "filter_plug_chademo", new ArrayList<String>() {{
                add("29");
            }}),
            new HereConnector("Type 2", "filter_plug_type_2", new ArrayList<String>() {{
                add("31");
            }}),
            new HereConnector("Type 1", "filter_plug_type_1", new ArrayList<String>() {{
                add("30");
            }}),
            new HereConnector("Tesla Supercharger", "filter_plug_tesla_sc", new ArrayList<String>() {{
                add("43");
            }}),
            new HereConnector("Tesla Wall Connector", "filter_plug_tesla_wc", new ArrayList<String>() {{
                // One key can stand for several IDs: "filter_plug_tesla_wc" yields the three
                // strings "26", "27" and "28".
                add("26");
                add("27");
                add("28");
            }}),
            new HereConnector("Type 3c", "filter_plug_type_3c", new ArrayList<String>() {{
                add("32");
            }}),
            new HereConnector("Type E", "filter_plug_type_e", new ArrayList<String>() {{
                add("8");
            }}),
            new HereConnector("Type F", "filter_plug_type_f", new ArrayList<String>() {{
                add("9");
                add("10");
            }}),
            new HereConnector("Type G", "filter_plug_type_g", new ArrayList<String>() {{
                add("11");
            }}),
            new HereConnector("Type L", "filter_plug_type_l", new ArrayList<String>() {{
                add("22");
            }}),
            new HereConnector("Type J", "filter_plug_type_j", new ArrayList<String>() {{
                add("42");
            }})
    };

    /**
     * The key comparison uses equals, so it is case-sensitive. The stored list itself is returned,
     * not a copy, so a caller that edits it changes the shared table.
     */
    public static List<String> getFilterConnectorTypeIDList(String filterKey){
        for (HereConnector filter : getFilterConnectorTypeIDList) {
            if (filter.filterKey.equals(filterKey)) {
                return filter.connectorTypeIDList;
            }
        }
        // Reached for any unknown key and for a null key, because equals(null) is false; callers
        // must handle null.
        return null;
    }

}
