/*
 * Application subclass that stores itself in a static field as soon as it is created, passes the
 * application context to AppController, and lazily builds one Volley RequestQueue that later calls
 * reuse.
 */
package vn.lanmerex;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import vn.lanmerex.escope.models.AppController;

public class Applications extends Application {
    private static Applications mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AppController.shareInstance().setAppContext(getApplicationContext());
    }

    public static synchronized Applications getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}
