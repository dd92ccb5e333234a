// Stand-in for the Thin Download Manager library's DownloadStatusListener
// (com.thin.downloadmanager): the callbacks a download reports on the main thread. Own code.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
