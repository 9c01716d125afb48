/*
 * Exercises the storage service end to end against a running web server: files and directories are
 * stored, read back, renamed, moved, listed and deleted, and the files written under data/storage
 * on disk are checked directly. The service is looked up once after the server starts and shared
 * by every test, and each test works under a name made unique by a generated id so runs don't
 * collide.
 */
package kacang.services.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import kacang.Application;
import kacang.WebServer;
import kacang.util.UuidGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageServiceTest {
    private static StorageService service;

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
        service = (StorageService) Application.getInstance().getService(StorageService.class);
    }

    @Test
    public void storeReadListRenameMoveAndDelete() throws Exception {
        // A fresh id under /test keeps this run's tree apart from those of earlier runs and other
        // tests.
        String dir = "/test/" + UuidGenerator.getInstance().getUuid();
        StorageFile file = new StorageFile(dir, "a.txt");
        file.setInputStream(new ByteArrayInputStream("hello".getBytes("UTF-8")));
        assertTrue(service.store(file));
        // A stored path lands under data/storage in the working directory, so "/test/<id>" with
        // "a.txt" is data/storage/test/<id>/a.txt.
        assertTrue(new File("data/storage" + dir, "a.txt").isFile());

        StorageFile stored = service.get(new StorageFile(dir + "/a.txt"));
        // "hello" is five bytes in UTF-8, hence a size of 5.
        assertEquals(5, stored.getSize());
        assertEquals("hello", new String(stored.getData(), "UTF-8"));

        assertTrue(service.rename(stored, "b.txt"));
        assertTrue(service.store(new StorageDirectory(dir + "/sub")));
        assertTrue(service.move(new StorageFile(dir + "/b.txt"), new StorageDirectory(dir + "/sub")));
        StorageDirectory listed = (StorageDirectory) service.get(new StorageDirectory(dir));
        // Once b.txt has moved into sub, sub is the directory's only entry, so the listing is just
        // ["sub"].
        assertEquals(Arrays.asList(new String[] {"sub"}), listed.getListing());
        StorageDirectory sub = (StorageDirectory) listed.getDirectoryListing().iterator().next();
        assertEquals(dir + "/sub/b.txt", sub.getFileListing().iterator().next().toString());

        // Deleting the directory must take its contents with it, and a later get of the same path
        // must throw FileNotFoundException.
        assertTrue(service.delete(new StorageDirectory(dir)));
        try {
            service.get(new StorageDirectory(dir));
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    @Test
    public void parentOfAFileOneLevelDeepIsItsFolder() throws Exception {
        // The folder is given without a leading slash, yet its parent path comes back as "/test".
        StorageFile file = new StorageFile("test", UuidGenerator.getInstance().getUuid() + ".txt");
        file.setInputStream(new ByteArrayInputStream("x".getBytes("UTF-8")));
        assertTrue(service.store(file));
        assertEquals("/test", file.getParentDirectory().getAbsolutePath());
        assertTrue(service.delete(file));
    }

    @Test
    public void pathOutsideTheRootIsRefused() throws Exception {
        String name = UuidGenerator.getInstance().getUuid() + ".txt";
        // "/.." points one level above the storage root, so store must throw StorageException and
        // no file may appear in data.
        StorageFile file = new StorageFile("/..", name);
        file.setInputStream(new ByteArrayInputStream("x".getBytes("UTF-8")));
        try {
            service.store(file);
            fail();
        } catch (StorageException e) {
        }
        assertFalse(new File("data", name).exists());
    }
}
