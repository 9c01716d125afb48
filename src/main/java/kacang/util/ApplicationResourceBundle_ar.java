package kacang.util;

/**
 * Application resource bundle for the "ar" locale.
 *
 */
public class ApplicationResourceBundle_ar extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "ar";
    }
    
}
