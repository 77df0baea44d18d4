/*
 * Front servlet: each request first gets a DatabaseRegistry stored in its HTTP session if none is
 * there yet. The path after the leading slash then picks a ViewRouter, whose new BaseServlet
 * instance handles the request. When the container destroys this servlet,
 * UserRegistry.disconnectAll() is called.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * The servlet the container calls: routes each request to the view its path names.
 */
public class CruiserServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        HttpSession session = request.getSession();
        if (session.getAttribute(TableEditServlet.s(34)) == null) {
            session.setAttribute(TableEditServlet.s(34), new DatabaseRegistry());
        }

        ViewRouter router = ViewRouter.forName(StringUtils.removeStart(request.getPathInfo(), "/"));
        if (router == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // A new view object is made for each request, so views keep no state between requests.
        router.newInstance().service(request, response, getServletConfig());
    }

    @Override
    public void destroy() {
        UserRegistry.getInstance().disconnectAll();
    }
}
