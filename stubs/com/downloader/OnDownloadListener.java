package com.downloader;

/** Part of the small working replacement for PRDownloader, which the registry does not serve. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
