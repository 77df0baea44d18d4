package com.quaratra.dbcruiser;

/**
 * Reads the settings that the ServerConfig loaded.
 */
class Settings {

    static String get(String label) {
        return ServerConfig.getInstance().getRegistry().getSetting(label);
    }
}
