/*
 * Closes a ResultSet, Statement or Connection passed as a plain Object; any other object, null
 * included, is ignored. An SQLException from close is logged, not thrown, so callers can close
 * resources during cleanup without a try block.
 */
package com.quaratra.dbcruiser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Closes JDBC resources, logging what fails.
 */
class ResourceCloser {

    private static Logger logger = Logger.getLogger(ResourceCloser.class);

    static void close(Object resource) {
        try {
            if (resource instanceof ResultSet) {
                ((ResultSet)resource).close();
            } else if (resource instanceof Statement) {
                ((Statement)resource).close();
            } else if (resource instanceof Connection) {
                ((Connection)resource).close();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
