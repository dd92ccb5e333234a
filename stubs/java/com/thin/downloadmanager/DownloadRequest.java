// Stand-in for the Thin Download Manager library's DownloadRequest (com.thin.downloadmanager):
// what to fetch, with which headers, where to, how often to retry, and whom to tell. Own code.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final Uri uri;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Uri destinationUri;
    private Priority priority = Priority.NORMAL;
    private DownloadStatusListener listener;

    /**
     * Unlike the library, which rejects a null or non-HTTP(S) URI here, this stub accepts any Uri,
     * and a bad one only fails later when the download runs.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    Uri getDestinationUri() {
        return destinationUri;
    }

    Priority getPriority() {
        return priority;
    }

    DownloadStatusListener getListener() {
        return listener;
    }
}
