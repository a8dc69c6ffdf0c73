package com.snappydb;

import android.content.Context;

import java.io.File;

/** Part of the small working replacement for SnappyDB, whose native library loads on no JVM. */
public class DBFactory {

    /** Opens the store kept in the app's files folder, creating it when missing. */
    public static DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot create " + dir, null);
        }
        return new DB(dir);
    }
}
