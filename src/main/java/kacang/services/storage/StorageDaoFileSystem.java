/*
 * Keeps storage files and directories as real files under one root directory on the local disk.
 * init must run first: it sets the root from the "services.storage.root" property, or falls back
 * to a folder under the user's home directory. The file operations resolve each StorageFile's
 * absolute path against that root and pass the result through withinRoot, which rejects paths that
 * leave it. Lookups return fresh StorageFile or StorageDirectory objects that carry metadata but
 * no stream, so their data is read later through getInputStream. Copies stream through a 64 KB
 * buffer, and most failures surface as DaoException carrying the cause's text.
 */
package kacang.services.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import kacang.Application;
import kacang.model.DaoException;
import kacang.util.Log;

/**
 * Dao implementation that uses FileSystem as the storage
 */
public class StorageDaoFileSystem implements StorageDao {

    /**
     * Application property that names the storage root; when it is unset, init uses a folder under
     * the user's home directory.
     */
    public final static String PROPERTY_STORAGE_ROOT = "services.storage.root";

    /**
     * Set by init; the file operations dereference it without a null check.
     */
    private File root;
    private Log log = Log.getLog(getClass());

    /**
     * Initialize the DAO
     */
    public void init() throws DaoException
    {
        Application application = Application.getInstance();
        String rootPath = application.getProperty(PROPERTY_STORAGE_ROOT);
        if (rootPath == null) {
            String userDir = System.getProperty("user.home");
            // java.io.File resolves a child with a leading slash against the parent. With home
            // "/home/u", the root becomes "/home/u/.tms/ekpdata/storage", not a path at the
            // filesystem root.
            root = new File(userDir, "/.tms/ekpdata/storage");
        }
        else {
            root = new File(rootPath);
        }

        log.debug("Using directory " + root.getAbsolutePath() + " as storage root");
    }

    /**
     * Get root path of the StorageDaoFileSystem
     */
    public String getRootPath() {
        // Returns an empty string before init has set the root.
        return (root != null) ? root.getAbsolutePath() : "";
    }

    /**
     * Store a StorageFile on the FileSystem using InputStream
     * @throws DaoException
     */
    public boolean store(StorageFile storageFile) throws DaoException {
        FileOutputStream out = null;
        InputStream in = null;
        try {
            // A directory is only created here. mkdirs returns false when the directory already
            // exists or cannot be made, and that false becomes the result.
            if (storageFile instanceof StorageDirectory) {
                File directory = withinRoot(new File(root, storageFile.getAbsolutePath()));
                return directory.mkdirs();
            }
            else {
                // Both the parent and the target file are checked against the root before anything
                // is created or written.
                File directory = withinRoot(new File(root, storageFile.getParentDirectoryPath()));
                File file = withinRoot(new File(directory, storageFile.getName()));
                // The parents must exist before FileOutputStream opens the file, or its
                // constructor throws FileNotFoundException, which this method wraps in a
                // DaoException.
                directory.mkdirs();   // make sure the directory is created
                out = new FileOutputStream(file);

                // obtain InputStream
                in = storageFile.getInputStream();
                int readLength = 0;
                int offset = 0;

                // do not allocate more than 64k bytes at once
                int bufferSize = 65536;
                byte[] bytes = new byte[bufferSize];

                // Each chunk is written as soon as it is read, so the whole content is never held
                // in memory. offset stays 0, so every read fills the buffer from its start.
                while ((readLength = in.read(bytes, offset, bufferSize)) != -1) {
                    out.write(bytes, offset, readLength);
                }
                return true;
            }
        }
        catch (Exception e) {
            // Every failure here, including a missing input stream, becomes a DaoException that
            // keeps only the cause's text.
            throw new DaoException(e.toString());
        }
        finally {
            // The finally block also runs after a failure. A null stream throws inside the try,
            // and that is ignored like any close error. The supplied input stream is always closed
            // here, so it cannot be read again.
            try { in.close(); }
            catch (Exception e) {}

            try { out.close(); }
            catch (Exception e) {}
        }
    }

    /**
     * Store a StorageFile on the FileSystem
     * @param destination (if storageFile is a directory, destination will be the parent folder with the directory name)
     * @throws DaoException
     */
    public boolean store(StorageFile storageFile, StorageFile destination) throws FileNotFoundException, DaoException {
        FileOutputStream out = null;
        InputStream in = null;
        try {
            if (storageFile instanceof StorageDirectory) {

                // Copying a directory needs a directory as the destination. The StorageException
                // thrown here is wrapped into a DaoException by the catch below.
                if (!destination.isDirectory()) {
                    throw new StorageException("Invalid destination " + destination.getAbsolutePath());
                }

                // obtain InputStream if necessary
                storageFile = get(storageFile);

                // make sure the destination directory exists
                File directory = withinRoot(new File(root, destination.getAbsolutePath()));
                // Creates only the destination parent. The copied folder is created when the
                // recursive calls write its first entry, so an empty source directory produces no
                // folder.
                directory.mkdirs();

                boolean result = true;

                //store the files and folders in to this directory
                Collection list = ((StorageDirectory)storageFile).getFileListing();
                Iterator i = list.iterator();
                StorageFile entry;
                StorageDirectory newDest;

                // Stops at the first entry that returns false; entries already copied stay in
                // place.
                while (i.hasNext() && result) {
                    entry = (StorageFile)i.next();
                    // Every entry goes under destination/sourceName. Copying "docs" into "backup"
                    // writes "backup/docs/a.txt", and a subfolder "sub" recurses with
                    // "backup/docs" as its destination, giving "backup/docs/sub".
                    newDest = new StorageDirectory(destination.getAbsolutePath(), storageFile.getName());
                    result = store(entry, newDest);
                }

                return result;
            }
            else {

                // obtain InputStream if necessary
                storageFile = get(storageFile);

                String destPath;
                String destName;

                //determine final destination and filename
                if (destination.isDirectory()) {
                    destPath = destination.getAbsolutePath();
                    destName = storageFile.getName();
                }
                else {
                    destPath = destination.getParentDirectoryPath();
                    destName = destination.getName();
                }

                //create the parent folder
                File directory = withinRoot(new File(root, destPath));
                File file = withinRoot(new File(directory, destName));
                directory.mkdirs();   // make sure the directory is created

                //open the output file
                out = new FileOutputStream(file);

                //copy the file
                in = storageFile.getInputStream();
                int readLength = 0;
                int offset = 0;

                // do not allocate more than 64k bytes at once
                int bufferSize = 65536;
                byte[] bytes = new byte[bufferSize];

                while ((readLength = in.read(bytes, offset, bufferSize)) != -1) {
                    out.write(bytes, offset, readLength);
                }

                return true;
            }
        }
        catch (FileNotFoundException e ) {
            // FileNotFoundException is passed on unwrapped, so callers can tell a missing source
            // from other failures.
            throw e;
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
        finally {
            try { in.close(); }
            catch (Exception e) {}

            try { out.close(); }
            catch (Exception e) {}
        }
    }

    /**
     * Rename StorageFile
     * @throws DaoException
     */
    public boolean rename(StorageFile storageFile, String newName) throws DaoException {
        try {
            File sourceFile = withinRoot(new File(root, storageFile.getAbsolutePath()));
            // The new name is resolved within the source's own parent folder, and only the
            // resulting destination goes through withinRoot.
            File parentFile = new File(root, storageFile.getParentDirectoryPath());
            File destFile = withinRoot(new File(parentFile, newName));
            // renameTo reports failure by returning false rather than by throwing.
            return sourceFile.renameTo(destFile);
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
    }

    /**
     * Move StorageFile
     * @throws DaoException
     */
    public boolean move(StorageFile source, StorageFile dest) throws DaoException {
        try {
            File sourceFile = withinRoot(new File(root, source.getAbsolutePath()));
            File destFile = withinRoot(new File(root, dest.getAbsolutePath()));

            //if dest is a directory, we append this name of the file
            if (dest.isDirectory()) {
                destFile = withinRoot(new File(destFile, source.getName()));
            }

            //ensure the parent directories exist
            File parentFile = destFile.getParentFile();
            // The mkdirs result is ignored; if the folder cannot be made, renameTo then returns
            // false.
            parentFile.mkdirs();

            //perform the move
            return sourceFile.renameTo(destFile);
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
    }

    /**
     * Delete StorageFile from FileSystem
     * @throws FileNotFoundException
     * @throws DaoException
     */
    public boolean delete(StorageFile storageFile) throws FileNotFoundException, DaoException {
        try {
            String absolutePath = storageFile.getAbsolutePath();
            File file = withinRoot(new File(root, absolutePath));

            // With an empty parent and name, getAbsolutePath yields "/". That path and an empty
            // one both name the root, so they are refused.
            if (absolutePath.trim().length() == 0 || absolutePath.trim().equals("/")) {
                return false;
            }
            else if (file.getCanonicalFile().equals(root.getCanonicalFile())) {
                return false;
            }
            else if (!file.exists()) {
                return false;
            }
            else if (file.isDirectory()) {
                // Directories are emptied recursively first, because File.delete fails on a
                // directory that is not empty.
                return deleteFile(file);
            }
            else {
                return file.delete();
            }
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
    }

    /**
     * Get a StorageFile from the FileSystem
     * @throws FileNotFoundException
     * @throws DaoException
     */
    public StorageFile get(StorageFile storageFile) throws FileNotFoundException, DaoException {
        try {
            File file = withinRoot(new File(root, storageFile.getAbsolutePath()));
            if (!file.exists()) {
                // A missing path throws instead of returning null; the catch below rethrows it
                // unchanged.
                throw new FileNotFoundException("File or directory " + storageFile.getAbsolutePath() + " not found!");
            }
            else if (file.isDirectory()) {
                StorageDirectory dir = new StorageDirectory(storageFile.getAbsolutePath());
                Collection fileList = new ArrayList(); // files
                Collection dirList = new ArrayList();	 // directories
                // Subdirectory names are collected apart from file names and listed before them;
                // within each group the order is whatever listFiles returns. Entries that are not
                // plain files count as directories.
                File [] files = file.listFiles();
                if (files != null) {
                    for (int i = 0 ; i < files.length ; i++) {
                        String fileName = files[i].getName();
                        if (files[i].isFile()) {
                            fileList.add(fileName);
                        }
                        else {
                            dirList.add(fileName);
                        }
                    }
                }
                dirList.addAll(fileList);
                dir.setListing(dirList);
                dir.setModified(new Date(file.lastModified()));
                return dir;
            }
            else {
                // The returned object carries only the path, modified time and size, with no
                // stream, so its data is fetched later through getInputStream.
                StorageFile result = new StorageFile(storageFile.getParentDirectoryPath(), storageFile.getName());
                result.setModified(new Date(file.lastModified()));
                result.setSize(file.length());
                return result;
            }
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
    }

    /**
     * Get the file listing of a StorageDirectory
     * @throws FileNotFoundException
     * @throws DaoException
     */
    public Collection getListing(StorageDirectory storageDirectory) throws FileNotFoundException, DaoException {
        // A path that names a plain file is treated as not found, since only directories have a
        // listing.
        StorageFile dir = get(storageDirectory);
        if (!(dir instanceof StorageDirectory)) {
            throw new FileNotFoundException();
        }
        // Returns a StorageFile for each entry, not the raw names kept in the listing.
        return ((StorageDirectory)dir).getFileListing();
    }

    /**
     * Obtain an InputStream for a particular storageFile
     * @throws FileNotFoundException
     * @throws DaoException
     */
    public InputStream getInputStream(StorageFile storageFile) throws FileNotFoundException, DaoException {
        try {
            File file = withinRoot(new File(root, storageFile.getAbsolutePath()));
            // Directories and missing paths both throw FileNotFoundException. The caller owns the
            // returned stream and must close it.
            if (!file.exists() || !file.isFile()) {
                throw new FileNotFoundException("InputStream for file " + storageFile.getAbsolutePath() + " not available!");
            }
            else {
                return new FileInputStream(file);
            }
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (Exception e) {
            throw new DaoException(e.toString());
        }
    }

    /**
     * Ensure that a file resolves to a location inside the storage root
     * @throws IOException
     */
    private File withinRoot(File file) throws IOException {
        // Both paths are made canonical, so ".." segments and symbolic links are resolved before
        // comparing.
        String base = root.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling with the same prefix from passing: with root
        // "/data/store", "/data/store2/x" fails while "/data/store/x" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Path " + file.getPath() + " is outside the storage root");
        }
        // Returns the file as it was given, not its canonical form.
        return file;
    }

    /**
     * Recursively delete all files and directories
     * @throws IOException
     */
    protected boolean deleteFile(File file) throws IOException {
        // Children are deleted first and their results are ignored; the return value reports only
        // whether this file or folder itself was removed.
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            for (int i = 0; i < list.length; i++) {
                deleteFile(list[i]);
            }
        }
        return file.delete();
    }
}
