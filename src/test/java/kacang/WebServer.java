package kacang;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Starts the webapp of src/main/webapp once for the whole test run, in embedded Jetty with JSP on a
 * free localhost port, with GreenMail as the SMTP server on port 3025. The database is the
 * MariaDB that scripts/start-db.sh starts.
 */
public class WebServer {
    private static Server server;
    private static GreenMail greenMail;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/");
        webapp.setResourceBase("src/main/webapp");
        webapp.setParentLoaderPriority(true);
        // The JSTL tag libraries come from the class path, not WEB-INF/lib.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/standard-[^/]*\\.jar$");
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
        server.start();
    }

    public static int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static GreenMail getGreenMail() {
        return greenMail;
    }
}
