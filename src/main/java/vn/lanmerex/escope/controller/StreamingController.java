/*
 * Drives a native streaming pipeline through JNI. The static block loads two native libraries,
 * initGstreamerPipeline starts setup on a background thread, stopStreaming stops playback, and
 * didVideoPlay tells the registered StreamingListener that streaming succeeded.
 */
package vn.lanmerex.escope.controller;

import android.util.Log;

import vn.lanmerex.AppConfig;

public class StreamingController {

    public interface StreamingListener {
        void onStreamingTaskDone(int taskCode);
    }

    private StreamingListener mListener;
    private static StreamingController instance;
    private static final String TAG = StreamingController.class.getSimpleName();

    public static synchronized StreamingController shareInstance() {
        if (instance == null) {
            instance = new StreamingController();
        }
        return instance;
    }

    public void setStreamingListener(StreamingListener listener){
        this.mListener = listener;
    }

    /**
     * Clears only the static reference, so the next shareInstance call builds a fresh instance
     * without the old listener.
     */
    public synchronized void destroyInstance() {
        instance = null;
    }

    static {
        System.loadLibrary("streaming_framework");
        System.loadLibrary("OVCamera");
    }

    public void initGstreamerPipeline() {
        Log.i(TAG, "init gstreamer pipe line");
        // The native setup runs off the caller's thread, so this returns before initialisation
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeInitGstreamerPipeline();
            }
        }).start();
    }

    private native void nativeInitGstreamerPipeline();
    private native int nativeStartPlayGstreamerPipeline();
    private native void nativeStopPlayGstreamerPipeline();

    private native String nativeGetNHVCAMICE();

    public void stopStreaming() {
        nativeStopPlayGstreamerPipeline();
    }

    public void didVideoPlay() {
        Log.i(TAG, "didVideoPlay");
        // setStreamingListener must be called first, or a null mListener throws
        // NullPointerException here.
        mListener.onStreamingTaskDone(AppConfig.STREAMING_TASK_SUCCESS);
    }

}
