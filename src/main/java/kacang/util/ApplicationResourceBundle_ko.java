package kacang.util;

/**
 * Application resource bundle for the "ko" locale.
 *
 */
public class ApplicationResourceBundle_ko extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "ko";
    }
    
}
