/*
 * Gathers callback interfaces: generic result and error listeners, streaming outcomes by aspect
 * ratio, lost connection, and plain success or failure.
 */
package vn.lanmerex.escope.controller;

public class Response {



    public interface ResultListener<T> {
        void onResponse(T data);
    }

    public interface ErrorListener<T> {
        void onError(T error);
    }


    public interface StreamingResponseListener {
        void onRefuse();
        void onStreamingWith169();
        void onStreamingWith43();
    }

    public interface LostConnectionListener {
        void onLostConnection();
    }

    public interface Listener {
        void onSuccess();
        void onFailure();
    }
}
