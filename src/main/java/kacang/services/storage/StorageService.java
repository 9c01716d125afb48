package kacang.services.storage;

import java.io.FileNotFoundException;
import java.io.InputStream;

import kacang.model.DaoException;
import kacang.services.DefaultService;

/**
 * Service giving access to stored files and directories through its StorageDao.
 */
public class StorageService extends DefaultService {

    /**
     * Returns the stored file at the path of storageFile, as a StorageDirectory when the path is
     * a directory.
     */
    public StorageFile get(StorageFile storageFile) throws FileNotFoundException, StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.get(storageFile);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Opens the stored content of storageFile. The caller closes the stream.
     */
    public InputStream getInputStream(StorageFile storageFile) throws FileNotFoundException, StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.getInputStream(storageFile);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Writes storageFile's stream under its path, or creates the directory for a StorageDirectory.
     */
    public boolean store(StorageFile storageFile) throws StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.store(storageFile);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Renames storageFile within its parent directory.
     */
    public boolean rename(StorageFile storageFile, String newName) throws StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.rename(storageFile, newName);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Moves storageFile to destination, keeping its name when destination is a directory.
     */
    public boolean move(StorageFile storageFile, StorageFile destination) throws StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.move(storageFile, destination);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Deletes storageFile, a directory with its contents.
     */
    public boolean delete(StorageFile storageFile) throws FileNotFoundException, StorageException {
        try {
            StorageDao dao = (StorageDao) getDao();
            return dao.delete(storageFile);
        }
        catch (DaoException e) {
            throw new StorageException(e.toString());
        }
    }
}
