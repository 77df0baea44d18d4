/*
 * Checked exception offering the three Exception constructor forms: a message, a message with a
 * cause, and a cause alone.
 */
package com.quaratra.dbcruiser;

class ConnectionException extends Exception {

    ConnectionException(String msg) {
        super(msg);
    }

    ConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    ConnectionException(Throwable cause) {
        super(cause);
    }
}
