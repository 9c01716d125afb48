package kacang.runtime.upload;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps a multipart/form-data request so that its form fields are read as request parameters.
 * Until a handler is set, parameters come from the wrapped request.
 */
public class MultipartRequest extends HttpServletRequestWrapper {

    private MultipartRequestHandler multipartHandler;

    public MultipartRequest(HttpServletRequest request) {
        super(request);
    }

    public void setMultipartHandler(MultipartRequestHandler multipartHandler) {
        this.multipartHandler = multipartHandler;
    }

    /**
     * Returns the first value of the field, or null when there is none.
     */
    public String getParameter(String name) {
        if (multipartHandler == null) {
            return super.getParameter(name);
        }
        String[] values = getParameterValues(name);
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    public String[] getParameterValues(String name) {
        if (multipartHandler == null) {
            return super.getParameterValues(name);
        }
        return (String[]) multipartHandler.getTextElements().get(name);
    }

    public Enumeration getParameterNames() {
        if (multipartHandler == null) {
            return super.getParameterNames();
        }
        return Collections.enumeration(multipartHandler.getTextElements().keySet());
    }

    public Map getParameterMap() {
        if (multipartHandler == null) {
            return super.getParameterMap();
        }
        return Collections.unmodifiableMap(multipartHandler.getTextElements());
    }
}
