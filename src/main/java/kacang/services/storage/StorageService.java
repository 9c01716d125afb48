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
}
