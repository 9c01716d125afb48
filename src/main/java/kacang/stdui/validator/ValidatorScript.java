/*
 * Validates a field by running a BeanShell script that must evaluate to a Boolean. The script sees
 * the application instance as "application", the widget manager as "wm", and the field itself
 * under its own name.
 */
package kacang.stdui.validator;

import bsh.EvalError;
import bsh.Interpreter;

import kacang.Application;
import kacang.stdui.FormField;
import kacang.ui.WidgetManager;

public class ValidatorScript extends Validator {
    private String script = "";
    private WidgetManager widgetManager;

    public void setScript(String script) {
        this.script = script;
    }

    public void setWidgetManager(WidgetManager widgetManager) {
        this.widgetManager = widgetManager;
    }

    public boolean validate(FormField formField) {
        Interpreter interpreter = new Interpreter();
        try {
            interpreter.setClassLoader(getClass().getClassLoader());
            interpreter.set("application", Application.getInstance());
            interpreter.set("wm", widgetManager);
            // Binding under the field's name means the script refers to the field by that name,
            // with no fixed variable.
            interpreter.set(formField.getName(), formField);

            // A script yielding null or a non-Boolean ends in an unchecked exception from the cast
            // or from unboxing, since only EvalError is caught.
            Boolean result = (Boolean) interpreter.eval(script);

            return result.booleanValue();
        }
        catch (EvalError e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
