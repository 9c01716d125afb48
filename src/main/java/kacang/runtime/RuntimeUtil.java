/*
 * Shows an exception on the current response: the exception and its printed stack trace are stored
 * as request attributes, and then the error page is included, which can read them under these
 * keys.
 */
package kacang.runtime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Utility methods.
 */
public class RuntimeUtil {
    public final static String REQUEST_KEY_EXCEPTION = "exception";
    public final static String REQUEST_KEY_STACKTRACE = "stacktrace";
    public final static String URL_ERROR_PAGE = "/debug/error.jsp";

    /**
     * Displays an exception to a page.
     * @param request
     * @param response
     * @param e
     */
    public static void displayException(ServletRequest request, ServletResponse response, Exception e) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The trace is printed into an in-memory buffer so that it can be stored as one
            // string.
            e.printStackTrace(new PrintStream(os));

            request.setAttribute(REQUEST_KEY_EXCEPTION, e);
            request.setAttribute(REQUEST_KEY_STACKTRACE, os.toString());

            // Include, not forward, so the error page output is added after anything already
            // written; any failure here is swallowed.
            request.getRequestDispatcher(URL_ERROR_PAGE).include(request, response);
        }
        catch (Exception re) {
            // do nothing
        }
    }
}
