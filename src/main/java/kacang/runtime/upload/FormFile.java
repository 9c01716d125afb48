package kacang.runtime.upload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded through a form, read by StorageFile when it is stored.
 */
public interface FormFile {

    public String getFileName();

    public String getContentType();

    public int getFileSize();

    /**
     * The caller closes the stream when done.
     */
    public InputStream getInputStream() throws FileNotFoundException, IOException;
}
