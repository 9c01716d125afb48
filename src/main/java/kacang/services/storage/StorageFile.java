package kacang.services.storage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.StringTokenizer;

import kacang.Application;
import kacang.model.DefaultDataObject;
import kacang.runtime.upload.FormFile;

/**
 * StorageFile represents an unique storage file.
 */
public class StorageFile extends DefaultDataObject {

    /**
     * Storage paths always use "/" whatever the platform separator is.
     */
    public static final String SEPARATOR = "/";
    private String parentDirectoryPath;
    private String name;                  // filename
    private long size;
    private String description;           // file description
    private String contentType;           // mime encoding (used when dealing with a single file)
    /**
     * When set, getInputStream returns this stream rather than reading from storage.
     */
    private InputStream inputStream;      // used for storing, the stream is closed immediately once the file is stored
    private String ownerId;               // userId of original storer
    private Date modified;         // last modified date time of the file

    /**
     * Default constructor.
     */
    protected StorageFile() {
    }

    /**
     * Overloaded constructor using a single point delimited path as the storage file location
     */
    public StorageFile(String fullPath) {
        // "a/b/c.txt" gives parent "a/b" and name "c.txt". "c.txt" alone leaves the parent null,
        // which reads back as "".
        if (fullPath != null) {
            int separatorIndex = fullPath.lastIndexOf(SEPARATOR);
            if (separatorIndex >= 0) {
                String parentPath = fullPath.substring(0, separatorIndex);
                String name = fullPath.substring(separatorIndex + 1);
                setParentDirectoryPath(parentPath);
                setName(name);
            }
            else {
                setName(fullPath);
            }
        }
    }

    /**
     * Overloaded constructor using a specific directoryPath and name for the storage file location.
     * @param directoryPath	directory without the filename
     */
    public StorageFile(String directoryPath, String name) {
        setParentDirectoryPath(directoryPath);
        setName(name);
    }

    /**
     * Overloaded constructor copying another StorageFile into a directory
     */
    public StorageFile(String directoryPath, StorageFile file) throws StorageException, FileNotFoundException {
        setParentDirectoryPath(directoryPath);
        setName(file.getName());
        setSize(file.getSize());
        setContentType(file.getContentType());
        // The new file reads from the same stream as the source, so only one of the two can
        // consume it.
        setInputStream(file.getInputStream());
    }

    /**
     * Overloaded constructor using a FormFile
     */
    public StorageFile(String directoryPath, FormFile file) throws IOException {
        setParentDirectoryPath(directoryPath);
        setName(file.getFileName());
        setSize(file.getFileSize());
        setContentType(file.getContentType());
        setInputStream(file.getInputStream());
    }

    /**
     * The id of a StorageFile is its absolute path.
     */
    public String getId() {
        // The absolute path doubles as the id, so two objects with the same path share an id.
        return getAbsolutePath();
    }

    /**
     * Get absolute path to the location of this StorageFile
     */
    public String getAbsolutePath() {
        // With an empty parent, the result starts with the separator: parent "" and name "x" give
        // "/x".
        return getParentDirectoryPath() + SEPARATOR + getName();
    }

    public String toString() {
        return getId();
    }

    // getters and setters

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the content type for this file
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Set the (MIME) content type for this file
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    /**
     * Get the parent directory path
     * @return relative path to the parent directory
     */
    public String getParentDirectoryPath() {
        // Both null and "/" read back as "", so a root-level file yields "/name" rather than
        // "//name".
        return (parentDirectoryPath != null && !SEPARATOR.equals(parentDirectoryPath)) ? parentDirectoryPath : "";
    }

    /**
     * Set the parent directory path as a single delimited path
     */
    public void setParentDirectoryPath(String parentDirectoryPath) {
        this.parentDirectoryPath = parentDirectoryPath;
    }

    /**
     * Get name of this file
     */
    public String getName() {
        return (name != null) ? name : "";
    }

    /**
     * Set name (excluding directory) of this file
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get size of this file
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Set size of file
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Obtain the binary data of this file as a byte array
	 * @throws StorageException
	 */
	public byte[] getData() throws StorageException {
		InputStream in = null;
		try {
			in = getInputStream();
			if (in == null) {
				throw new StorageException("InputStream is NULL!");
			}
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
        		int readLength = 0;
        		int offset = 0;

	        	// do not allocate more than 64k bytes at once
			int bufferSize = 65536;
			byte[] bytes = new byte[bufferSize];

        		// offset stays 0, so each chunk is read into the start of the 64 KB buffer and
        		// appended.
        		while ((readLength = in.read(bytes, offset, bufferSize)) != -1) {
        			bs.write(bytes, offset, readLength);
        		}
        		bytes = bs.toByteArray();

        		// The stream is closed here, so it cannot be read a second time through this
        		// object.
        		in.close();
        		bs.close();

        		return bytes;
        	}
        	catch (StorageException e) {
        		throw e;
        	}
        	catch (Exception e) {
        		throw new StorageException(e.toString());
        	}
        	finally {
        		// Also closes the stream when a read fails.
        		try { in.close(); }
        		catch (Exception e) {}
        	}
	}

	/**
	 * Obtain the StorageService
	 * @return StorageService
	 */
	public StorageService getService() {
	    return (StorageService) Application.getInstance().getService(StorageService.class);
	}

	/**
	 * Obtain an InputStream for this file.
	 * You will have to explicitly call close.
	 * @throws FileNotFoundException
	 * @throws StorageException
	 */
	public InputStream getInputStream() throws FileNotFoundException, StorageException {
	    // return inputStream if available (to avoid rereading from the persistent storage)
	    if (inputStream != null) {
	        // The same stream object is returned on every call; a stream that was set is never
	        // reopened from storage.
	        return inputStream;
	    }

		StorageService service = getService();
		if (service == null) {
			throw new StorageException("StorageService unavailable");
		}
		return service.getInputStream(this);
	}

	/**
	 * Directly assign an InputStream to this file.
	 * If the StorageFile is retrieved from persistent storage,
	 * it is important not to set an inputStream since this will avoid
	 * reading from the disk/database when using getInputStream()
	 */
	public void setInputStream(InputStream inputStream) {
	    this.inputStream = inputStream;
	}

	/**
	 * Method to determine whether this storage is a directory or not
	 */
	public boolean isDirectory() {
	    return false;
	}

	/**
	 * Get StorageDirectory of this StorageFile
	 * @throws FileNotFoundException
	 * @throws StorageException
	 */
	public StorageDirectory getParentDirectory() throws FileNotFoundException, StorageException {
		StorageService service = getService();
		if (service == null) {
			throw new StorageException("StorageService unavailable");
		}
		try {
			// If the parent path is a file, get returns a plain StorageFile and the cast fails,
			// which is reported as an invalid parent.
			return (StorageDirectory)service.get(new StorageDirectory(getParentDirectoryPath()));
		}
		catch (ClassCastException e) {
			throw new StorageException("Invalid Parent Directory");
		}
	}

	public int getDepth() {
		// Depth counts the path segments. "docs/x.txt" has depth 2, and a directory "docs/sub" has
		// depth 1 because the directory's own name is not counted.
		StringTokenizer t = new StringTokenizer(getAbsolutePath(), SEPARATOR);
		int depth = t.countTokens();
		if (isDirectory()) {
			depth--;
		}
		return depth;
	}

}
