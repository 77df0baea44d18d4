package com.quaratra.dbcruiser;

/**
 * A JDBC driver class and the product it serves.
 */
class DriverItem {

    private String id;
    private String product;

    DriverItem(String id, String product) {
        this.id = id;
        this.product = product;
    }

    String getId() { return id; }

    String getProduct() { return product; }
}
