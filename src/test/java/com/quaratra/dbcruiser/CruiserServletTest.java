/*
 * Runs the webapp in an embedded Jetty server, reached through an in-memory LocalConnector, after
 * creating the tables PEOPLE and MY PEOPLE on the "test" connection. Each test sends a raw
 * HTTP/1.0 request and checks the raw response text.
 */
package com.quaratra.dbcruiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs through CruiserServlet in Jetty, on the webapp's own web.xml.
 * The names the servlets read are blank in this copy of their string tables,
 * so a request names its fields (connection, table) with the empty name: /?=PEOPLE.
 */
public class CruiserServletTest {

    private static Server server;
    private static LocalConnector connector;

    @BeforeClass
    public static void start() throws Exception {
        // The setup connection comes straight from ConnectionProvider, outside any DbSession, and
        // is closed once the tables exist.
        Connection con = new ConnectionProvider(
                ServerConfig.getInstance().getRegistry().findConnection("test")).getConnection();
        Statement st = con.createStatement();
        st.execute("DROP TABLE IF EXISTS PEOPLE");
        st.execute("CREATE TABLE PEOPLE(ID INT PRIMARY KEY, NAME VARCHAR(40))");
        st.execute("INSERT INTO PEOPLE VALUES (1, 'Ada'), (2, 'Alan')");
        st.execute("DROP TABLE IF EXISTS \"MY PEOPLE\"");
        st.execute("CREATE TABLE \"MY PEOPLE\"(ID INT)");
        st.execute("INSERT INTO \"MY PEOPLE\" VALUES (7)");
        con.close();

        server = new Server();
        connector = new LocalConnector(server);
        server.addConnector(connector);
        // The webapp path is relative to the working directory, so the tests must run from the
        // project root.
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Content-Length is the body's char count, which equals its byte count only for ASCII bodies.
     * HTTP/1.0 makes the server close the connection after answering, and waitUntilClosed waits
     * for that before the whole output is taken.
     */
    private static String send(String method, String path, String headers, String body) throws Exception {
        // read raw: the echo servlet sets a header whose name is blank, which the tester's parser refuses
        LocalConnector.LocalEndPoint endPoint = connector.executeRequest(method + " " + path
                + " HTTP/1.0\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        endPoint.waitUntilClosed();
        return endPoint.takeOutputString();
    }

    private static String get(String path, String headers) throws Exception {
        return send("GET", path, headers, "");
    }

    @Test
    public void unknownPathGets404() throws Exception {
        assertTrue(get("/nowhere", "").startsWith("HTTP/1.1 404"));
    }

    @Test
    public void openTableListsItsRows() throws Exception {
        String page = get("/?=PEOPLE", "");
        assertTrue(page, page.contains("<th>NAME</th>"));
        assertTrue(page, page.contains("<td>Ada</td>") && page.contains("<td>Alan</td>"));
        // a name that isn't a plain identifier is quoted, not taken as SQL
        page = get("/?=MY%20PEOPLE", "");
        assertTrue(page, page.contains("<td>7</td>"));
    }

    @Test
    public void editForwardsToTheTableViewOfTheOpenedTable() throws Exception {
        // The first request creates the HTTP session; sending its JSESSIONID cookie back makes the
        // edit request use the same session and its DatabaseRegistry.
        Matcher cookie = Pattern.compile("JSESSIONID=[^;\\r\\n]+").matcher(get("/?=PEOPLE", ""));
        assertTrue(cookie.find());
        String page = get("/edit?=PEOPLE", "Cookie: " + cookie.group() + "\r\n");
        assertTrue(page, page.startsWith("HTTP/1.1 200") && page.contains("<td>Alan</td>"));
    }

    @Test
    public void importAnswersRequestsWithoutAnUpload() throws Exception {
        // A urlencoded POST is not multipart, so WebHelper.getUploadRequest returns null for it;
        // the import is expected to answer with an error page.
        String notMultipart = send("POST", "/import",
                "Content-Type: application/x-www-form-urlencoded\r\n", "=PEOPLE");
        assertTrue(notMultipart, notMultipart.contains("<h1>Error</h1>"));

        // This body has one field part and no file part, so the upload's file list is empty;
        // UploadedFiles.getFile throws "No file was uploaded." for an index past its end.
        String noFile = send("POST", "/import", "Content-Type: multipart/form-data; boundary=XyZ\r\n",
                "--XyZ\r\nContent-Disposition: form-data; name=\"\"\r\n\r\nPEOPLE\r\n--XyZ--\r\n");
        assertTrue(noFile, noFile.contains("No file was uploaded."));
    }

    @Test
    public void echoWritesEachParameterOnALine() throws Exception {
        String response = get("/echo?a=1&b=2", "");
        // The body starts after the blank line that ends the headers; the lines are sorted so the
        // check doesn't depend on the order they come in.
        String[] lines = response.substring(response.indexOf("\r\n\r\n") + 4).split("\r?\n");
        Arrays.sort(lines);
        assertEquals(Arrays.asList("a1", "b2"), Arrays.asList(lines));
    }
}
