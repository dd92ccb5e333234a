// Stand-in for the Thin Download Manager library's DefaultRetryPolicy (com.thin.downloadmanager):
// one retry after a failed attempt, with a fixed connect/read timeout. Own code.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    private static final int MAX_RETRIES = 1;
    private static final int TIMEOUT_MS = 5000;

    public int getMaxRetries() {
        return MAX_RETRIES;
    }

    public int getTimeoutMs() {
        return TIMEOUT_MS;
    }
}
