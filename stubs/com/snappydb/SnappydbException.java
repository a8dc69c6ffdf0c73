package com.snappydb;

/** Part of the small working replacement for SnappyDB, whose native library loads on no JVM. */
public class SnappydbException extends Exception {

    public SnappydbException(String message, Throwable cause) { super(message, cause); }
}
