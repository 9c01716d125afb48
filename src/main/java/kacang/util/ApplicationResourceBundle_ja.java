package kacang.util;

/**
 * Application resource bundle for the "ja" locale.
 *
 */
public class ApplicationResourceBundle_ja extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "ja";
    }
    
}
