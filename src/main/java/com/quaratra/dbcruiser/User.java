package com.quaratra.dbcruiser;

/**
 * A user kept by the UserRegistry, whose connection can be killed.
 */
interface User {

    void killConnection();
}
