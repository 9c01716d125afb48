/*
 * Exercises the running webapp end to end: start-up of services and tables, the config servlet,
 * event dispatch and forwards, tags and templates, locales, multipart posts, and error and debug
 * output. Most tests go through WebClient against the server that WebServer starts once. A few
 * call classes directly, such as SetTag.evaluate, or a fresh Application in a class loader of its
 * own. writeEntry writes a uniquely labelled log entry and reads it back, giving tests an entry id
 * to open. InitOnceWidget lets a test check that a session-scoped widget whose first init failed
 * is created again.
 */
package kacang.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.peanut.model.PeanutModule;
import kacang.runtime.taglib.SetTag;
import kacang.services.log.Entry;
import kacang.services.log.LogService;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.util.Encryption;
import kacang.util.Log;
import kacang.util.UuidGenerator;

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
            new OperatorEquals("username", "admin", "AND")), 0, -1, null, false).size());

        WebClient client = new WebClient();
        String page = client.get("/");
        assertEquals(200, client.status);
        // The page is passed as the assertion message, so a failure prints the whole response.
        assertTrue(page, page.contains("Logged in as: anonymous"));
    }

    @Test
    public void reloadRunsTheConfigurationAgain() throws Exception {
        WebClient client = new WebClient();
        client.get("/config?action=init");
        // The init action answers 201, while an unrecognised action such as other answers 400.
        assertEquals(201, client.status);
        client.get("/config?action=other");
        assertEquals(400, client.status);
    }

    private Entry writeEntry() throws Exception {
        // A fresh UUID in the label lets the lookup by entryLabel find only this entry, whatever
        // earlier runs wrote.
        String label = "runtime-test-" + UuidGenerator.getInstance().getUuid();
        Log.getLog(RuntimeTest.class).write(new Date(), null, User.ANONYMOUS_ID, label, "", "127.0.0.1", null);
        LogService log = (LogService) Application.getInstance().getService(LogService.class);
        // Offset 0 and one row: the first match is the entry just written. If the write did not
        // land, next() throws NoSuchElementException.
        return (Entry) log.getEntries(new DaoQuery().addProperty(new OperatorEquals("entryLabel", label, "AND")),
            0, 1, null, false).iterator().next();
    }

    @Test
    public void eventsReachWidgetsWhoseForwardsRedirect() throws Exception {
        Entry entry = writeEntry();
        WebClient client = new WebClient();
        client.get("/log.jsp");
        // The table's listener_script forwards a selection to the entry's page, declared in
        // WEB-INF/application.xml.
        String page = client.get("/log.jsp?cn=log.table&et=sel&entryId=" + entry.getEntryId());
        // The final URL must be the entry's view page with the same entryId that the selection
        // carried.
        assertTrue(client.url, client.url.endsWith("/logView.jsp?entryId=" + entry.getEntryId()));
        assertTrue(page.contains(entry.getEntryLabel()));
        // LogView returns the forward named done, mapped to the log page.
        client.post("/logView.jsp", new String[] {"cn", "logView.view", "et", "action"});
        assertTrue(client.url, client.url.endsWith("/log.jsp"));
    }

    @Test
    public void tagsRenderWidgetsAndPrintEventLinks() throws Exception {
        WebClient client = new WebClient();
        String page = client.get("/widgets.jsp");
        assertTrue(page.contains("<form name=\"widgets.form\""));
        // The config tag's widget XML keeps non-ASCII text.
        assertTrue(page.contains("Portlet content, caf\u00e9"));
        // Event links are printed as query strings naming the widget in cn and the event in et;
        // the tab link also names its child in sc.
        assertTrue(page.contains("?cn=widgets.portlet&et=min"));
        assertTrue(page.contains("?cn=widgets.tabs&sc=widgets.tabs.second\">second</a>"));
        // The tree's model is set with the set tag.
        assertTrue(page.contains("id=widgets.tabs.first\">first</a>"));
        // The login form is a light weight widget.
        assertTrue(client.get("/login.jsp").contains("name=\"password\""));
    }

    @Test
    public void validatorScriptInCdataValidates() throws Exception {
        WebClient client = new WebClient();
        client.get("/widgets.jsp");
        String page = client.post("/widgets.jsp", new String[] {"cn", "widgets.form", "et", "action",
            "widgets.form.name", "admin", "widgets.form.submit", "Submit"});
        // Posting the name admin makes the validator script reject it with its reserved-name
        // message.
        assertTrue(page.contains("Reserved name"));
    }

    @Test
    public void setTagKeepsTheTypeOfAnEvaluatedValue() throws Exception {
        // Evaluating "${1 + 1}" for type Object must give Long 2, not a String or an Integer.
        assertEquals(new Long(2), SetTag.evaluate("value", "${1 + 1}", Object.class, null, null));
    }

    /**
     * A light weight widget whose first init fails.
     */
    public static class InitOnceWidget extends LightWeightWidget {
        /**
         * Static, so the flag outlives each widget instance: the first init sets it to false while
         * throwing, and any instance created afterwards in this class loader initialises normally.
         */
        static boolean fail = true;
        private boolean ready;

        public void init(Event evt) {
            if (fail) {
                fail = false;
                throw new IllegalStateException("first init fails");
            }
            ready = true;
        }

        public boolean isReady() {
            return ready;
        }

        public String getDefaultTemplate() {
            return "initOnceWidget";
        }
    }

    @Test
    public void sessionWidgetWhoseInitFailedIsCreatedAgain() throws Exception {
        // No example page keeps a light weight widget in session scope, so this one lives for the test.
        File jsp = new File("src/main/webapp/runtimeTestSessionWidget.jsp");
        FileWriter out = new FileWriter(jsp);
        // The page declares the widget in session scope and prints its ready flag through EL.
        out.write("<%@ taglib uri=\"/WEB-INF/tld/kacang.tld\" prefix=\"x\" %><x:lightWeightWidget name=\"initOnce\""
            + " type=\"" + InitOnceWidget.class.getName() + "\" scope=\"session\"/>ready=${sessionScope.initOnce.ready}");
        out.close();
        try {
            WebClient client = new WebClient();
            // The first request's init throws and its output is not checked. The second request,
            // in the same session, must get a newly created widget whose init succeeds.
            client.get("/runtimeTestSessionWidget.jsp");
            assertTrue(client.get("/runtimeTestSessionWidget.jsp").contains("ready=true"));
        } finally {
            // The JSP is written into the served webapp folder, so it is deleted even when an
            // assertion fails.
            jsp.delete();
        }
    }

    @Test
    public void realPathOfAFolderWithASpaceIsDecoded() throws Exception {
        // The folder name contains a space, which a file URL encodes as %20; the expected real
        // path has it decoded.
        File classes = new File(Files.createTempDirectory("kacang").toFile(), "my app/WEB-INF/classes");
        classes.mkdirs();
        new File(classes, "widget.properties").createNewFile();
        // Application loaded afresh, with no context path configured and widget.properties in that folder
        List urls = new ArrayList();
        urls.add(classes.toURI().toURL());
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < path.length; i++) {
            urls.add(new File(path[i]).toURI().toURL());
        }
        // With a null parent, Application and everything it uses are loaded again from these URLs.
        // The temp classes folder comes first, so its widget.properties is the one found.
        Class app = new URLClassLoader((URL[]) urls.toArray(new URL[0]), null).loadClass(Application.class.getName());
        Object instance = app.getMethod("newInstance").invoke(null);
        // The expected real path is two levels above classes, the "my app" folder above WEB-INF.
        assertEquals(classes.getParentFile().getParentFile().getAbsolutePath(), app.getMethod("getApplicationRealPath").invoke(instance));
    }

    @Test
    public void pagesDeclaredInXmlFilesAreRegistered() throws Exception {
        WebClient client = new WebClient();
        assertTrue(client.get("/jobs.jsp").contains("<form name=\"jobs.table\""));
        // Neither page is hand-written for this test; both must render their widget forms because
        // they are declared in XML files.
        assertTrue(client.get("/logView.jsp?entryId=" + writeEntry().getEntryId()).contains("<form name=\"logView.view\""));
    }

    @Test
    public void pathPropertyChoosesTheTemplateSet() throws Exception {
        WebClient client = new WebClient();
        // The plain set has only a label template; its other templates fall back to default.
        String page = client.get("/logView.jsp?entryId=" + writeEntry().getEntryId());
        // The label comes from the plain set, while the submit button falls back to the default
        // template. widgets.jsp does not use the plain set, so it has no such label span.
        assertTrue(page.contains("<span class=\"label\">Entry ID</span>"));
        assertTrue(page.contains("<input type=\"submit\" name=\"logView.view.done\""));
        assertFalse(client.get("/widgets.jsp").contains("<span class=\"label\">"));
    }

    @Test
    public void userLocalePicksTheBundle() throws Exception {
        SecurityService security = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User user = new User();
        user.setId(UuidGenerator.getInstance().getUuid());
        user.setUsername("runtime" + user.getId().substring(0, 12));
        // The stored password is the encrypted form of "secret", while the login form posts the
        // plain text.
        user.setPassword(new Encryption().encrypt("secret"));
        user.setProperty("active", "1");
        user.setProperty("locale", "fr");
        security.addUser(user, true);

        WebClient client = new WebClient();
        assertTrue(client.get("/locale.jsp").contains("Language"));
        client.post("/login.jsp", new String[] {"username", user.getUsername(), "password", "secret", "action", "Login"});
        // Before login the page uses the default bundle; after logging in as a user whose locale
        // is fr, the French one is used.
        assertTrue(client.get("/locale.jsp").contains("Langue"));
    }

    @Test
    public void multipartPostReachesTheWidgets() throws Exception {
        String f = "widgets.form.";
        String[] fields = {"cn", "widgets.form", "et", "action", f + "name", "Multi", f + "email", "m@example.com",
            f + "age", "42", f + "birthday", "2000-01-31", f + "time*hour", "9", f + "time*minute", "30", f + "colour*colour", "red", f + "address.city", "Paris",
            f + "submit", "Submit"};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each name/value pair becomes one form-data part opened by "--boundary". The file part
        // follows, and the body ends with the closing "--boundary--".
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--boundary\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nfile content\r\n--boundary--\r\n").getBytes("UTF-8"));

        WebClient client = new WebClient();
        client.get("/widgets.jsp");
        String page = client.request("POST", "/widgets.jsp", "multipart/form-data; boundary=boundary", body.toByteArray());
        // The form's success message with the posted name shows that the multipart body was parsed
        // into the form's fields.
        assertTrue(page.contains("Saved Multi"));
    }

    @Test
    public void failingRequestShowsTheErrorPageAndDebugModeTimesWidgets() throws Exception {
        WebClient client = new WebClient();
        client.get("/jobs.jsp");
        // page=x is not a number, so the page event fails and the error page shows the exception
        // class.
        assertTrue(client.get("/jobs.jsp?cn=jobs.table&et=page&page=x").contains("java.lang.NumberFormatException"));

        // Without debug mode, no widget timing line is printed.
        assertFalse(client.get("/widgets.jsp").contains("widget widgets.form.name,"));
        client.get("/debug/index.jsp?debug=true");
        String page = client.get("/widgets.jsp");
        assertTrue(page.contains("widget widgets.form.name,"));
        assertTrue(page.trim().endsWith("ms */"));
    }

    @Test
    public void menusGatherThePagesMenus() throws Exception {
        String page = new WebClient().get("/");
        // menu.jsp of the page's folder
        assertTrue(page.contains("<a href=\"login.jsp\">Login</a>"));
        // the menu-items of the security service and the log service
        assertTrue(page.contains("<li>Security"));
        assertTrue(page.contains("<a href=\"users.jsp\">Users</a>"));
        assertTrue(page.contains("<a href=\"log.jsp\">Audit log</a>"));
    }
}
