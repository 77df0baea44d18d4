/*
 * Helpers for the views. getUploadRequest wraps a multipart request as an UploadRequest and
 * returns null for any other content type. showError and showMessage write a small HTML page with
 * the message escaped. buildSelectSql selects all columns of a table, quoting each part of its
 * name that isn't a plain identifier.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reads uploads, answers with a message page and builds the select of a table.
 */
class WebHelper {

    /**
     * Matches one split piece: a single comma or dot, or an identifier or double-quoted name with
     * optional blanks around it.
     */
    private static final Pattern PLAIN_NAME =
            Pattern.compile("\\s*([\\p{Alpha}_][\\p{Alnum}_$]*|\"[^\"]*\")\\s*|[,.]");

    static UploadRequest getUploadRequest(HttpServletRequest request, HttpServletResponse response,
                                          ServletConfig config)
            throws ServletException, IOException {
        String contentType = request.getContentType();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return null;
        }
        return new UploadRequest(request.getParts());
    }

    static void showError(HttpServletRequest request, HttpServletResponse response, String message)
            throws IOException {
        showPage(response, "Error", message);
    }

    static void showMessage(HttpServletRequest request, HttpServletResponse response, String message)
            throws IOException {
        showPage(response, "Message", message);
    }

    private static void showPage(HttpServletResponse response, String title, String message)
            throws IOException {
        response.setContentType("text/html");
        PrintWriter writer = response.getWriter();
        writer.println("<html><body><h1>" + title + "</h1><p>"
                + StringEscapeUtils.escapeHtml(message) + "</p></body></html>");
        writer.flush();
    }

    static String buildSelectSql(String table) {
        return "SELECT * FROM " + quoteNames(table);
    }

    // Quotes each dot- or comma-separated part of a table name or column list that isn't
    // a plain or quoted name, so that the name can't carry SQL of its own.
    static String quoteNames(String names) {
        // The lookarounds split before and after each comma or dot and keep them as pieces, so
        // "S.T X" gives "S", ".", "T X"; then "T X" becomes "T X" in double quotes, with any quote
        // inside it doubled.
        String[] parts = names.split("(?=[,.])|(?<=[,.])");
        for (int i = 0; i < parts.length; i++) {
            if (!PLAIN_NAME.matcher(parts[i]).matches()) {
                parts[i] = '"' + parts[i].replace("\"", "\"\"") + '"';
            }
        }
        return StringUtils.join(parts);
    }
}
