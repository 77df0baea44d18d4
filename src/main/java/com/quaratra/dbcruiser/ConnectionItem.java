package com.quaratra.dbcruiser;

/**
 * A connection named in the settings file.
 */
class ConnectionItem extends ConnectionData {

    /** Flow guard of the import servlet; never set. */
    static boolean flowFlag;

    String getId() {
        return getName();
    }
}
