package kacang.util;

/**
 * Application resource bundle for the "th" locale.
 *
 */
public class ApplicationResourceBundle_th extends ApplicationResourceBundle {

    @Override
    public String getLocaleString() {
        return "th";
    }

}
