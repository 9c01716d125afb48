package kacang.runtime.upload;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses the body of a multipart/form-data request and holds its parts until rollback.
 */
public interface MultipartRequestHandler {

    /**
     * Parses the request body. Any failure is thrown to the caller.
     */
    public void handleRequest(HttpServletRequest request) throws Exception;

    /**
     * Text fields of the parsed form, mapping each name to a String[] of its values.
     */
    public Map getTextElements();

    /**
     * Releases the parts kept from the request. Called once the request is done, even when
     * parsing failed.
     */
    public void rollback();
}
