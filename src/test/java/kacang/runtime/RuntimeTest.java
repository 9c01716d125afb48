package kacang.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.model.DaoQuery;
import kacang.peanut.model.PeanutModule;
import kacang.services.security.SecurityService;

import org.junit.BeforeClass;
import org.junit.Test;

public class RuntimeTest {

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
    }

    @Test
    public void startCreatesServicesAndTables() throws Exception {
        Application application = Application.getInstance();
        SecurityService security = (SecurityService) application.getService(SecurityService.class);
        assertNotNull(application.getModule(PeanutModule.class));
        // The security tables exist and hold the seeded administrator.
        assertEquals(1, security.getUsers(new DaoQuery().addProperty(
            new kacang.model.operator.OperatorEquals("username", "admin", "AND")), 0, -1, null, false).size());

        WebClient client = new WebClient();
        String page = client.get("/");
        assertEquals(200, client.status);
        assertTrue(page, page.contains("Logged in as: anonymous"));
    }
}
