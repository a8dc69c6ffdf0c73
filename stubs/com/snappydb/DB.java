package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small working replacement for SnappyDB, whose native library loads on no JVM: each key's object
 * is kept, serialized, in a file of its own in the store's folder.
 */
public class DB {

    private final File dir;

    DB(File dir) { this.dir = dir; }

    public void put(String key, Object value) throws SnappydbException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // Only Serializable values can be put here; SnappyDB serializes with Kryo, which also
            // takes other objects.
            out.writeObject((Serializable) value);
        } catch (IOException | ClassCastException e) {
            throw new SnappydbException("cannot put " + key, e);
        }
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return className.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SnappydbException("cannot get " + key, e);
        }
    }

    /** Every put is already on disk, so there is nothing left to write. */
    public void close() throws SnappydbException {
    }

    private File file(String key) {
        return new File(dir, key);
    }
}
