/*
 * Keeps settings by label, a list of driver items and a list of connections, all in raw
 * collections owned by one instance. Drivers and connections are found by id with a linear scan,
 * and product names are collected from the drivers without repeats, in first-seen order.
 * setDrivers and addConnection sort their lists with the comparators held in fields, while
 * addDriver and addConnectionMap append without sorting, so list order depends on which calls were
 * made.
 */
package com.quaratra.dbcruiser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Holds the settings, driver items and connection items.
 */
class DriverRegistry {

    /**
     * The logger name comes from the static string, which is already decoded because the static
     * block runs before any instance is built.
     */
    private Logger logger = Logger.getLogger(lookupStrings);
    /**
     * Maps a label to its value: putting an existing label replaces the old value, and getSetting
     * returns null for an unknown label.
     */
    private HashMap settings = new HashMap();
    private ArrayList drivers = new ArrayList();
    private ArrayList connections = new ArrayList();
    private ConnectionComparator connectionOrder = new ConnectionComparator();
    private DriverComparator driverOrder = new DriverComparator();

// Settings ---------------------------------------------------------------

    void putSetting(String label, String value) {
        settings.put(label, value);
    }

    String getSetting(String label) {
        return (String)settings.get(label);
    }

// Drivers -----------------------------------------------------------------

    void addDriver(DriverItem driverItem) {
        drivers.add(driverItem);
    }

    ArrayList getDrivers() { return drivers; }

    /**
     * The registry keeps the caller's list object itself and sorts it in place, so the caller sees
     * the new order too.
     */
    void setDrivers(ArrayList list) {
        drivers = list;
        Collections.sort(drivers, driverOrder);
    }

    DriverItem findDriver(String driverName) {
        DriverItem result = null;
        for (int i = 0; i < drivers.size(); i++) {
            result = (DriverItem)drivers.get(i);
            // driverName must be non-null, or equals throws; an item with a null id simply fails
            // to match.
            if (driverName.equals(result.getId())) return result;
        }
        // Returns null when no driver has the id, which includes an empty list.
        return null;
    }

// Connections -------------------------------------------------------------

    void addConnectionMap(HashMap connectionMap) {
        // Appends without re-sorting, unlike addConnection.
        connections.add(connectionMap);
    }

    void addConnection(ConnectionItem connection) {
        connections.add(connection);
        // Re-sorts the whole list on every add, so the list is in connectionOrder after each call.
        Collections.sort(connections, connectionOrder);
    }

    ArrayList getConnections() { return connections; }

    ConnectionItem findConnection(String connectionId) {
        return findConnectionById(connectionId);
    }

    private ConnectionItem findConnectionById(String connectionId) {
        ConnectionItem result = null;
        for (int i = 0; i < connections.size(); i++) {
            result = (ConnectionItem)connections.get(i);
            if (connectionId.equals(result.getId())) return result;
        }
        return result;
    }


// Products ----------------------------------------------------------------

    ArrayList getProductNames() {
        return collectProducts();
    }

    private ArrayList collectProducts() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < drivers.size(); i++) {
            DriverItem item = (DriverItem)drivers.get(i);
            String product = item.getProduct();
            // contains compares with equals, so each product appears once, in the order of the
            // first driver naming it; for example, drivers with products A, B, A give [A, B].
            if (!list.contains(product)) {
                list.add(product);
            }
        }
        return list;
    }

    // Decoded at class load: XOR with a repeating five-value key.
    private static final String lookupStrings;
    static {
        // Each char is XORed with the key picked by index mod 5; for example, index 3 takes 119,
        // and index 5 wraps back to 45.
        char[] chars = "".toCharArray();
        for (int i = 0, l = chars.length; i < l; ++i) {
            switch (i % 5) {
                case 0: chars[i] ^= 45;
                    break;
                case 1: chars[i] ^= 103;
                    break;
                case 2: chars[i] ^= 6;
                    break;
                case 3: chars[i] ^= 119;
                    break;
                default: chars[i] ^= 22;
            }
        }
        // The interned result becomes the logger name for every instance.
        lookupStrings = new String(chars).intern();
    }
}
