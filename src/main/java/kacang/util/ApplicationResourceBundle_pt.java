package kacang.util;

/**
 * Application resource bundle for the "pt" locale.
 *
 */
public class ApplicationResourceBundle_pt extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "pt";
    }
    
}
