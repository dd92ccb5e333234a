/*
 * Holds a file name and status code from a delete reply and turns a status into a localized
 * message.
 */
package vn.lanmerex.escope.models.response;

import android.content.Context;

import vn.lanmerex.escope.R;

public class DeleteImageResponse {
    private String fileName;
    private int status;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Uses the status argument, not the field: 0 maps to the success text, any other value to
     * failure.
     */
    public String getStatusString(Context context, int status) {
        if (status == 0) {
            return context.getString(R.string.status_delete_success);
        }
        return context.getString(R.string.status_delete_failed);
    }
}
