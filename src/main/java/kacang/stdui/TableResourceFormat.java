/*
 * Shows a value as a localized message whose key is the prefix followed by the value, passing the
 * value's own text as the fallback.
 */
package kacang.stdui;

import kacang.Application;
import kacang.model.DefaultModule;

public class TableResourceFormat implements TableFormat
{
    private String prefix = "";
    private DefaultModule module;

    public TableResourceFormat(String prefix, Class moduleClass)
    {
        this.prefix = prefix;
        if (moduleClass != null)
        {
            try
            {
                // If the module cannot be obtained or cast, module stays null and format uses the
                // application's messages.
                module = (DefaultModule) Application.getInstance().getModule(moduleClass);
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }

    public String format(Object value)
    {
        if (value == null)
        {
            return "";
        }

        if(module != null)
        {
            // With prefix status. and value 2, the key looked up is status.2, and "2" is passed as
            // the second argument.
            return module.getMessage(prefix + value, value.toString());
        }
        else
        {
            return Application.getInstance().getMessage(prefix + value, value.toString());
        }
    }
}
