/*
 * Holds one query of a DbSession together with the statement and result set that run it; prepare()
 * must come before populate(). The statement is scroll-insensitive and updatable, so the result
 * set can jump to its last row and rows can be changed in place.
 */
package com.quaratra.dbcruiser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;

/**
 * A query of a DbSession run on a scrollable, updatable statement.
 */
class RowSet {

    private DbSession dbSession;
    private String query;
    private Statement statement = null;
    private ResultSet resultSet = null;
    private int rowCount;

    RowSet(DbSession dbSession, String query) {
        this.dbSession = dbSession;
        this.query = query;
    }

    /**
     * The previous statement is closed first, so preparing again on each request leaves no
     * statements open.
     */
    void prepare() throws ServletException {
        ResourceCloser.close(statement);
        try {
            statement = dbSession.getConnection().createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        } catch (SQLException e) {
            throw new ServletException(e);
        }
    }

    void populate() throws ServletException {
        try {
            resultSet = statement.executeQuery(query);
            // Counts rows by moving to the last row and reading its number, so 2 rows give 2 and
            // an empty result gives 0; beforeFirst then rewinds, so the caller's first next()
            // lands on row one.
            rowCount = resultSet.last() ? resultSet.getRow() : 0;
            resultSet.beforeFirst();
        } catch (SQLException e) {
            throw new ServletException(e);
        }
    }

    ResultSet getResultSet() { return resultSet; }

    int getRowCount() { return rowCount; }

    void setRowCount(int rowCount) { this.rowCount = rowCount; }

    /** The row before the first one shown: the view shows from the first row. */
    int getBaseRow() { return 0; }

    Statement getResource() { return statement; }
}
