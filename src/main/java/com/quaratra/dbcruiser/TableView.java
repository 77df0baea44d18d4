/*
 * Opens a table of a connection and writes all its rows as an HTML table. The connection and table
 * names come from request parameters, and the DbSession comes from the DatabaseRegistry kept in
 * the HTTP session. The RowSet is cached in that DbSession under a key built from the table name,
 * so later requests reuse it and run its query again. Two request attributes, when set, are
 * written as paragraphs above the table.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Opens a table and shows its rows; the view the edit servlet forwards to.
 */
class TableView extends BaseServlet {

    @Override
    void service(HttpServletRequest request, HttpServletResponse response,
                 ServletConfig servletConfig)
            throws ServletException, IOException {

        String connkey = request.getParameter(TableEditServlet.s(3));
        String table = request.getParameter(TableEditServlet.s(22));
        DatabaseRegistry registry =
                (DatabaseRegistry)request.getSession().getAttribute(TableEditServlet.s(34));
        DbSession dbSession = registry.getDbSession(connkey);

        String key = table + TableEditServlet.s(7);
        RowSet rowSet = dbSession.getStatement(key);
        if (rowSet == null) {
            // The select quotes any part of the table name that isn't a plain name, so MY PEOPLE
            // becomes "MY PEOPLE".
            rowSet = new RowSet(dbSession, WebHelper.buildSelectSql(table));
            dbSession.putStatement(key, rowSet);
        }
        // Prepare and populate run on every request, so a cached RowSet shows the table as it is
        // now.
        rowSet.prepare();
        rowSet.populate();

        StringBuffer html = new StringBuffer("<html><body>\n");
        appendParagraph(html, request.getAttribute(TableEditServlet.s(18)));
        appendParagraph(html, request.getAttribute(TableEditServlet.s(17)));
        try {
            ResultSet rs = rowSet.getResultSet();
            ResultSetMetaData md = rs.getMetaData();
            html.append("<table>\n<tr>");
            // JDBC columns are numbered from 1; labels and cell values are HTML-escaped so table
            // data can't add markup.
            for (int c = 1; c <= md.getColumnCount(); c++) {
                html.append("<th>" + StringEscapeUtils.escapeHtml(md.getColumnLabel(c)) + "</th>");
            }
            html.append("</tr>\n");
            while (rs.next()) {
                html.append("<tr>");
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    html.append("<td>" + StringEscapeUtils.escapeHtml(rs.getString(c)) + "</td>");
                }
                html.append("</tr>\n");
            }
        } catch (SQLException e) {
            throw new ServletException(e);
        }
        html.append("</table>\n</body></html>\n");
        writeResponse(response, html.toString());
    }

    private void appendParagraph(StringBuffer html, Object text) {
        if (text != null) {
            html.append("<p>" + StringEscapeUtils.escapeHtml(text.toString()) + "</p>\n");
        }
    }
}
