package com.quaratra.dbcruiser;

import java.util.Comparator;

/**
 * Orders driver items by product, then by driver class.
 */
class DriverComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        DriverItem d1 = (DriverItem)o1;
        DriverItem d2 = (DriverItem)o2;
        int result = d1.getProduct().compareTo(d2.getProduct());
        return result != 0 ? result : d1.getId().compareTo(d2.getId());
    }
}
