package com.downloader;

/** Part of the small working replacement for PRDownloader, which the registry does not serve. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
