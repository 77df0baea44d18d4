/*
 * Tests TableEditServlet.updateColumn on the one row of a fresh H2 table EDITS, read through a
 * scroll-insensitive, updatable result set positioned on that row. Each test updates columns,
 * writes them with updateRow, then reads the table again to see what was stored.
 */
package com.quaratra.dbcruiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of updateColumn on an updatable H2 result set.
 */
public class TableEditServletTest {

    private Connection con;
    private ResultSet rs;
    private TableEditServlet servlet = new TableEditServlet();

    @Before
    public void openRow() throws Exception {
        con = new ConnectionProvider(
                ServerConfig.getInstance().getRegistry().findConnection("test")).getConnection();
        Statement st = con.createStatement();
        st.execute("DROP TABLE IF EXISTS EDITS");
        st.execute("CREATE TABLE EDITS(ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT, BORN DATE, OK BOOLEAN)");
        st.execute("INSERT INTO EDITS VALUES (1, 'old', 5, DATE '2000-01-01', TRUE)");
        rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("SELECT * FROM EDITS");
        // updateColumn needs the cursor on a row, and absolute(1) puts it on the only one.
        rs.absolute(1);
    }

    @After
    public void close() throws Exception {
        con.close();
    }

    private ResultSet stored() throws Exception {
        ResultSet row = con.createStatement().executeQuery("SELECT * FROM EDITS");
        row.next();
        return row;
    }

    @Test
    public void storesTextNumberAndDate() throws Exception {
        // Column numbers are JDBC's, counted from 1: 2 is NAME, 3 is QTY and 4 is BORN; text is
        // expected trimmed, and the date is given in yyyy-MM-dd form.
        servlet.updateColumn(rs, 2, " Ada ", null);
        servlet.updateColumn(rs, 3, "42", null);
        servlet.updateColumn(rs, 4, "1815-12-10", null);
        rs.updateRow();
        ResultSet row = stored();
        assertEquals("Ada", row.getString(2));
        assertEquals(42, row.getInt(3));
        assertEquals(Date.valueOf("1815-12-10"), row.getDate(4));
    }

    @Test
    public void blankIsNullInANumberColumnAndKeptInATextColumn() throws Exception {
        // Blank input is expected to be trimmed to an empty string for NAME but stored as NULL for
        // QTY.
        servlet.updateColumn(rs, 2, "  ", null);
        servlet.updateColumn(rs, 3, "  ", null);
        rs.updateRow();
        ResultSet row = stored();
        assertEquals("", row.getString(2));
        assertNull(row.getObject(3));
    }

    @Test
    public void refusesAnUnsupportedColumnType() throws Exception {
        try {
            // Column 5 is BOOLEAN, a type that updateColumn is expected to reject with an
            // exception.
            servlet.updateColumn(rs, 5, "true", null);
            fail("a BOOLEAN column was updated");
        } catch (Exception expected) {
        }
    }
}
