// Stand-in for the GStreamer Android SDK's org.freedesktop.gstreamer.GStreamer. The video renderer
// is not rebuilt: the callers already load the native stand-in libraries, so init has nothing to do.
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {

    public static void init(Context context) throws Exception {
    }
}
