/*
 * Handles a request by writing back, one line each, every request parameter whose name is absent
 * from a static Properties set, after setting a content type and a header. The header's value
 * depends on whether one particular parameter was sent. initSettings builds the Properties set
 * lazily on the first call, mapping six names to one shared value, and every instance uses that
 * set. The static block decodes fifteen strings, keeps the first two as constants, and keeps the
 * remaining thirteen as the lookup table used everywhere else.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Writes the request's parameters back in the response, one per line,
 * skipping the names held in the settings.
 */
class ParameterEchoServlet extends BaseServlet {

    Logger logger = Logger.getLogger(lookupStrings[12]);

    @Override
    void service(HttpServletRequest request, HttpServletResponse response,
                 ServletConfig servletConfig)
            throws ServletException, IOException {

        // This check is not synchronized, so two first requests may both build the set; each build
        // puts in the same entries, and the last assignment stays.
        if (settings == null) initSettings();

        String altParam = request.getParameter(lookupStrings[4]);
        response.setContentType(lookupStrings[0]);
        // Only the parameter's presence matters: any value, even an empty one, selects the second
        // option.
        response.setHeader(lookupStrings[2],
                altParam == null ? lookupStrings[1] : lookupStrings[3]);
        PrintWriter writer = response.getWriter();

        Enumeration names = request.getParameterNames();
        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            // Only membership counts, so a name is skipped when the set holds any value for it.
            if (settings.getProperty(name) == null) {
                // Name and value are joined with an empty separator, and getParameter yields only
                // the first value of a parameter that has several.
                writer.println(name + "" + request.getParameter(name));
            }
        }

        writer.flush();
    }

    static final String constantD;
    static final String constantE;
    static Properties settings = null;

    void initSettings() {

        // The set is filled in a local variable and assigned to the static field as the last step.
        Properties settings = new Properties();

        settings.setProperty(lookupStrings[5], lookupStrings[7]);
        settings.setProperty(lookupStrings[6], lookupStrings[7]);
        settings.setProperty(lookupStrings[8], lookupStrings[7]);
        settings.setProperty(lookupStrings[9], lookupStrings[7]);
        settings.setProperty(lookupStrings[10], lookupStrings[7]);
        settings.setProperty(lookupStrings[11], lookupStrings[7]);
        ParameterEchoServlet.settings = settings;
    }

    // Decoded at class load: XOR with a repeating five-value key.
    // The first two decoded values are the constants, the rest the lookup table.
    private static final String[] lookupStrings;
    static {
        String[] values = new String[15];
        String data = "";
        // Decodes all fifteen slots in index order from the same input.
        for (int s = 0; s < values.length; ++s) {
            char[] chars = data.toCharArray();
            for (int i = 0, l = chars.length; i < l; ++i) {
                // The key is picked by index mod 5; for example, index 6 gives 1, so that char is
                // XORed with 114.
                switch (i % 5) {
                    case 0: chars[i] ^= 43;
                        break;
                    case 1: chars[i] ^= 114;
                        break;
                    case 2: chars[i] ^= 38;
                        break;
                    case 3: chars[i] ^= 116;
                        break;
                    default: chars[i] ^= 8;
                }
            }
            values[s] = new String(chars).intern();
            data = "";
        }
        constantD = values[0];
        constantE = values[1];
        String[] lookup = new String[13];
        // Copies values 2 through 14 into the 13-slot table, so lookupStrings[0] is values[2].
        System.arraycopy(values, 2, lookup, 0, lookup.length);
        lookupStrings = lookup;
    }
}
