package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Part of the small working replacement for PRDownloader: downloads the URL into dirPath/fileName
 * off the main thread and reports progress, completion and errors on the main thread.
 */
public class DownloadRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final File file;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest build() { return this; }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        final int id = PRDownloader.nextId();
        Call call = client.newCall(new Request.Builder().url(url).build());
        PRDownloader.calls.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { finish(call, false); }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    save(body.byteStream(), body.contentLength());
                    finish(call, true);
                } catch (IOException e) {
                    finish(call, false);
                }
            }

            // Every failure, an HTTP error status included, reaches onError as an Error with no
            // details here, whereas PRDownloader's Error tells server errors from connection
            // errors.
            private void finish(Call call, final boolean saved) {
                PRDownloader.calls.remove(id);
                if (call.isCanceled()) return;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) listener.onDownloadComplete();
                        else listener.onError(new Error());
                    }
                });
            }
        });
        return id;
    }

    private void save(InputStream in, final long total) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                final Progress progress = new Progress(current, total);
                if (onProgressListener != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() { onProgressListener.onProgress(progress); }
                    });
                }
            }
        }
    }
}
