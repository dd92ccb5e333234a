// Stand-in for the Thin Download Manager library's ThinDownloadManager (com.thin.downloadmanager):
// each added request is downloaded over HTTP on its own thread into its destination file, retried
// as its policy says, and its listener is told on the main thread. Own code.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    public static final int ERROR_HTTP_STATUS = 1;
    public static final int ERROR_IO = 2;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the library, which puts requests in a queue served by a small pool of dispatcher
     * threads, this stub starts one thread per request at once, so every added download runs
     * concurrently. Priority only becomes a Java thread priority here, not an order in a queue.
     */
    public int add(final DownloadRequest request) {
        final int id = NEXT_ID.getAndIncrement();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        }, "download-" + id);
        worker.setPriority(request.getPriority() == DownloadRequest.Priority.HIGH ? Thread.MAX_PRIORITY
                : request.getPriority() == DownloadRequest.Priority.LOW ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
        worker.start();
        return id;
    }

    private void download(final int id, DownloadRequest request) {
        int errorCode = ERROR_IO;
        String errorMessage = null;
        for (int attempt = 0; attempt <= request.getRetryPolicy().getMaxRetries(); attempt++) {
            try {
                int status = fetch(id, request);
                if (status / 100 == 2) {
                    post(id, request, 0, 0, 0, true);
                    return;
                }
                errorCode = ERROR_HTTP_STATUS;
                errorMessage = "HTTP status " + status;
            } catch (IOException e) {
                errorCode = ERROR_IO;
                errorMessage = e.toString();
            }
        }
        final int code = errorCode;
        final String message = errorMessage;
        final DownloadStatusListener listener = request.getListener();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(id, code, message);
                }
            });
        }
    }

    /** Returns the HTTP status; the file is written only for a 2xx answer. */
    private int fetch(int id, DownloadRequest request) throws IOException {
        int timeout = request.getRetryPolicy().getTimeoutMs();
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.addRequestProperty(header.getKey(), header.getValue());
        }
        try {
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                return status;
            }
            long total = conn.getContentLength();
            File file = new File(request.getDestinationUri().getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create folder " + parent);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            boolean done = false;
            try {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(id, request, total, downloaded, progress, false);
                    }
                }
                done = true;
            } finally {
                out.close();
                in.close();
                if (!done) {
                    file.delete();
                }
            }
            return status;
        } finally {
            conn.disconnect();
        }
    }

    private void post(final int id, DownloadRequest request, final long total, final long downloaded,
                      final int progress, final boolean complete) {
        final DownloadStatusListener listener = request.getListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    listener.onDownloadComplete(id);
                } else {
                    listener.onProgress(id, total, downloaded, progress);
                }
            }
        });
    }
}
