/*
 * Reads dbcruiser.properties from the classpath once, inside a lazily created singleton, and sorts
 * each key into a DriverRegistry. Keys starting with "driver." become DriverItems. Keys starting
 * with "connection." each set one field of a ConnectionItem, grouped by connection name. Every
 * other key becomes a setting. The drivers are handed over as one list after the scan, and the
 * connections are added one by one.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Loads the drivers, connections and settings of dbcruiser.properties into a DriverRegistry.
 */
class ServerConfig {

    private static final String DRIVER = "driver.";
    private static final String CONNECTION = "connection.";

    private static ServerConfig instance = null;

    private Logger logger = Logger.getLogger(ServerConfig.class);
    private DriverRegistry registry = new DriverRegistry();

    static synchronized ServerConfig getInstance() {
        if (instance == null) instance = new ServerConfig();
        return instance;
    }

    private ServerConfig() {
        Properties properties = new Properties();
        InputStream in = ServerConfig.class.getClassLoader().getResourceAsStream("dbcruiser.properties");
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        ArrayList drivers = new ArrayList();
        HashMap connections = new HashMap();
        for (Iterator i = properties.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            String value = properties.getProperty(key);
            if (key.startsWith(DRIVER)) {
                drivers.add(new DriverItem(key.substring(DRIVER.length()), value));
            } else if (key.startsWith(CONNECTION)) {
                // For "connection.test.url" the name is "test" and the field is "url"; inner dots
                // stay in the name, so "connection.a.b.url" gives name "a.b".
                String name = StringUtils.substringBeforeLast(key.substring(CONNECTION.length()), ".");
                // All keys of one connection share one item, which is created by the first of
                // them.
                ConnectionItem item = (ConnectionItem)connections.get(name);
                if (item == null) {
                    item = new ConnectionItem();
                    item.setName(name);
                    connections.put(name, item);
                }
                setField(item, StringUtils.substringAfterLast(key, "."), value);
            } else {
                registry.putSetting(key, value);
            }
        }
        registry.setDrivers(drivers);
        for (Iterator i = connections.values().iterator(); i.hasNext();) {
            registry.addConnection((ConnectionItem)i.next());
        }
    }

    private void setField(ConnectionItem item, String field, String value) {
        // Any field name other than these five is ignored without a message.
        if (field.equals("driver")) item.setDriver(value);
        else if (field.equals("url")) item.setUrl(value);
        else if (field.equals("user")) item.setUser(value);
        else if (field.equals("password")) item.setPassword(value);
        else if (field.equals("schema")) item.setSchema(value);
    }

    DriverRegistry getRegistry() { return registry; }
}
