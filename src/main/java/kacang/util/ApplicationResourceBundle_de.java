package kacang.util;

/**
 * Application resource bundle for the "de" locale.
 *
 */
public class ApplicationResourceBundle_de extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "de";
    }
    
}
