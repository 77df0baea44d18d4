/*
 * Abstract base for request handlers: each subclass implements service, and writeResponse gives
 * them a shared way to send a string body with a content type taken from the lookup table. The
 * static block fills that table at class load, before any instance exists, so the label field and
 * every writeResponse call read finished values.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contains information on generating responses to the servlet request.
 */
abstract class BaseServlet {

    /**
     * Config singleton, fetched once for each handler instance when it is constructed.
     */
    ServerConfig service = ServerConfig.getInstance();
    String label = lookupStrings[0];

    abstract void service(HttpServletRequest request, HttpServletResponse response,
                          ServletConfig servletConfig)
            throws ServletException, IOException;

    void writeResponse(HttpServletResponse response, String message)
            throws IOException {

        // The content type is set before getWriter, because the writer's character encoding is
        // fixed by the content type in effect when the writer is first obtained.
        response.setContentType(lookupStrings[1]);
        PrintWriter writer = response.getWriter();
        writer.print(message);
        // Flushing commits the body now; the writer is left open for the container to close.
        writer.flush();
    }

    // Decoded at class load: XOR with a repeating five-value key.
    private static final String[] lookupStrings;
    static {
        String[] values = new String[2];
        String data = "";
        // Walks the slots from index 1 down to 0, decoding the same input into each slot in turn.
        for (int s = 1; s >= 0; --s) {
            char[] chars = data.toCharArray();
            for (int i = 0, l = chars.length; i < l; ++i) {
                // The key value is picked by position mod 5; for example, index 7 gives 7 % 5 = 2,
                // so that char is XORed with 50.
                switch (i % 5) {
                    case 0: chars[i] ^= 7;
                        break;
                    case 1: chars[i] ^= 8;
                        break;
                    case 2: chars[i] ^= 50;
                        break;
                    case 3: chars[i] ^= 88;
                        break;
                    default: chars[i] ^= 95;
                }
            }
            // intern makes equal decoded values share one String instance.
            values[s] = new String(chars).intern();
            data = "";
        }
        lookupStrings = values;
    }
}
