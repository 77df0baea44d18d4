/*
 * Plain mutable holder for one database connection's driver, URL, schema, user, password and name;
 * every field starts null and the setters store whatever they are given without checks.
 */
package com.quaratra.dbcruiser;

/**
 * Package-private, so only classes in the same package can create or read it.
 */
class ConnectionData {
    private String driver;
    private String url;
    private String schema;
    private String user;
    private String password;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
