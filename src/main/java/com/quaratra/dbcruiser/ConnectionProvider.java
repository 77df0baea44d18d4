/*
 * Opens the JDBC connection of one connection item on first use, loading the driver class the item
 * names, and keeps it for later calls; close() drops it so the next call opens a new one.
 */
package com.quaratra.dbcruiser;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

/**
 * Opens the JDBC connection of a connection item and hands it out.
 */
class ConnectionProvider {

    private Logger logger = Logger.getLogger(ConnectionProvider.class);
    private ConnectionItem item;
    private Connection connection = null;

    ConnectionProvider(ConnectionItem item) {
        this.item = item;
    }

    Connection getConnection() {
        try {
            // A closed connection is replaced too, so one closed elsewhere gets reopened here.
            if (connection == null || connection.isClosed()) {
                Class.forName(item.getDriver());
                connection = DriverManager.getConnection(item.getUrl(), item.getUser(), item.getPassword());
            }
            return connection;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }

    void close() {
        ResourceCloser.close(connection);
        connection = null;
    }
}
