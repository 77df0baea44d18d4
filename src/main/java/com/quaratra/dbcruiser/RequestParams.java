package com.quaratra.dbcruiser;

import java.util.HashMap;

/**
 * The fields of an upload that are not files, by name.
 */
class RequestParams extends HashMap {

    String getParameter(String name) {
        return (String)get(name);
    }
}
