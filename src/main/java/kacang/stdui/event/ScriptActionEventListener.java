/*
 * An action listener whose behaviour is a BeanShell script. Each event gets a fresh Interpreter.
 * The interpreter is given this class's class loader, has the application instance, the widget
 * manager and the event bound as "application", "wm" and "event", and imports the packages in
 * KACANG_IMPORTS. The script's result is returned only when it is a Forward; any other result
 * gives null.
 */
package kacang.stdui.event;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.Serializable;

import kacang.Application;
import kacang.ui.Event;
import kacang.ui.EventListener;
import kacang.ui.Forward;
import kacang.ui.WidgetManager;

public class ScriptActionEventListener implements EventListener, Serializable {
    /**
     * Import targets evaluated before every script. ScriptRequestEventListener reuses this array,
     * so a change here affects both listeners.
     */
    public static final String[] KACANG_IMPORTS = {"kacang.ui.*", "kacang.stdui.*", "kacang.event.*", "kacang.Application"};

    private String script = "";
    private WidgetManager widgetManager;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public WidgetManager getWidgetManager() {
        return widgetManager;
    }

    public void setWidgetManager(WidgetManager widgetManager) {
        this.widgetManager = widgetManager;
    }

    public Forward actionPerformed(Event evt) {
        Forward forward = null;

        // A new interpreter per call keeps no variables or imports from one event to the next.
        Interpreter interpreter = new Interpreter();
        try {
            interpreter.setClassLoader(getClass().getClassLoader());
            interpreter.set("application", Application.getInstance());
            interpreter.set("wm", widgetManager);
            interpreter.set("event", evt);

            for (int j=0; j<KACANG_IMPORTS.length; j++) {
                interpreter.eval("import " + KACANG_IMPORTS[j] + ";");
            }

            Object result = interpreter.eval(script);
            if (result instanceof Forward) {
                forward = (Forward) result;
            }

            return forward;
        }
        catch (EvalError e) {
            // Only the message is carried over; the EvalError is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }
}
