package kacang.peanut.example;

import java.sql.Types;

import kacang.model.DaoException;
import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutBeanProperty;
import kacang.peanut.model.PeanutProperty;
import kacang.peanut.model.PeanutPropertyOptions;
import kacang.peanut.model.PeanutPropertyValidatorNotEmpty;
import kacang.peanut.model.PeanutPropertyValidatorNumeric;
import kacang.util.Log;

/**
 * Example peanut type: a book with text, number, date, boolean and option properties, stored in
 * table kacang_peanut_example_book. The pages peanuts.jsp, peanutCreate.jsp, peanutView.jsp and
 * peanutEdit.jsp list, create, view, update and delete books.
 */
public class Book extends Peanut {
    /**
     * True once this run has made the table, or found it already there.
     */
    private static boolean tableCreated;

    public Book() {
        // The title is held in Peanut's own name bean property; the others hold their values.
        addProperty(new PeanutBeanProperty(this, "name", DATA_STRING, "Title", FORM_TEXTFIELD, null, null, null, Types.VARCHAR, 255, new PeanutPropertyValidatorNotEmpty("Enter a title")));
        addProperty(new PeanutProperty("summary", DATA_STRING, "Summary", FORM_TEXTBOX, null, null, null, Types.LONGVARCHAR, 0, null));
        addProperty(new PeanutProperty("pages", DATA_INT, "Pages", FORM_TEXTFIELD, null, null, null, Types.INTEGER, 0, new PeanutPropertyValidatorNumeric("Enter a number")));
        addProperty(new PeanutProperty("isbn", DATA_LONG, "ISBN", FORM_TEXTFIELD, null, null, null, Types.BIGINT, 0, new PeanutPropertyValidatorNumeric("Enter a number")));
        addProperty(new PeanutProperty("published", DATA_DATE, "Published", FORM_DATEFIELD, null, null, null, Types.DATE, 0, null));
        addProperty(new PeanutProperty("available", DATA_BOOLEAN, "Available", FORM_CHECKBOX, null, null, null, Types.TINYINT, 0, null));
        addProperty(new PeanutProperty("genre", DATA_STRING, "Genre", FORM_SELECTBOX, null, new PeanutPropertyOptions("fiction=Fiction;history=History;science=Science"), null, Types.VARCHAR, 20, null));
        createTable();
    }

    /**
     * Makes the table through PeanutDao.init when the first book of a run is made. After a restart
     * the table is already there and the failed CREATE TABLE is ignored.
     */
    protected void createTable() {
        synchronized (Book.class) {
            if (!tableCreated) {
                tableCreated = true;
                try {
                    getDao().init(this);
                } catch (DaoException e) {
                    Log.getLog(getClass()).debug("Table not created: " + e.toString());
                }
            }
        }
    }
}
