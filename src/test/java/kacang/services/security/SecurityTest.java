/*
 * Drives the security features through the web pages of a server started once for the class.
 * Results are checked in SecurityService, in the presence and session services, and in mail caught
 * by the server's GreenMail instance. Most users and groups a test needs are made directly through
 * the service by createUser, with names from unique so tests do not see each other's data in the
 * shared store. The pages are then used through WebClient, which keeps cookies and the last URL.
 * mailTo polls for mail, since a page may return before its message is received.
 */
package kacang.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpSession;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.presence.Presence;
import kacang.services.presence.PresenceDao;
import kacang.services.presence.PresenceService;
import kacang.services.session.SessionService;
import kacang.util.Encryption;
import kacang.util.UuidGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

public class SecurityTest {
    /**
     * These are the permission names passed to hasPermission. The group forms' permission
     * checkboxes use the same names with dots turned into underscores.
     */
    private static final String GROUP_UPDATE = "kacang.services.security.Group.update";
    private static final String GROUP_ADD = "kacang.services.security.Group.add";

    /**
     * Set once after the server has started; the helpers use it as well as the tests.
     */
    private static SecurityService security;

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
        security = (SecurityService) Application.getInstance().getService(SecurityService.class);
    }

    /**
     * A successful login redirects to index.jsp and sets a uid cookie holding the user's id. It
     * also sets a qualifier cookie equal to Encryption.encrypt of the clear password "admin" and
     * that id. Logout must remove both cookies.
     */
    @Test
    public void loginSetsRememberMeCookiesThatLogoutClears() throws Exception {
        WebClient client = login("admin", "admin");
        assertTrue(client.url, client.url.contains("/index.jsp"));
        String uid = (String) client.getCookies().get("kacang.services.security.User.uid");
        assertEquals("admin", security.getUser(uid).getUsername());
        assertEquals(Encryption.encrypt("admin", uid), client.getCookies().get("kacang.services.security.User.qualifier"));

        client.get("/logout.jsp");
        assertFalse(client.getCookies().containsKey("kacang.services.security.User.uid"));
        assertFalse(client.getCookies().containsKey("kacang.services.security.User.qualifier"));
    }

    /**
     * Before logout the admin sees the New Group button. Afterwards the client is back at
     * index.jsp as anonymous and the button is gone, so the session no longer carries the login.
     */
    @Test
    public void logoutEndsTheLoginAndItsAdminScreens() throws Exception {
        WebClient client = login("admin", "admin");
        assertTrue(client.get("/groups.jsp").contains("New Group"));

        String page = client.get("/logout.jsp");
        assertTrue(client.url, client.url.contains("/index.jsp"));
        assertTrue(page, page.contains("Logged in as: anonymous"));
        assertFalse(client.get("/groups.jsp").contains("New Group"));
    }

    /**
     * Signup creates the user inactive and mails a link to userActivate.jsp. The link carries the
     * id and a qualifier made by Encryption.encrypt from the stored password and the id. The
     * stored password value itself must not appear in the mail.
     */
    @Test
    public void signupOfAnInactiveUserMailsTheActivationLink() throws Exception {
        String name = unique("signup");
        String mail = signup(new WebClient(), name, name + "@example.com");
        User user = findUser(name);
        assertFalse(user.isActive());
        assertTrue(mail, mail.contains("/cms/userActivate.jsp?uid=" + user.getId() + "&qualifier=" + Encryption.encrypt(user.getPassword(), user.getId())));
        assertFalse(mail, mail.contains(user.getPassword()));
    }

    /**
     * Under the property named weakpass, the record must hold what Encryption.encrypt gives for
     * "secret" and the user's id, not the typed "secret".
     */
    @Test
    public void signupStoresNoClearTextPassword() throws Exception {
        String name = unique("weakpass");
        new WebClient().post("/signup.jsp", signupForm(name, name + "@example.com"));
        User user = findUser(name);
        assertEquals(Encryption.encrypt("secret", user.getId()), user.getProperty("weakpass"));
    }

    /**
     * Renames the Users group so signup cannot find it, then expects an error page and no new
     * user. The finally block restores the name, because other tests look the group up as Users.
     */
    @Test
    public void signupWithoutTheDefaultGroupSaysSo() throws Exception {
        Group group = findGroup("Users");
        group.setGroupName(unique("renamed"));
        security.addGroup(group, false);
        try {
            String name = unique("nogroup");
            String page = new WebClient().post("/signup.jsp", signupForm(name, name + "@example.com"));
            assertTrue(page, page.contains("Unable To Complete Your Registration"));
            assertEquals(0, users(name).size());
        } finally {
            group.setGroupName("Users");
            security.addGroup(group, false);
        }
    }

    /**
     * Follows the mailed link. A GET shows the Activate button, and posting it redirects to
     * index.jsp. After that the user is active and can log in.
     */
    @Test
    public void theMailedLinkActivatesTheUser() throws Exception {
        String name = unique("activate");
        WebClient client = new WebClient();
        // Takes the first http link in the activation mail.
        Matcher link = Pattern.compile("href=\"(http[^\"]*)\"").matcher(signup(client, name, name + "@example.com"));
        assertTrue(link.find());
        // An inactive user cannot log in.
        assertTrue(login(name, "secret").get("/index.jsp").contains("Logged in as: anonymous"));

        String page = client.get(link.group(1));
        assertTrue(page, page.contains("value=\"Activate\""));
        client.post(link.group(1), new String[] {"action", "Activate"});
        assertTrue(client.url, client.url.contains("/index.jsp"));
        assertTrue(findUser(name).isActive());
        assertTrue(login(name, "secret").get("/index.jsp").contains("Logged in as: " + name));
    }

    /**
     * Submits the profile with blank password fields, a new first name and city, and the user's
     * existing email. The client must end on profile.jsp with both properties saved.
     */
    @Test
    public void profileUpdateIsSaved() throws Exception {
        User user = createUser(unique("profile"), null);
        WebClient client = login(user.getUsername(), "secret");
        client.post("/profile.jsp", new String[] {"username", user.getUsername(), "password", "", "confirmPassword", "",
            "email", (String) user.getProperty("email1"), "firstName", "Changed", "city", "Ipoh", "action", "Submit"});
        assertTrue(client.url, client.url.contains("/profile.jsp"));
        User saved = security.getUser(user.getId());
        assertEquals("Changed", saved.getProperty("firstName"));
        assertEquals("Ipoh", saved.getProperty("city"));
        // A blank password keeps the old one.
        assertEquals(user.getPassword(), saved.getPassword());
    }

    /**
     * Posting the email to the login form mails a link back to login.jsp. Only following that link
     * sends a second mail, whose new password is "rdmpwd" plus 16 hex digits. That password must
     * log in, and the link must fail when used a second time.
     */
    @Test
    public void forgottenPasswordMailsANewPasswordThatWorks() throws Exception {
        User user = createUser(unique("forget"), null);
        String email = (String) user.getProperty("email1");
        WebClient client = new WebClient();
        client.post("/login.jsp", new String[] {"forgetPasswordEmail", email, "action", "Retrieve Password"});
        Matcher link = Pattern.compile("http\\S*/login\\.jsp\\S*").matcher(mailTo(email));
        assertTrue(link.find());
        client.get(link.group());
        Matcher password = Pattern.compile("rdmpwd[0-9a-f]{16}").matcher(mailTo(email, 2));
        assertTrue(password.find());
        assertTrue(login(user.getUsername(), password.group()).get("/index.jsp").contains("Logged in as: " + user.getUsername()));
        assertTrue(client.get(link.group()).contains("Invalid Or Expired Link"));
    }

    /**
     * Posting the forgotten-password form without following the mailed link leaves the stored
     * password unchanged.
     */
    @Test
    public void forgottenPasswordFormAloneKeepsThePassword() throws Exception {
        User user = createUser(unique("keep"), null);
        new WebClient().post("/login.jsp", new String[] {"forgetPasswordEmail", (String) user.getProperty("email1"), "action", "Retrieve Password"});
        assertEquals(user.getPassword(), security.getUser(user.getId()).getPassword());
    }

    /**
     * Choosing fr stores it as the user's locale property, and the reply is already in French. A
     * fresh anonymous client still gets English, so the choice applies only to that user.
     */
    @Test
    public void chosenLocaleChangesThePageLanguageOfThatUser() throws Exception {
        User user = createUser(unique("locale"), null);
        WebClient client = login(user.getUsername(), "secret");
        assertTrue(client.get("/locale.jsp").contains("Language"));

        String page = client.post("/locale.jsp", new String[] {"cn", "locale.form", "et", "action",
            "locale.form.localeBox", "fr", "locale.form.buttonPanel.submit", "Update"});
        assertEquals("fr", security.getUser(user.getId()).getProperty("locale"));
        assertTrue(page, page.contains("Langue"));
        assertTrue(new WebClient().get("/locale.jsp").contains("Language"));
    }

    /**
     * Adds a user through the admin screens, then edits it. The New User button is an action event
     * on users.form.viewUser that brings up the addUser form. The group is passed through the
     * groups selector's rightSelect field.
     */
    @Test
    public void usersAdminAddsAndEditsAUser() throws Exception {
        String name = unique("added");
        String usersGroup = findGroup("Users").getId();
        WebClient client = login("admin", "admin");
        assertTrue(client.get("/users.jsp").contains("value=\"New User\""));
        assertTrue(client.post("/users.jsp", new String[] {"cn", "users.form.viewUser", "et", "action", "users.form.viewUser.add", "New User"})
            .contains("users.form.addUser.username"));
        client.post("/users.jsp", new String[] {"cn", "users.form.addUser", "et", "action",
            "users.form.addUser.username", name, "users.form.addUser.password", "pw", "users.form.addUser.confirmPassword", "pw",
            "users.form.addUser.firstName", "First", "users.form.addUser.email", name + "@example.com",
            "users.form.addUser.active", "active", "users.form.addUser.groups.rightSelect", usersGroup,
            "users.form.addUser.userButton", "Save"});
        User user = findUser(name);
        assertTrue(user.isActive());
        // Filtering the Users group's members by the new id must give exactly one row, which shows
        // the assignment was made.
        assertEquals(1, security.getGroupUsers(usersGroup, new DaoQuery().addProperty(new OperatorEquals("id", user.getId(), "AND")), 0, -1, null, false).size());

        assertTrue(client.get("/users.jsp?cn=users.form.viewUser&et=sel&id=" + user.getId()).contains("value=\"" + name + "\""));
        // The edit post sends no active field, as an unticked box would not, so the user must come
        // back inactive. Blank passwords keep the old one.
        client.post("/users.jsp", new String[] {"cn", "users.form.editUser", "et", "action",
            "users.form.editUser.username", name, "users.form.editUser.password", "", "users.form.editUser.confirmPassword", "",
            "users.form.editUser.firstName", "Edited", "users.form.editUser.email", name + "@example.com",
            "users.form.editUser.groups.rightSelect", usersGroup, "users.form.editUser.userButton", "Save"});
        User edited = security.getUser(user.getId());
        assertEquals("Edited", edited.getProperty("firstName"));
        assertFalse(edited.isActive());
        assertEquals(user.getPassword(), edited.getPassword());
    }

    /**
     * Creates a group with a member and Group.update, then edits it, ticking only Group.add. The
     * group keeps its one member, and the member gains add and loses update. The edit therefore
     * replaces the group's permissions rather than adding to them.
     */
    @Test
    public void groupsAdminAddsAndEditsAGroupWithMembersAndPermissions() throws Exception {
        String name = unique("group");
        User member = createUser(unique("member"), null);
        WebClient client = login("admin", "admin");
        assertTrue(client.get("/groups.jsp").contains("value=\"New Group\""));
        client.post("/groups.jsp", new String[] {"cn", "groups.form.viewGroup", "et", "action", "groups.form.viewGroup.add", "New Group"});
        client.post("/groups.jsp", new String[] {"cn", "groups.form.addGroup", "et", "action",
            "groups.form.addGroup.groupName", name, "groups.form.addGroup.description", "Before", "groups.form.addGroup.active", "active",
            "groups.form.addGroup.users.rightSelect", member.getId(),
            "groups.form.addGroup.permissions.kacang_services_security_Group_update", "kacang_services_security_Group_update",
            "groups.form.addGroup.groupButton", "Save"});
        Group group = findGroup(name);
        assertEquals("Before", group.getProperty("description"));
        assertTrue(security.hasPermission(member.getId(), GROUP_UPDATE, null, null));

        assertTrue(client.get("/groups.jsp?cn=groups.form.viewGroup&et=sel&id=" + group.getId()).contains("value=\"" + name + "\""));
        client.post("/groups.jsp", new String[] {"cn", "groups.form.editGroup", "et", "action",
            "groups.form.editGroup.groupName", name, "groups.form.editGroup.description", "After", "groups.form.editGroup.active", "active",
            "groups.form.editGroup.users.rightSelect", member.getId(),
            "groups.form.editGroup.permissions.kacang_services_security_Group_add", "kacang_services_security_Group_add",
            "groups.form.editGroup.groupButton", "Save"});
        assertEquals("After", security.getGroup(group.getId()).getProperty("description"));
        assertEquals(1, security.getGroupUsers(group.getId()).size());
        assertTrue(security.hasPermission(member.getId(), GROUP_ADD, null, null));
        assertFalse(security.hasPermission(member.getId(), GROUP_UPDATE, null, null));
    }

    /**
     * The user's group grants only GROUP_UPDATE. The groups screen shows its view form but not New
     * Group, and the users screen shows no users.form component.
     */
    @Test
    public void screensAndTableActionsShowOnlyForHoldersOfTheirPermission() throws Exception {
        // The user may update groups, but neither add groups nor update users.
        User user = createUser(unique("limited"), GROUP_UPDATE);
        WebClient client = login(user.getUsername(), "secret");
        String groups = client.get("/groups.jsp");
        assertTrue(groups, groups.contains("groups.form.viewGroup"));
        assertFalse(groups, groups.contains("New Group"));
        assertFalse(client.get("/users.jsp").contains("users.form"));
    }

    /**
     * Permissions with equal fields and a null last field must compare equal. A
     * default-constructed permission must differ from a filled one.
     */
    @Test
    public void permissionsWithNullFieldsCompare() {
        assertEquals(new PrincipalPermission("g", "m", "p", null), new PrincipalPermission("g", "m", "p", null));
        assertFalse(new PrincipalPermission().equals(new PrincipalPermission("g", "m", "p", null)));
    }

    /**
     * Login records one active presence row for the session, and a later request refreshes its
     * timestamp. Setting the row's state to kick makes the next request end the login and delete
     * the row.
     */
    @Test
    public void presenceIsRecordedRefreshedAndKicked() throws Exception {
        PresenceDao dao = (PresenceDao) Application.getInstance().getService(PresenceService.class).getDao();
        User user = createUser(unique("presence"), null);
        WebClient client = login(user.getUsername(), "secret");
        Collection rows = dao.selectPresence(user.getId());
        assertEquals(1, rows.size());
        Presence presence = (Presence) rows.iterator().next();
        assertEquals(PresenceService.STATE_ACTIVE, presence.getState());

        // Waits over a second so that the refreshed timestamp can be strictly later than the
        // first, as the assertion requires.
        Thread.sleep(1100);
        client.get("/index.jsp");
        assertTrue(dao.selectPresence(user.getId(), presence.getSessionId()).getTimestamp().after(presence.getTimestamp()));

        dao.updateState(PresenceService.STATE_KICK, user.getId(), presence.getSessionId());
        assertTrue(client.get("/index.jsp").contains("Logged in as: anonymous"));
        assertNull(dao.selectPresence(user.getId(), presence.getSessionId()));
    }

    /**
     * Passes as soon as any tracked session holds this user as its current user. It fails only
     * after checking every session.
     */
    @Test
    public void sessionsAreTracked() throws Exception {
        User user = createUser(unique("session"), null);
        login(user.getUsername(), "secret");
        SessionService sessions = (SessionService) Application.getInstance().getService(SessionService.class);
        for (Iterator i = sessions.getSessions().iterator(); i.hasNext();) {
            User current = (User) ((HttpSession) i.next()).getAttribute(SecurityService.SESSION_KEY_CURRENT_USER);
            if (current != null && user.getId().equals(current.getId())) {
                return;
            }
        }
        fail("no session of " + user.getUsername());
    }

    /**
     * A wrong password gets an error on the login page and sets no uid cookie.
     */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        WebClient client = new WebClient();
        String page = client.post("/login.jsp", new String[] {"username", "admin", "password", "wrong", "action", "Login"});
        assertTrue(page, page.contains("Invalid Username Or Password"));
        assertFalse(client.getCookies().containsKey("kacang.services.security.User.uid"));
    }

    /**
     * A taken username, then a taken email, each get their own message. Neither post creates a
     * user under the fresh name.
     */
    @Test
    public void signupRefusesATakenUsernameOrEmail() throws Exception {
        User taken = createUser(unique("taken"), null);
        String name = unique("fresh");
        WebClient client = new WebClient();
        assertTrue(client.post("/signup.jsp", signupForm(taken.getUsername(), name + "@example.com")).contains("Username Already In Use"));
        assertTrue(client.post("/signup.jsp", signupForm(name, (String) taken.getProperty("email1"))).contains("Email Address Already In Use"));
        assertEquals(0, users(name).size());
    }

    /**
     * A post without any password field is refused and creates no user.
     */
    @Test
    public void signupRequiresAPassword() throws Exception {
        String name = unique("nopassword");
        String page = new WebClient().post("/signup.jsp", new String[] {"username", name, "email", name + "@example.com", "action", "Submit"});
        assertTrue(page, page.contains("Please Enter Your Password"));
        assertEquals(0, users(name).size());
    }

    /**
     * Inserts three rows under a fresh UUID, one second apart with s3 newest. It then asks for
     * rows older than now for that user, starting at row 1, one row, sorted by timestamp.
     * Whichever way the sort flag orders them, skipping one of three and taking one gives the
     * middle row, s2.
     */
    @Test
    public void presenceRowsComeFilteredPagedAndSorted() throws Exception {
        PresenceDao dao = (PresenceDao) Application.getInstance().getService(PresenceService.class).getDao();
        String id = UuidGenerator.getInstance().getUuid();
        for (int i = 1; i <= 3; i++) {
            Presence presence = new Presence();
            presence.setUserId(id);
            presence.setUsername("paged");
            presence.setTimestamp(new java.util.Date(1000000000000L + i * 1000));
            presence.setApplicationId(id);
            presence.setSessionId("s" + i);
            presence.setIpAddress("127.0.0.1");
            presence.setState(PresenceService.STATE_ACTIVE);
            dao.insertPresence(presence);
        }
        Collection rows = dao.selectPresence(new DaoQuery().addProperty(new kacang.model.operator.OperatorLessThan("timestamp", new java.util.Date(), "AND"))
            .addProperty(new OperatorEquals("userId", id, "AND")), 1, 1, "timestamp", true);
        // Rows are deleted before the assertions so they do not remain when one fails.
        dao.deletePresence(id);
        assertEquals(1, rows.size());
        assertEquals("s2", ((Presence) rows.iterator().next()).getSessionId());
    }

    /**
     * Appends twelve characters of a fresh UUID, so each test's names and addresses are new in the
     * shared store.
     */
    private static String unique(String prefix) {
        return prefix + UuidGenerator.getInstance().getUuid().substring(0, 12);
    }

    /**
     * Returns the client whatever the outcome. Tests check a page, such as its "Logged in as:"
     * line, to see whether the login took.
     */
    private static WebClient login(String username, String password) throws Exception {
        WebClient client = new WebClient();
        client.post("/login.jsp", new String[] {"username", username, "password", password, "action", "Login"});
        return client;
    }

    /**
     * Password and confirmation are both "secret", the password the tests then log in with.
     */
    private static String[] signupForm(String username, String email) {
        return new String[] {"username", username, "password", "secret", "confirmPassword", "secret", "email", email, "action", "Submit"};
    }

    /**
     * Signs up through the page and returns the body of the activation mail.
     */
    private static String signup(WebClient client, String username, String email) throws Exception {
        client.post("/signup.jsp", signupForm(username, email));
        return mailTo(email);
    }

    private static String mailTo(String email) throws Exception {
        return mailTo(email, 1);
    }

    /**
     * The body of the count-th mail to the address, once it has come.
     */
    private static String mailTo(String email, int count) throws Exception {
        // Runs up to 150 rounds. Each round scans all received mail, counts messages whose first
        // recipient is the address, and returns the count-th body; for count 2 the first match is
        // skipped. Otherwise it waits up to 200 ms for one more message than are now held, so
        // waiting can reach about 30 s before it gives up.
        for (int i = 0; i < 150; i++) {
            MimeMessage[] messages = WebServer.getGreenMail().getReceivedMessages();
            int found = 0;
            for (int m = 0; m < messages.length; m++) {
                if (email.equals(messages[m].getAllRecipients()[0].toString()) && ++found == count) {
                    return GreenMailUtil.getBody(messages[m]);
                }
            }
            WebServer.getGreenMail().waitForIncomingEmail(200, messages.length + 1);
        }
        throw new AssertionError("no mail to " + email);
    }

    /**
     * An active user with password "secret", in a new group holding the permission if one is given.
     */
    private static User createUser(String username, String permission) throws Exception {
        // The password is stored as new Encryption().encrypt gives it for "secret". active is "1",
        // so the user can log in at once.
        User user = new User();
        user.setId(UuidGenerator.getInstance().getUuid());
        user.setUsername(username);
        user.setPassword(new Encryption().encrypt("secret"));
        user.setProperty("email1", username + "@example.com");
        user.setProperty("active", "1");
        security.addUser(user, true);
        // When a permission is given, a group named after the user is created, the user is
        // assigned to it, and the permission is granted under the SecurityService class name.
        if (permission != null) {
            Group group = new Group();
            group.setId(UuidGenerator.getInstance().getUuid());
            group.setGroupName(username);
            group.setProperty("active", "1");
            security.addGroup(group, true);
            security.assignUsers(group.getId(), new String[] {user.getId()});
            security.assignPermissions(group.getId(), SecurityService.class.getName(), new String[] {permission}, null);
        }
        return user;
    }

    /**
     * Lists users with exactly this username. Tests expect an empty result when a signup was
     * refused.
     */
    private static Collection users(String username) throws Exception {
        return security.getUsers(new DaoQuery().addProperty(new OperatorEquals("username", username, "AND")), 0, -1, null, false);
    }

    /**
     * Fails unless exactly one user has the name, so a duplicate made by a signup shows up here.
     */
    private static User findUser(String username) throws Exception {
        Collection list = users(username);
        assertEquals(1, list.size());
        return (User) list.iterator().next();
    }

    /**
     * Fails unless exactly one group has the name.
     */
    private static Group findGroup(String groupName) throws Exception {
        Collection list = security.getGroups(new DaoQuery().addProperty(new OperatorEquals("groupName", groupName, "AND")), 0, -1, null, false);
        assertEquals(1, list.size());
        return (Group) list.iterator().next();
    }
}
