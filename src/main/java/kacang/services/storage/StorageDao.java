/*
 * Defines the operations a storage back end offers on StorageFile and StorageDirectory objects:
 * writing data, copying to a destination, renaming, moving, deleting, fetching metadata, listing a
 * directory and opening a data stream. The boolean methods report success. Failures surface as
 * DaoException, and several methods also declare FileNotFoundException for missing paths.
 */
package kacang.services.storage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;

import kacang.model.Dao;
import kacang.model.DaoException;

/**
 * Dao interface for Storage Service
 */
public interface StorageDao extends Dao {

    public boolean store(StorageFile storageFile) throws DaoException;
    public boolean store(StorageFile storageFile, StorageFile destination) throws FileNotFoundException, DaoException;
    public boolean rename(StorageFile storageFile, String newName) throws DaoException;
    public boolean move(StorageFile storageFile, StorageFile destination) throws DaoException;
    public boolean delete(StorageFile storageFile) throws FileNotFoundException, DaoException;
    public StorageFile get(StorageFile storageFile) throws FileNotFoundException, DaoException;
    public Collection getListing(StorageDirectory storageDirectory) throws FileNotFoundException, DaoException;
    public InputStream getInputStream(StorageFile storageFile) throws FileNotFoundException, DaoException;
}
