package kacang.stdui.event;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.Serializable;

import kacang.Application;
import kacang.ui.Event;
import kacang.ui.RequestEventListener;
import kacang.ui.WidgetManager;

public class ScriptRequestEventListener implements RequestEventListener, Serializable {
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

    public void onRequest(Event evt) {
        // Same bindings and imports as the action listener, with a new interpreter per request.
        Interpreter i = new Interpreter();
        try {
            i.setClassLoader(getClass().getClassLoader());
            i.set("application", Application.getInstance());
            i.set("wm", widgetManager);
            i.set("event", evt);

            for (int j=0; j<ScriptActionEventListener.KACANG_IMPORTS.length; j++) {
                i.eval("import " + ScriptActionEventListener.KACANG_IMPORTS[j] + ";");
            }

            // The result is discarded, so only side effects count.
            i.eval(script);
        }
        catch (EvalError e) {
            // Evaluation errors surface unchecked, carrying only the message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
