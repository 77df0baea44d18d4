/*
 * Checked exception that carries only a message and has no cause constructor.
 */
package com.quaratra.dbcruiser;

class CruiserException extends Exception {

    CruiserException(String msg) {
        super(msg);
    }
}
