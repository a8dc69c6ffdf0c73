package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

/**
 * Small working replacement for PRDownloader, which the registry does not serve: each download
 * runs as an OkHttp call, and cancel(id) cancels that call.
 */
public class PRDownloader {

    private static final AtomicInteger lastId = new AtomicInteger();
    static final Map<Integer, Call> calls = new ConcurrentHashMap<>();

    /**
     * Ignores the context and sets nothing up, unlike PRDownloader's initialize, which prepares
     * its shared state.
     */
    public static void initialize(Context context) {}

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        Call call = calls.remove(downloadId);
        if (call != null) call.cancel();
    }

    static int nextId() { return lastId.incrementAndGet(); }
}
