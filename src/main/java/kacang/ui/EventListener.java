package kacang.ui;

import java.io.Serializable;

/**
 * Listener that listens to events such as a button clicked, link clicked, checkbox toggled etc.
 */
public interface EventListener extends Serializable {
    /**
     * handles the event
     * @param evt the event
     * @return the forward to goto (or null for no forward)
     */
    public Forward actionPerformed(Event evt);
}
