package vn.lanmerex.escope.controller;

import android.app.Activity;
import android.content.Context;

import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.network.TCPSocketClient;

/**
 * The SocketManager sends string xmlRequest and gets string xmlResponse from server
 */

public class SocketManager extends Activity implements Response.ResultListener<String> {
    private static final String TAG = SocketManager.class.getSimpleName();
    /**
     * Only one instance is shared by all callers. It is created with new rather than started as an
     * Activity.
     */
    private static SocketManager mInstance = null;
    private static Context mContext;
    private TCPSocketClient mTcpSocketClient;
    /**
     * Only one pending callback is kept. Each sendRequest replaces it, so every reply goes to the
     * latest caller, and callers should wait for a reply before sending again.
     */
    private volatile Response.ResultListener mCallback;

    @Override
    public void onResponse(String response) {
        // A reply that arrives before any sendRequest finds mCallback null and throws.
        mCallback.onResponse(response);
    }

    /***
     * Get the Singleton object.
     *
     * @return SocketManager
     */
    public static synchronized SocketManager shareInstance() {
        if (mInstance == null) {
            mInstance = new SocketManager();
            // The context is taken once, when the instance is first created.
            mContext = AppController.shareInstance().getAppContext();
        }
        return mInstance;
    }

    /**
     * Set the context (Activity/Fragment) that shows the User Interface as lost connection listener
     *
     * @param context
     */
    public void setListenerLostConnection(Context context) {
        // context must implement LostConnectionListener, or the cast throws. connectServer must
        // run first, or the client is null.
        mTcpSocketClient.setOnLostConnectionListener((Response.LostConnectionListener) context);
    }


    /**
     * SocketManager init connectServer
     *
     * @param listener
     */
    public void connectServer(final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        // Every call closes the previous client and builds a fresh one. closeSocketTCP closes the
        // current client.
        if (mTcpSocketClient != null) {
            mTcpSocketClient.destroyTCPClient();
        }
        mTcpSocketClient = new TCPSocketClient();
        mTcpSocketClient.setOnSocketReceivedListener(this);
        // As in SocketController, success, failure and errors are passed on to the caller.
        mTcpSocketClient.runConnectTCPServer(new Response.Listener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                errorListener.onError(error);
            }
        });
    }


    /**
     * send request to server
     *
     * @param xmlRequest
     */
    public void sendRequest(String xmlRequest, Response.ResultListener<String> callback) {
        // Requires that connectServer has already run, since the client is created there.
        mCallback = callback;
        mTcpSocketClient.sendRequest(xmlRequest);
    }

    /**
     * Close socket
     */
    public void closeSocketTCP() {
        mTcpSocketClient.destroyTCPClient();
    }
}
