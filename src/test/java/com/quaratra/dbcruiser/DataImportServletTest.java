/*
 * Calls the import helpers of DataImportServlet directly on a fresh H2 table IMPORTS(NAME, QTY,
 * BORN), recreated on the "test" connection before each test. The metadata of a SELECT gives the
 * column types, and a prepared INSERT with three markers takes each row. Uploaded files are
 * proxies of Part that answer every call with a new stream over the given text, which is all
 * UploadedFile.getContent reads from a part.
 */
package com.quaratra.dbcruiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.Part;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of importCsvLines, importLines and bindParameter on an H2 table.
 */
public class DataImportServletTest {

    private Connection con;
    private ResultSetMetaData metaData;
    private PreparedStatement insert;
    private DataImportServlet servlet = new DataImportServlet();
    private RowCounter counter = new RowCounter();
    private ArrayList messages = new ArrayList();
    private SimpleDateFormat dateFmt = new SimpleDateFormat("dd.MM.yyyy");

    @Before
    public void openTable() throws Exception {
        con = new ConnectionProvider(
                ServerConfig.getInstance().getRegistry().findConnection("test")).getConnection();
        Statement st = con.createStatement();
        st.execute("DROP TABLE IF EXISTS IMPORTS");
        st.execute("CREATE TABLE IMPORTS(NAME VARCHAR(20), QTY INT, BORN DATE)");
        // Only the metadata of this query is used; its result set stays open until the connection
        // is closed.
        metaData = st.executeQuery("SELECT * FROM IMPORTS").getMetaData();
        insert = con.prepareStatement("INSERT INTO IMPORTS VALUES (?, ?, ?)");
    }

    @After
    public void close() throws Exception {
        con.close();
    }

    private static UploadedFile file(final String text) {
        return new UploadedFile((Part)Proxy.newProxyInstance(Part.class.getClassLoader(),
                new Class[] {Part.class}, (proxy, method, args) -> new ByteArrayInputStream(text.getBytes("UTF-8"))));
    }

    private int rows() throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM IMPORTS");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void insertsCsvAndTabSeparatedLines() throws Exception {
        // The second CSV line quotes a field that holds a comma, and it still counts as one row of
        // three fields.
        servlet.importCsvLines(file("Ada,1,10.12.1815\n\"Lovelace, A\",2,10.12.1815\n"), metaData, insert,
                "csv", false, counter, 10, dateFmt, null, null, messages);
        servlet.importLines(file("Alan\t3\t23.06.1912\n"), metaData, insert, "\t", false,
                counter, 10, dateFmt, null, null, messages);
        assertEquals(3, rows());
    }

    @Test
    public void wrongFieldCountIsAnErrorRowByRowAndStopsABatch() throws Exception {
        // With true, the short second line is counted as an error with one message while the good
        // line is stored; with false, the same kind of line makes the call throw.
        servlet.importLines(file("Ada\t1\t10.12.1815\nAlan\t3\n"), metaData, insert, "\t", true,
                counter, 10, dateFmt, null, null, messages);
        assertEquals(2, counter.getTotalCount());
        assertEquals(1, counter.getSuccessCount());
        assertEquals(1, counter.getErrorCount());
        assertEquals(1, messages.size());
        try {
            servlet.importLines(file("Alan\t3\n"), metaData, insert, "\t", false,
                    counter, 10, dateFmt, null, null, messages);
            fail("a short line was imported");
        } catch (Exception expected) {
        }
    }

    @Test
    public void bindsDatesWithTheGivenFormatAndBlankNumbersAsNull() throws Exception {
        // QTY gets a blank string and is expected to be stored as NULL; BORN is parsed with
        // dd.MM.yyyy, so 10.12.1815 becomes 1815-12-10.
        servlet.bindParameter(insert, 1, metaData.getColumnType(1), "Ada", metaData, dateFmt, null, null);
        servlet.bindParameter(insert, 2, metaData.getColumnType(2), " ", metaData, dateFmt, null, null);
        servlet.bindParameter(insert, 3, metaData.getColumnType(3), "10.12.1815", metaData, dateFmt, null, null);
        insert.executeUpdate();
        ResultSet rs = con.createStatement().executeQuery("SELECT QTY, BORN FROM IMPORTS");
        rs.next();
        assertNull(rs.getObject(1));
        assertEquals(Date.valueOf("1815-12-10"), rs.getDate(2));
    }
}
