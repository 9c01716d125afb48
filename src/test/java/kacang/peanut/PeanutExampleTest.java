/*
 * Drives the Book example through its JSP pages with WebClient, and checks a few Peanut
 * persistence and form-binding rules directly on model objects. Every book a test writes has a
 * title starting with PREFIX, which holds the run's start time, and the class teardown deletes
 * every book matching it. book() and list() build the posted name/value arrays whose field names
 * are the form or table name, a dot and the field. count() counts title links in the returned
 * HTML. Chapter is a separate Peanut type whose table one test creates and drops around itself.
 */
package kacang.peanut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kacang.WebClient;
import kacang.WebServer;
import kacang.peanut.example.Book;
import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutProperty;
import kacang.stdui.Form;
import kacang.stdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The peanut example, books of kacang.peanut.example.Book, over its pages.
 */
public class PeanutExampleTest {
    /**
     * These names double as the cn value of each posted event and as the prefix of every field
     * name in that form.
     */
    private static final String CREATE = "peanutCreate.form";
    private static final String EDIT = "peanutEdit.form";
    private static final String TABLE = "peanuts.table";
    /** Titles of the books this run writes. */
    private static final String PREFIX = "peanut-test-" + System.currentTimeMillis() + "-";

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        Book book = new Book();
        // The pattern PREFIX followed by % finds every book this run wrote, so books left behind
        // by a failed test are removed too.
        for (Iterator i = book.find("name LIKE ?", new Object[] {PREFIX + "%"}, null, null, false, 0, -1).iterator(); i.hasNext();) {
            ((Peanut) i.next()).delete();
        }
    }

    @Test
    public void bookIsCreatedListedViewedUpdatedAndDeleted() throws Exception {
        WebClient client = new WebClient();
        client.get("/peanutCreate.jsp");
        // A successful create ends on the list page; client.url is checked because the post's
        // response arrives from a different page than the one posted to.
        client.post("/peanutCreate.jsp", book(CREATE, PREFIX + "crud", "buttonCreate"));
        assertTrue(client.url, client.url.endsWith("/peanuts.jsp"));
        // In the list, the row link carries the book's id in its et=sel query, with the
        // HTML-escaped ampersand. The group captures the id up to the closing quote, and the title
        // must follow directly.
        Matcher link = Pattern.compile("et=sel&amp;id=([^\"]*)\">" + PREFIX + "crud<").matcher(list(client, PREFIX, ""));
        assertTrue(link.find());
        String id = link.group(1);

        // A sel event on the table sends the client to the view page for that id, which must show
        // the posted date and genre.
        String page = client.get("/peanuts.jsp?cn=" + TABLE + "&et=sel&id=" + id);
        assertTrue(client.url, client.url.endsWith("/peanutView.jsp?id=" + id));
        assertTrue(page.contains("1869-01-01") && page.contains("history"));

        client.get("/peanutEdit.jsp?id=" + id);
        client.post("/peanutEdit.jsp", book(EDIT, PREFIX + "updated", "buttonUpdate"));
        assertTrue(client.url, client.url.endsWith("/peanuts.jsp"));
        assertTrue(client.get("/peanutView.jsp?id=" + id).contains(PREFIX + "updated"));

        // Delete posts the same field values as the update, with only the clicked button
        // differing. After it, viewing the same id must show the unavailable message.
        client.post("/peanutEdit.jsp", book(EDIT, PREFIX + "updated", "buttonDelete"));
        assertTrue(client.url, client.url.endsWith("/peanuts.jsp"));
        assertTrue(client.get("/peanutView.jsp?id=" + id).contains("Object " + id + " unavailable"));
    }

    @Test
    public void failedValidatorSavesNothing() throws Exception {
        WebClient client = new WebClient();
        client.get("/peanutCreate.jsp");
        // An empty title fails the validator: the client stays on the create page, which shows
        // both the validator's text and the not-saved notice.
        String page = client.post("/peanutCreate.jsp", book(CREATE, "", "buttonCreate"));
        assertTrue(client.url, client.url.endsWith("/peanutCreate.jsp"));
        assertTrue(page.contains("Enter a title") && page.contains("Not saved"));
    }

    @Test
    public void emptyFilterListsRowsWithNullsAndAFilledOneNarrowsThem() throws Exception {
        // The bare book has NULL in every column but id and name.
        Book bare = new Book();
        // These books are made through the model rather than the pages, so the bare one has only
        // id and name filled in.
        bare.setName(PREFIX + "filter-bare");
        bare.create();
        Book history = new Book();
        history.setName(PREFIX + "filter-history");
        history.setProperty("genre", "history");
        history.create();

        WebClient client = new WebClient();
        client.get("/peanuts.jsp");
        // An empty genre filter must still list the bare book, whose genre is NULL, so both books
        // of this prefix appear. Filtering on "history" must then leave exactly one.
        assertEquals(2, count(list(client, PREFIX + "filter-", ""), PREFIX));
        String page = list(client, PREFIX + "filter-", "history");
        assertEquals(1, count(page, PREFIX));
        assertTrue(page.contains(PREFIX + "filter-history"));
    }

    @Test
    public void booleanReadBackAsANumberIsChecked() throws Exception {
        Book book = new Book();
        book.setName(PREFIX + "boolean");
        // Stored as a Boolean; when the edit page reads it back as a number, the checkbox must
        // still come out checked.
        book.setProperty("available", Boolean.TRUE);
        book.create();

        String page = new WebClient().get("/peanutEdit.jsp?id=" + book.getId());
        assertTrue(page.contains("value=\"available\" checked"));
    }

    @Test
    public void longReadsBackWhole() throws Exception {
        Book book = new Book();
        book.setName(PREFIX + "long");
        // 9780140447934 is beyond the int range, so the view must show all 13 digits.
        book.setProperty("isbn", new Long(9780140447934L));
        book.create();

        assertTrue(new WebClient().get("/peanutView.jsp?id=" + book.getId()).contains("9780140447934"));
    }

    @Test
    public void editPageOfABookAfterAMissingOneShowsNoError() throws Exception {
        Book book = new Book();
        book.setName(PREFIX + "after-missing");
        book.create();

        WebClient client = new WebClient();
        // Asking for a missing id shows its error first; the next edit page in the same client
        // must not carry that message over.
        assertTrue(client.get("/peanutEdit.jsp?id=missing").contains("Object missing unavailable"));
        String page = client.get("/peanutEdit.jsp?id=" + book.getId());
        assertFalse(page.contains("unavailable"));
        assertTrue(page.contains(PREFIX + "after-missing"));
    }

    @Test
    public void propertyNameInsideAnotherIsNotRewritten() throws Exception {
        Chapter chapter = new Chapter();
        // Chapter has no table of its own until init makes it, and destroy in the finally block
        // drops it even when an assertion fails.
        chapter.getDao().init(chapter);
        try {
            chapter.setProperty("page", new Integer(7));
            chapter.setProperty("pages", new Integer(12));
            chapter.create();
            Object[] args = {new Integer(12)};
            // The property name "page" is contained in "pages". The condition "pages=?" must be
            // mapped to page_count as a whole, so exactly the one row with 12 matches, both in
            // count and in find.
            assertEquals(1, chapter.count("pages=?", args));
            assertEquals(1, chapter.find("pages=?", args, null, null, false, 0, -1).size());
        } finally {
            chapter.getDao().destroy(chapter);
        }
    }

    @Test
    public void emptyNumberFieldGivesZero() throws Exception {
        Chapter chapter = new Chapter();
        Form form = new Form("form");
        TextField page = new TextField("page");
        page.setValue("");
        form.addChild(page);

        // constructObject copies the form's values into the chapter; an empty text for an int
        // property must end as Integer 0.
        chapter.getInspector().constructObject(form, chapter);
        assertEquals(new Integer(0), chapter.getProperty("page"));
    }

    /**
     * A type of this test's own whose columns are named apart from its properties; the test that
     * needs its table makes and drops it.
     */
    public static class Chapter extends Peanut {
        public Chapter() {
            // The columns first_page and page_count differ from the property names, so every
            // condition on a property has to be translated before it reaches SQL.
            addProperty(new PeanutProperty("page", DATA_INT, "First page", FORM_TEXTFIELD, null, null, "first_page", Types.INTEGER, 0, null));
            addProperty(new PeanutProperty("pages", DATA_INT, "Pages", FORM_TEXTFIELD, null, null, "page_count", Types.INTEGER, 0, null));
        }
    }

    /**
     * The fields of a book form, with the given title and button clicked.
     */
    private String[] book(String form, String name, String button) {
        // Name/value pairs in order. The last pair names the clicked button, which is the only
        // field that changes between create, update and delete.
        return new String[] {"cn", form, "et", "action", form + ".name", name, form + ".summary", "A summary",
            form + ".pages", "1225", form + ".isbn", "9780140447934", form + ".published", "1869-01-01",
            form + ".available", "available", form + ".genre", "history", form + "." + button, "x"};
    }

    /**
     * The list page filtered by title and genre.
     */
    private String list(WebClient client, String name, String genre) throws Exception {
        // Posts the filter form of the table with both filter fields and the Show button,
        // returning the filtered list page.
        return client.post("/peanuts.jsp", new String[] {"cn", TABLE, "et", "action", TABLE + ".filterForm.name", name,
            TABLE + ".filterForm.genre", genre, TABLE + ".filterForm.filter", "Show"});
    }

    private int count(String page, String text) {
        // Splitting on ">" plus the text with limit -1 keeps trailing pieces, so the number of
        // pieces minus one is the number of matches. For example, two title links give three
        // pieces and a count of 2.
        return page.split(Pattern.quote(">" + text), -1).length - 1;
    }
}
