package kacang.stdui;

import java.io.Serializable;

/**
 * An action offered on the selected rows of a Table. The Table makes a button named after the
 * action; a confirmation, if given, is asked before it submits.
 */
public class TableAction implements Serializable
{
    private String action;
    private String label;
    private String confirmation;

    public TableAction(String action, String label)
    {
        this.action = action;
        this.label = label;
    }

    public TableAction(String action, String label, String confirmation)
    {
        this.action = action;
        this.label = label;
        this.confirmation = confirmation;
    }

    public String getAction()
    {
        return action;
    }

    public String getLabel()
    {
        return label;
    }

    public String getConfirmation()
    {
        return confirmation;
    }
}
