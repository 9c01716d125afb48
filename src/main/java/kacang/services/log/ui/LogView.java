/*
 * Shows every stored field of one log entry as a read-only form of caption and value labels, with
 * a Done button. setEntryId stores the id and calls init, which builds a fresh set of labels and
 * replaces the form's children. onRequest then loads that entry through LogService and fills the
 * labels, or blanks them when no id is set. Any action returns the "done" forward.
 */
package kacang.services.log.ui;

import java.text.DateFormat;

import kacang.Application;
import kacang.services.log.Entry;
import kacang.services.log.LogException;
import kacang.services.log.LogService;
import kacang.stdui.Button;
import kacang.stdui.Form;
import kacang.stdui.Label;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

public class LogView extends Form
{
    /**
     * Returned by actionPerformed for every action, so the enclosing page decides where Done
     * leads.
     */
    public final static String FORWARD_DONE = "done";

    protected Label labelId;
    protected Label entryDate;
    protected Label elementId;
    protected Label user;
    protected Label entryLabel;
    protected Label entryDescription;
    protected Label entryIp;
    protected Label sessionId;
    protected Label entryModule;
    protected Button done;
    /**
     * Set through setEntryId. A null or empty value makes onRequest show a blank form.
     */
    protected String entryId;
    protected Entry entry;

    public LogView()
    {
    }

    public LogView(String name)
    {
        super(name);
    }

    public void init()
    {
        super.init();

        // Two columns pair each caption label with its value label, so the addChild order below
        // sets the order of the rows.
        setColumns(2);

        labelId = new Label("labelId");
        entryDate = new Label("entryDate");
        elementId = new Label("elementId");
        user = new Label("user");
        entryLabel = new Label("entryLabel");
        entryDescription = new Label("entryDescription");
        entryIp = new Label("entryIp");
        sessionId = new Label("sessionId");
        entryModule = new Label("module");
        done = new Button("done", "Done");

        // init runs again on every setEntryId and each run creates new label objects, so the
        // previous children are cleared before the new set is added.
        removeChildren();
        addChild(new Label("labelEntryId", "Entry ID"));
        addChild(labelId);
        addChild(new Label("labelDate", "Date"));
        addChild(entryDate);
        addChild(new Label("labelModule", "Module"));
        addChild(entryModule);
        addChild(new Label("labelElement", "Element ID"));
        addChild(elementId);
        addChild(new Label("labelUser", "User"));
        addChild(user);
        addChild(new Label("labelLabel", "Label"));
        addChild(entryLabel);
        addChild(new Label("labelDescription", "Description"));
        addChild(entryDescription);
        addChild(new Label("labelIp", "IP Address"));
        addChild(entryIp);
        addChild(new Label("labelSessionId", "Session ID"));
        addChild(sessionId);
        // The empty caption fills the left cell so the Done button sits in the value column.
        addChild(new Label("labelButton", ""));
        addChild(done);
    }

    public void onRequest(Event evt)
    {
        super.onRequest(evt);

        // Loading happens on each request, so the form always shows the stored values as they are
        // now, not values cached from an earlier request.
        if (entryId != null && !"".equals(entryId)) {
            try {
                LogService service = (LogService)Application.getInstance().getService(LogService.class);
                Entry entry = service.getEntry(entryId);
                labelId.setText(entry.getEntryId());
                // Formats the entry's date with LONG date and LONG time styles in the JVM's
                // default locale.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                entryDate.setText(dateFormat.format(entry.getEntryDate()));
                entryModule.setText(entry.getModule());
                elementId.setText(entry.getElementId());
                // Shows the user as "name [id]", so entries from users with the same name can
                // still be told apart.
                user.setText(entry.getUserName() + " [" + entry.getUserId() + "]");
                entryLabel.setText(entry.getEntryLabel());
                entryDescription.setText(entry.getEntryDescription());
                entryIp.setText(entry.getEntryIp());
                sessionId.setText(entry.getSessionId());
            }
            catch (LogException e) {
                // A failed load is only logged. Labels already set keep their new text, and the
                // rest keep whatever they held before.
                Log.getLog(getClass()).error("", e);
            }
        }
        else {
            // Clears every value label, so a form reused without an id shows nothing from the
            // previous entry.
            entry = null;
            labelId.setText("");
            entryDate.setText("");
            entryModule.setText("");
            elementId.setText("");
            user.setText("");
            entryLabel.setText("");
            entryDescription.setText("");
            entryIp.setText("");
            sessionId.setText("");
        }
    }

    public Forward actionPerformed(Event evt)
    {
        // No button is checked, so any submit on this form leaves the view.
        return new Forward(FORWARD_DONE);
    }

    public String getEntryId()
    {
        return entryId;
    }

    public void setEntryId(String entryId)
    {
        this.entryId = entryId;
        // Calling init here rebuilds the labels and children for the new id. Label references
        // fetched earlier through the getters then point at objects that are no longer on the
        // form.
        init();
    }

    public Label getLabelId()
    {
        return labelId;
    }

    public void setLabelId(Label labelId)
    {
        this.labelId = labelId;
    }

    public Label getEntryDate()
    {
        return entryDate;
    }

    public void setEntryDate(Label entryDate)
    {
        this.entryDate = entryDate;
    }

    public Label getElementId()
    {
        return elementId;
    }

    public void setElementId(Label elementId)
    {
        this.elementId = elementId;
    }

    public Label getUser()
    {
        return user;
    }

    public void setUser(Label user)
    {
        this.user = user;
    }

    public Label getEntryLabel()
    {
        return entryLabel;
    }

    public void setEntryLabel(Label entryLabel)
    {
        this.entryLabel = entryLabel;
    }

    public Label getEntryDescription()
    {
        return entryDescription;
    }

    public void setEntryDescription(Label entryDescription)
    {
        this.entryDescription = entryDescription;
    }

    public Label getEntryIp()
    {
        return entryIp;
    }

    public void setEntryIp(Label entryIp)
    {
        this.entryIp = entryIp;
    }

    public Label getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(Label sessionId)
    {
        this.sessionId = sessionId;
    }

    public Label getEntryModule()
    {
        return entryModule;
    }

    public void setEntryModule(Label entryModule)
    {
        this.entryModule = entryModule;
    }

    public Button getDone()
    {
        return done;
    }

    public void setDone(Button done)
    {
        this.done = done;
    }
}
