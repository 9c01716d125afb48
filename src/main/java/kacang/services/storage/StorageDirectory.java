package kacang.services.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kacang.util.Log;

/**
 * StorageDirectory represents a unique storage directory
 */
public class StorageDirectory extends StorageFile {

    /** Directory listing, a collection of directory and file strings */
    private Collection listing;
    /**
     * Directory whose listing holds the names of its entries; getFileListing and
     * getDirectoryListing resolve those names to StorageFile objects.
     */
    private Log log = Log.getLog(getClass());

    /**
     * Overloaded constructor
     */
    public StorageDirectory(String directoryPath) {
        if (directoryPath != null) {
            // "a/b/c" gives parent "a/b" and name "c". A path with no separator is the name alone.
            int separatorIndex = directoryPath.lastIndexOf(SEPARATOR);
            if (separatorIndex >= 0) {
                String parentPath = directoryPath.substring(0, separatorIndex);
                String dirName = directoryPath.substring(separatorIndex + 1);
                setParentDirectoryPath(parentPath);
                setName(dirName);
            }
            else {
                setName(directoryPath);
            }
        }
    }

    /**
     * Overloaded constructor
     */
    public StorageDirectory(String parentDirectoryPath, String dirName) {
        super(parentDirectoryPath, dirName);
    }

    /**
     * Get the file/directory listing
     * @return Collection
     */
    public Collection getListing() {
        // Null until setListing is called, which StorageDaoFileSystem.get does.
        return listing;
    }

    /**
     * Set the file/directory listing
     */
    public void setListing(Collection listing) {
        this.listing = listing;
    }

    /**
     * Returns true for all directory
     */
    public boolean isDirectory() {
        // Subclass overrides this so callers can test the type without instanceof; it also affects
        // getDepth.
        return true;
    }

    /**
     * Get all the files inside this StorageDirectory
     */
    public Collection getFileListing() {
        Collection result = new ArrayList();
        try {
            StorageService service = getService();
            if (service == null) {
                throw new StorageException("StorageService unavailable");
            }
            Iterator i = getListing().iterator();
            while (i.hasNext()) {
                String path = (String)i.next();
                // Each name is resolved through the service. Any failure, including a null
                // listing, is logged and whatever was gathered so far is returned.
                StorageFile file = service.get(new StorageFile(getAbsolutePath(), path));
                result.add(file);
            }
        }
        catch (Exception e) {
            log.error(e.toString());
        }
        return result;
    }

    /**
     * Get all the subdirectories inside this StorageDirectory
     */
    public Collection getDirectoryListing() {
        Collection result = new ArrayList();
        try {
            StorageService service = getService();
            if (service == null) {
                throw new StorageException("StorageService unavailable");
            }
            Iterator i = getListing().iterator();
            while (i.hasNext()) {
                String path = (String)i.next();
                StorageFile file = service.get(new StorageFile(getAbsolutePath(), path));
                // Only directories are kept; each entry is still fetched in full to find out its
                // type.
                if (file.isDirectory()) {
                    result.add(file);
                }
            }
        }
        catch (Exception e) {
            log.error(e.toString());
        }
        return result;
    }
}
