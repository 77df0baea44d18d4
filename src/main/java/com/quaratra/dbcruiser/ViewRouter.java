/*
 * Maps a view name from the request path to a servlet class through a table filled once in a
 * static block; forName gives null for an unknown name. newInstance makes a new object on each
 * call; if the class has no usable no-argument constructor or doesn't extend BaseServlet, a
 * ServletException is thrown.
 */
package com.quaratra.dbcruiser;

import java.util.HashMap;

import javax.servlet.ServletException;

/**
 * Maps a view name to the servlet class that answers it.
 */
class ViewRouter {

    private static final HashMap routers = new HashMap();
    static {
        routers.put("import", new ViewRouter(DataImportServlet.class));
        routers.put("edit", new ViewRouter(TableEditServlet.class));
        routers.put("echo", new ViewRouter(ParameterEchoServlet.class));
        routers.put(TableEditServlet.s(26), new ViewRouter(TableView.class));
    }

    private Class servletClass;

    private ViewRouter(Class servletClass) {
        this.servletClass = servletClass;
    }

    static ViewRouter forName(String name) {
        return (ViewRouter)routers.get(name);
    }

    BaseServlet newInstance() throws ServletException {
        try {
            return (BaseServlet)servletClass.newInstance();
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
