/*
 * Tests the log screen end to end against a started web server. A login made through the web form
 * must leave a log entry that an administrator can find, open and delete. Entries written directly
 * through Log must be narrowed correctly by the date, user, group and text filters. Each test
 * searches for a name that carries part of a fresh UUID, which singles out its own entries in the
 * shared log.
 */
package kacang.services.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.util.Encryption;
import kacang.util.Log;
import kacang.util.UuidGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogTest {
    private static final String F = "log.table.filterForm.";

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
    }

    private static WebClient login(String username, String password) throws Exception {
        WebClient client = new WebClient();
        client.post("/login.jsp", new String[] {"username", username, "password", password, "action", "Login"});
        return client;
    }

    /**
     * Loads the log page, then submits its filter form with a page size of 20. Callers pass empty
     * dates and "-1" for user and group when those should not narrow the list.
     */
    private static String filter(WebClient client, String start, String end, String user, String group, String search) throws Exception {
        client.get("/log.jsp");
        return client.post("/log.jsp", new String[] {"cn", "log.table", "et", "action", F + "pageSizeSelectBox", "20",
            F + "startField", start, F + "endField", end, F + "selectUser", user, F + "selectGroup", group,
            F + "search", search, F + "filter", "Show"});
    }

    @Test
    public void loginIsLoggedListedViewedAndDeleted() throws Exception {
        // The user's own login, made before the admin looks, should create the entry searched for
        // below. The username is unique, so the search matches only that user's entries.
        SecurityService security = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User user = new User();
        user.setId(UuidGenerator.getInstance().getUuid());
        user.setUsername("log" + user.getId().substring(0, 12));
        user.setPassword(new Encryption().encrypt("secret"));
        user.setProperty("active", "1");
        security.addUser(user, true);
        login(user.getUsername(), "secret");

        WebClient admin = login("admin", "admin");
        String page = filter(admin, "", "", "-1", "-1", user.getUsername());
        // The first log.table.sel checkbox value in the listing is taken as the id of the entry.
        Matcher row = Pattern.compile("name=\"log.table.sel\" value=\"(\\w+)\"").matcher(page);
        assertTrue(page, row.find());
        String entryId = row.group(1);
        assertTrue(page.contains("kacang.services.log.security.Login"));

        // Opening the entry through the table's sel event shows its message. The delete post then
        // ticks that entry's checkbox, after which LogService must no longer return it.
        assertTrue(admin.get("/log.jsp?cn=log.table&et=sel&entryId=" + entryId).contains("User " + user.getUsername() + " logged in successfully"));
        admin.get("/log.jsp");
        admin.post("/log.jsp", new String[] {"cn", "log.table", "et", "action", F + "pageSizeSelectBox", "20",
            "log.table.sel", entryId, "log.table.delete", "Delete"});
        LogService log = (LogService) Application.getInstance().getService(LogService.class);
        assertTrue(log.getEntry(entryId) == null);
    }

    @Test
    public void filtersMatchDatesUsersGroupsAndText() throws Exception {
        SecurityService security = (SecurityService) Application.getInstance().getService(SecurityService.class);
        String admin = ((User) security.getUsers(new DaoQuery().addProperty(new OperatorEquals("username", "admin", "AND")),
            0, 1, null, false).iterator().next()).getId();
        String administrators = ((Group) security.getGroups(new DaoQuery().addProperty(
            new OperatorEquals("groupName", "Administrators", "AND")), 0, 1, null, false).iterator().next()).getId();

        // Calendar months count from zero, so month 1 is February. The four entries fall on 28 Feb
        // 12:00, 1 Mar 00:00, 2 Mar 23:00 and 3 Mar 00:00, all in 2030.
        String p = "filter" + UuidGenerator.getInstance().getUuid().substring(0, 12);
        Log log = Log.getLog(LogTest.class);
        log.write(new GregorianCalendar(2030, 1, 28, 12, 0).getTime(), null, admin, p + "-before", "", "", null);
        // The start day is included from its first second, the end day to its last.
        log.write(new GregorianCalendar(2030, 2, 1, 0, 0).getTime(), null, admin, p + "-first", "", "", null);
        log.write(new GregorianCalendar(2030, 2, 2, 23, 0).getTime(), null, User.ANONYMOUS_ID, p + "-last", "", "", null);
        log.write(new GregorianCalendar(2030, 2, 3, 0, 0).getTime(), null, admin, p + "-after", "", "", null);

        WebClient client = login("admin", "admin");
        // A range of 1 to 2 March keeps 00:00 on the 1st and 23:00 on the 2nd. It drops the
        // entries on 28 February and 3 March.
        String page = filter(client, "2030-03-01", "2030-03-02", "-1", "-1", p);
        assertTrue(page.contains(p + "-first") && page.contains(p + "-last"));
        assertFalse(page.contains(p + "-before") || page.contains(p + "-after"));

        // Only the -last entry was written under the anonymous user id, so filtering by that id
        // drops the admin's entries.
        page = filter(client, "", "", User.ANONYMOUS_ID, "-1", p);
        assertTrue(page.contains(p + "-last"));
        assertFalse(page.contains(p + "-first"));

        // Filtering by the Administrators group keeps admin's entries and drops the anonymous one.
        page = filter(client, "", "", "-1", administrators, p);
        assertTrue(page.contains(p + "-first") && page.contains(p + "-after"));
        assertFalse(page.contains(p + "-last"));
    }
}
