/*
 * Looks up the connect and disconnect failure messages from string resources via the application
 * context held by AppController, so callers need no Context of their own.
 */
package vn.lanmerex.android.utils;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.AppController;

public class EScopeError {

    public static String connectFailure(){
        return AppController.shareInstance().getAppContext().getResources().getString(R.string.error_connect_server_failure);
    }

    public static String disConnectFailure(){
        return AppController.shareInstance().getAppContext().getResources().getString(R.string.error_disconnect_server_failure);
    }
}
