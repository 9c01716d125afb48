/*
 * Bootstraps the configuration when the servlet is initialized and lets a request rerun it. Both
 * init() and an action=init request go through initConfig, which picks the config directory,
 * records the context root's real path in Configuration and then runs Configuration.init.
 */
package kacang.runtime.config;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Servlet for Configuration</p>
 */

public class ConfigServlet extends HttpServlet {

    public static String CONFIG_DIR = "/WEB-INF/conf/";
    public static String CONFIG_INIT_PARAM = "config";
    public static String DEBUG_INIT_PARAM = "debug";

    public void init() {
        try {
            initConfig();
        }
        catch (ConfigException e) {
            
        }
    }

    public void initConfig() throws ConfigException {
        String configPath = getServletConfig().getInitParameter(CONFIG_INIT_PARAM);
        if (configPath==null) {
            // Without a config init parameter, the webapp's /WEB-INF/conf/ directory is mapped to
            // a filesystem path.
            configPath = getServletContext().getRealPath(CONFIG_DIR);
        }

        Configuration.setContextRealPath(getServletContext().getRealPath("/"));
        Configuration.init(configPath);
        System.gc();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter("action");
        // GET is routed here too, so action=init by either method reruns the configuration;
        // success is reported as status 201 and any other action gets 400.
        if ("init".equals(action)) {
            try {
                initConfig();
                response.sendError(HttpServletResponse.SC_CREATED, "OK");
            }
            catch (Exception e) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
            }
        }
        else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
}
