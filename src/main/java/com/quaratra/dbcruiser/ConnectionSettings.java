/*
 * Contract for a named setting: subclasses expose a label and its value.
 */
package com.quaratra.dbcruiser;

abstract class ConnectionSettings {

    public abstract String getLabel();
    public abstract String getValue();
}
