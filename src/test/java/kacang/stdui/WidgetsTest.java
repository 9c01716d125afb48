/*
 * Drives the example page widgets.jsp over HTTP with WebClient, posting parameters keyed by
 * component path, with cn naming the component and et the event, then checking the returned HTML
 * by substring and regex. Setup grants the anonymous user view and delete rights on the log
 * service so the audit-log table and its delete action appear, and teardown withdraws them and
 * deletes every log entry whose label carries this run's prefix. Helpers build the form post,
 * write labelled log entries and pull row numbers and option values back out of a page, and a few
 * widgets are built directly and fed a proxied request.
 */
package kacang.stdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorLike;
import kacang.services.log.Entry;
import kacang.services.log.LogService;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.HtmlAttributes;
import kacang.util.Log;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit widgets on the example page widgets.jsp, over HTTP, and a few widgets on their own.
 */
public class WidgetsTest {
    private static final String PAGE = "/widgets.jsp";
    /**
     * Field names of the example form are its component path plus a dot and the field name.
     */
    private static final String F = "widgets.form.";
    private static final String TABLE = "widgets.table";
    /** Labels of the log entries this run writes for the table, which lists the audit log. */
    private static final String PREFIX = "widgets-test-" + System.currentTimeMillis() + "-";

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
        // The table on the example page is shown to those who may view the log, and its delete
        // action to those who may delete from it.
        security().assignPermissions(User.ANONYMOUS_ID, LogService.class.getName(), new String[] {
            LogService.PERMISSION_OPERATION_VIEW, LogService.PERMISSION_OPERATION_DELETE}, null);
    }

    @AfterClass
    public static void stop() throws Exception {
        security().unassignPermissions(User.ANONYMOUS_ID);
        LogService log = (LogService) Application.getInstance().getService(LogService.class);
        // Picks this run's entries by their label prefix, each then deleted by its id.
        DaoQuery query = new DaoQuery().addProperty(new OperatorLike("entryLabel", PREFIX, "AND"));
        for (Iterator i = log.getEntries(query, 0, -1, null, false).iterator(); i.hasNext();) {
            log.deleteEntry(((Entry) i.next()).getEntryId());
        }
    }

    @Test
    public void formPostsItsFieldsAndCallsItsListener() throws Exception {
        WebClient client = new WebClient();
        // Each test shows the page once in the client's session before posting to it or sending it
        // events.
        client.get(PAGE);
        String page = client.post(PAGE, form("Paris"));
        // Each string is a field shown again with its posted value: the comment "a<b" comes back
        // escaped as a&lt;b, the hour 9 and minute 30 become selected options, and "Saved Ann" is
        // the listener's message.
        String[] shown = {"value=\"Ann\"", "value=\"42\"", "value=\"2000-01-31\"", "<option value=\"9\" selected>",
            "<option value=\"30\" selected>", ">a&lt;b</textarea>", "value=\"blue\" checked", "value=\"b\" selected",
            "value=\"Paris\"", "value=\"t2\"", "value=\"agree\" checked", "Saved Ann"};
        for (int i = 0; i < shown.length; i++) {
            assertTrue(shown[i], page.contains(shown[i]));
        }
    }

    @Test
    public void failedValidatorShowsItsErrorAndFailsTheFormsAboveIt() throws Exception {
        WebClient client = new WebClient();
        client.get(PAGE);
        // Only the nested form's field is invalid.
        String page = client.post(PAGE, form(""));
        // The nested form's error shows, the valid email raises none, and the outer form reports
        // "Not saved".
        assertTrue(page.contains("Enter a city"));
        assertFalse(page.contains("Not an email address"));
        assertTrue(page.contains("Not saved"));
    }

    @Test
    public void tableFiltersSelectsRowsAndRunsActions() throws Exception {
        // Writes action-1 to action-3, action-3 the newest.
        write("action", 3);
        WebClient client = new WebClient();
        client.get(PAGE);
        String page = client.post(PAGE, new String[] {"cn", TABLE, "et", "action",
            TABLE + ".filterForm.search", PREFIX + "action", TABLE + ".filterForm.filter", "Show"});
        // The table lists newest first, so the filtered rows read 3 2 1.
        assertEquals("3 2 1", rows(page, "action"));
        // Captures each row's selection key in row order: the first find is entry 3, and after two
        // more finds the group holds the third row, entry 1, so deleting both leaves only 2.
        Matcher key = Pattern.compile("name=\"" + TABLE + ".sel\" value=\"([^\"]*)\"").matcher(page);
        key.find();
        String first = key.group(1);
        key.find();
        key.find();
        // The model gets "delete" only because the filter form is submitted before the table.
        page = client.post(PAGE, new String[] {"cn", TABLE, "et", "action", TABLE + ".sel", first,
            TABLE + ".sel", key.group(1), TABLE + ".delete", "Delete"});
        assertEquals("2", rows(page, "action"));
    }

    @Test
    public void tablePagesAndSorts() throws Exception {
        write("paging", 6);
        WebClient client = new WebClient();
        client.get(PAGE);
        String page = client.post(PAGE, new String[] {"cn", TABLE, "et", "action", TABLE + ".filterForm.search",
            PREFIX + "paging", TABLE + ".filterForm.pageSizeSelectBox", "5", TABLE + ".filterForm.filter", "Show"});
        // With a page size of 5 the newest five of six entries show, 6 down to 2, over two pages.
        assertEquals("6 5 4 3 2", rows(page, "paging"));
        assertTrue(page.contains("Page 1 of 2"));
        // A column not sorted on yet sorts ascending.
        page = client.get(PAGE + "?cn=" + TABLE + "&et=sort&sort=entryLabel&desc=true");
        // Sorting ascending by label puts 1 to 5 on the first page.
        assertEquals("1 2 3 4 5", rows(page, "paging"));
        page = client.get(PAGE + "?cn=" + TABLE + "&et=page&page=2");
        // The second page keeps the ascending sort and so holds only entry 6.
        assertEquals("6", rows(page, "paging"));
        assertTrue(page.contains("Page 2 of 2"));
    }

    @Test
    public void containersSwitchTabsMinimizeAndCloseAndSelectTreeNodes() throws Exception {
        WebClient client = new WebClient();
        client.get(PAGE);
        // sc picks the tab to show by its component path.
        String page = client.get(PAGE + "?cn=widgets.tabs&sc=widgets.tabs.second");
        assertTrue(page.contains("Second tab"));
        assertFalse(page.contains("First tab"));
        // min hides the portlet's content and max shows it again; close removes the portlet along
        // with every link carrying its cn.
        assertFalse(client.get(PAGE + "?cn=widgets.portlet&et=min").contains("Portlet content"));
        assertTrue(client.get(PAGE + "?cn=widgets.portlet&et=max").contains("Portlet content"));
        assertFalse(client.get(PAGE + "?cn=widgets.portlet&et=close").contains("cn=widgets.portlet"));
        page = client.get(PAGE + "?cn=widgets.tree&id=widgets.tabs.first");
        // The selected tree node is drawn bold and no longer links to its own id.
        assertTrue(page.contains("<b>first</b>"));
        assertFalse(page.contains("id=widgets.tabs.first\""));
    }

    @Test
    public void selectBoxesPostMovedAndOrderedOptions() throws Exception {
        WebClient client = new WebClient();
        client.get(PAGE);
        // The popup select box's table picks a user for it.
        String popup = "widgets.boxes.users.popupPanel.popupForm";
        // The admin user's id is what the popup table's row key and the box's option value must
        // be.
        String admin = ((User) security().getUsers(new DaoQuery().addProperty(new OperatorEquals("username", "admin", "AND")),
            0, 1, null, false).iterator().next()).getId();
        // The popup page is shown first, then a post with page size 20 selects the admin row
        // through the Select action.
        client.get("/common/popup.jsp?name=" + popup);
        client.post("/common/popup.jsp", new String[] {"cn", popup, "et", "action", popup + ".popupTable.filterForm.pageSizeSelectBox", "20",
            popup + ".popupTable.sel", admin, popup + ".popupTable.select", "Select"});
        // After the popup's selection the main page's users box holds admin as its only option.
        assertEquals(admin, options(client.get(PAGE), "widgets.boxes.users"));

        String page = client.post(PAGE, new String[] {"cn", "widgets.boxes", "et", "action",
            "widgets.boxes.combo.rightSelect", "b", "widgets.boxes.combo.rightSelect", "a",
            "widgets.boxes.order", "3", "widgets.boxes.order", "1", "widgets.boxes.order", "2",
            "widgets.boxes.sortableCombo.rightSelect", "c", "widgets.boxes.sortableCombo.rightSelect", "a",
            "widgets.boxes.users", admin});
        assertEquals(admin, options(page, "widgets.boxes.users"));
        // Options not posted to a right list stay on the left: c for the combo, b for the sortable
        // combo, while the right lists and the order box keep the posted order.
        assertEquals("c", options(page, "widgets.boxes.combo.leftSelect"));
        assertEquals("b a", options(page, "widgets.boxes.combo.rightSelect"));
        assertEquals("3 1 2", options(page, "widgets.boxes.order"));
        assertEquals("b", options(page, "widgets.boxes.sortableCombo.leftSelect"));
        assertEquals("c a", options(page, "widgets.boxes.sortableCombo.rightSelect"));
    }

    @Test
    public void selectBoxTakesAnAddedOptionAfterASubmit() {
        SelectBox box = new SelectBox("fruit");
        // The proxied request answers every parameter with {"a"}, so the submit selects a, and the
        // added b follows it, giving [a, b].
        box.onSubmit(new Event(null, box, "action", request(new String[] {"a"}), null));
        box.addSelectedOption("b");
        assertEquals("[a, b]", box.getValue().toString());
    }

    @Test
    public void sortableComboSelectBoxInitialisesOutsideAForm() {
        SortableComboSelectBox box = new SortableComboSelectBox("box");
        box.init();
        // Initialising with no form around it still builds the box's four children.
        assertEquals(4, box.getChildren().size());
    }

    @Test
    public void timeFieldWithoutAFormatGivesAndTakesItsValue() {
        Date date = new Date(0);
        TimeField field = new TimeField("time", date);
        // With no format set the field formats and parses with DateFormat.getInstance, so date 0
        // gives that text and the text of one hour, 3600000 ms, parses back to that date.
        assertEquals(DateFormat.getInstance().format(date), field.getValue());
        field.setValue(DateFormat.getInstance().format(new Date(3600000)));
        assertEquals(new Date(3600000), field.getDate());
    }

    @Test
    public void bottomAlignmentIsTheHtmlValue() {
        assertEquals("bottom", HtmlAttributes.VALIGN_BOTTOM);
    }

    /**
     * A request whose every parameter has the given values.
     */
    private static HttpServletRequest request(final String[] values) {
        // The proxy returns the given values for getParameterValues whatever the name asked, and
        // null for any other call.
        return (HttpServletRequest) Proxy.newProxyInstance(WidgetsTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return "getParameterValues".equals(method.getName()) ? values : null;
                }
            });
    }

    /**
     * A post of the example form, valid but for the city of its nested form.
     */
    private static String[] form(String city) {
        // Every field is valid except possibly the city, the one value the caller chooses; the
        // time and colour fields post named parts after an asterisk.
        return new String[] {"cn", "widgets.form", "et", "action", F + "name", "Ann", F + "password", "secret",
            F + "email", "ann@example.com", F + "age", "42", F + "birthday", "2000-01-31", F + "start", "",
            F + "time*hour", "9", F + "time*minute", "30", F + "comment", "a<b", F + "text", "<p>rich</p>",
            F + "colour*colour", "blue", F + "fruit", "b", F + "address.city", city, F + "token", "t2",
            F + "agree", "agree", F + "submit", "Submit"};
    }

    /**
     * Writes log entries labelled name-1 to name-n, the last the newest.
     */
    private static void write(String name, int n) {
        for (int i = 1; i <= n; i++) {
            // Entry i is dated n - i minutes before now, so with n = 3 entry 1 is two minutes old
            // and entry 3 is now.
            Date date = new Date(System.currentTimeMillis() - (n - i) * 60000L);
            Log.getLog(WidgetsTest.class).write(date, null, User.ANONYMOUS_ID, PREFIX + name + "-" + i, "", "127.0.0.1", null);
        }
    }

    /**
     * The numbers of the entries named name in the table, in their order.
     */
    private static String rows(String page, String name) {
        StringBuffer rows = new StringBuffer();
        // Collects the number after each of this run's labels for name, so a cell with label
        // PREFIX + "action-2" yields 2; numbers are joined by single spaces.
        Matcher m = Pattern.compile("<td>" + PREFIX + name + "-(\\d+)</td>").matcher(page);
        while (m.find()) {
            rows.append(rows.length() > 0 ? " " : "").append(m.group(1));
        }
        return rows.toString();
    }

    /**
     * The option values of the select box, in their order.
     */
    private static String options(String page, String select) {
        // DOTALL lets the lazy match span line breaks up to the first closing select after the
        // named one, and Pattern.quote keeps the dots in the name literal.
        Matcher m = Pattern.compile("<select name=\"" + Pattern.quote(select) + "\".*?</select>", Pattern.DOTALL).matcher(page);
        // Fails naming the box if the page has no such select.
        assertTrue(select, m.find());
        StringBuffer values = new StringBuffer();
        Matcher option = Pattern.compile("<option value=\"([^\"]*)\"").matcher(m.group());
        while (option.find()) {
            values.append(values.length() > 0 ? " " : "").append(option.group(1));
        }
        return values.toString();
    }

    private static SecurityService security() {
        return (SecurityService) Application.getInstance().getService(SecurityService.class);
    }
}
