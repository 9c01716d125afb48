package kacang.runtime.upload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Parses multipart/form-data with commons-fileupload, writing every part to a temp file in
 * java.io.tmpdir. The temp files are deleted by rollback.
 */
public class DiskMultipartRequestHandler implements MultipartRequestHandler {

    public static final String DEFAULT_ENCODING = "UTF-8";

    private List items;
    private Map textElements = new HashMap();

    /**
     * Text fields are decoded with the request's character encoding, or UTF-8 when it has none.
     */
    public void handleRequest(HttpServletRequest request) throws Exception {
        String encoding = request.getCharacterEncoding();
        if (encoding == null) {
            encoding = DEFAULT_ENCODING;
        }

        // A threshold of 0 sends every non-empty part to disk rather than keeping it in memory.
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(0, null));
        items = upload.parseRequest(request);

        for (Iterator i = items.iterator(); i.hasNext();) {
            FileItem item = (FileItem) i.next();
            if (item.isFormField()) {
                // Repeated names keep their values in the order they were posted.
                String name = item.getFieldName();
                String[] values = (String[]) textElements.get(name);
                String[] newValues;
                if (values == null) {
                    newValues = new String[1];
                }
                else {
                    newValues = new String[values.length + 1];
                    System.arraycopy(values, 0, newValues, 0, values.length);
                }
                newValues[newValues.length - 1] = item.getString(encoding);
                textElements.put(name, newValues);
            }
        }
    }

    public Map getTextElements() {
        return textElements;
    }

    /**
     * Deletes the temp files of all parts. Does nothing when parsing failed, since commons-fileupload
     * then removes what it wrote itself.
     */
    public void rollback() {
        if (items == null) {
            return;
        }
        for (Iterator i = items.iterator(); i.hasNext();) {
            FileItem item = (FileItem) i.next();
            item.delete();
        }
    }
}
