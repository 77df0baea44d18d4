/*
 * Orders ConnectionItem objects by the string order of their ids, which are their names.
 */
package com.quaratra.dbcruiser;

import java.util.Comparator;

/**
 * Orders connection items by id.
 */
class ConnectionComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((ConnectionItem)o1).getId().compareTo(((ConnectionItem)o2).getId());
    }
}
