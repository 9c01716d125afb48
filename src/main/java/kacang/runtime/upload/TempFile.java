/*
 * Presents an input stream as an uploaded file, with name, content type and size set by the caller
 * rather than read from the data. getFileData drains the stream into a byte array and closes it. A
 * null stream surfaces as FileNotFoundException from getInputStream, which getFileData also goes
 * through.
 */
package kacang.runtime.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TempFile implements FormFile {

    protected String fileName;
    protected String contentType;
    /**
     * Whatever size the caller sets; getFileData does not compare it with the number of bytes
     * actually read.
     */
    protected int fileSize;
    protected InputStream inputStream;

    public TempFile(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, appending only the bytes each read reports.
     * The finally block closes the stream even when a read throws, so the stream cannot be read a
     * second time through this object.
     */
    public byte[] getFileData() throws FileNotFoundException, IOException {
        int bufferSize = 4096;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        InputStream is = getInputStream();
        int readLength = 0;
        int totalLength = 0;
        byte[] bytes = new byte[bufferSize];
        try {
            while ((readLength = is.read(bytes, 0, bufferSize)) != -1) {
                byteStream.write(bytes, 0, readLength);
                totalLength += readLength;
            }
        } finally {
            is.close();
        }
        bytes = byteStream.toByteArray();
        byteStream.close();
        return bytes;
    }

    public void destroy() {}

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Returns the same stream object on every call, so whatever one caller consumes is gone for
     * the next.
     */
    public InputStream getInputStream() throws FileNotFoundException, IOException {
        if (inputStream == null) {
            throw new FileNotFoundException();
        }
        return inputStream;
    }
}
