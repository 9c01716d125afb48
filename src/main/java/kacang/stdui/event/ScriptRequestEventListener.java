/*
 * A request listener that runs a BeanShell script on every request. It sets up the interpreter the
 * same way as ScriptActionEventListener: this class's class loader, the variables "application",
 * "wm" and "event", and the shared KACANG_IMPORTS. Any value the script produces is discarded.
 */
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
        Interpreter interpreter = new Interpreter();
        try {
            interpreter.setClassLoader(getClass().getClassLoader());
            interpreter.set("application", Application.getInstance());
            interpreter.set("wm", widgetManager);
            interpreter.set("event", evt);

            for (int j=0; j<ScriptActionEventListener.KACANG_IMPORTS.length; j++) {
                interpreter.eval("import " + ScriptActionEventListener.KACANG_IMPORTS[j] + ";");
            }

            // The script can act only through side effects on the bound objects, because onRequest
            // returns nothing.
            interpreter.eval(script);
        }
        catch (EvalError e) {
            // A script error surfaces as an unchecked RuntimeException that carries only the
            // message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
