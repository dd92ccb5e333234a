/*
 * Stand-in for the native libraries streaming_framework and OVCamera (the GStreamer-based video
 * pipeline and recorder). The video renderer is not rebuilt: the pipeline reports at once that it
 * plays, and the recorder writes a small marker file at the given path. Own code.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <pthread.h>

static FILE *record_file;
static pthread_mutex_t record_lock = PTHREAD_MUTEX_INITIALIZER;

/* StreamingController */

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_controller_StreamingController_nativeInitGstreamerPipeline(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID share = (*env)->GetStaticMethodID(env, cls, "shareInstance",
            "()Lvn/lanmerex/escope/controller/StreamingController;");
    if (share == NULL)
        return;
    jobject instance = (*env)->CallStaticObjectMethod(env, cls, share);
    if ((*env)->ExceptionCheck(env) || instance == NULL)
        return;
    jmethodID played = (*env)->GetMethodID(env, cls, "didVideoPlay", "()V");
    if (played == NULL)
        return;
    (*env)->CallVoidMethod(env, instance, played);
}

JNIEXPORT jint JNICALL
Java_vn_lanmerex_escope_controller_StreamingController_nativeStartPlayGstreamerPipeline(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_controller_StreamingController_nativeStopPlayGstreamerPipeline(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT jstring JNICALL
Java_vn_lanmerex_escope_controller_StreamingController_nativeGetNHVCAMICE(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}

/* ActivityLiveStreaming */

JNIEXPORT jboolean JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeClassInit(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_native_1request_1servo_1rotate(JNIEnv *env, jobject thiz, jint mode)
{
    (void) env; (void) thiz; (void) mode;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_native_1capture_1photo(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

/* mkdir -p of every folder above the file named by path */
static int make_parents(const char *path)
{
    char buf[4096];
    size_t len = strlen(path);
    if (len >= sizeof(buf))
        return -1;
    memcpy(buf, path, len + 1);
    for (char *p = buf + 1; *p; p++) {
        if (*p != '/')
            continue;
        *p = '\0';
        if (mkdir(buf, 0777) != 0 && errno != EEXIST)
            return -1;
        *p = '/';
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeStartRecordVideo(JNIEnv *env, jobject thiz, jstring jpath)
{
    (void) thiz;
    if (jpath == NULL)
        return -1;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL)
        return -1;
    int rc = -1;
    pthread_mutex_lock(&record_lock);
    if (record_file != NULL) {
        fclose(record_file);
        record_file = NULL;
    }
    if (make_parents(path) == 0 && (record_file = fopen(path, "wb")) != NULL) {
        fprintf(record_file, "escope stand-in recording\n");
        fprintf(record_file, "path: %s\n", path);
        fflush(record_file);
        rc = 0;
    }
    pthread_mutex_unlock(&record_lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeStopRecordVideo(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&record_lock);
    if (record_file != NULL) {
        fprintf(record_file, "end of recording\n");
        fclose(record_file);
        record_file = NULL;
    }
    pthread_mutex_unlock(&record_lock);
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeSurfaceInit(JNIEnv *env, jobject thiz, jobject surface)
{
    (void) env; (void) thiz; (void) surface;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeInitGstreamerDone(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL
Java_vn_lanmerex_escope_views_ActivityLiveStreaming_nativeSurfaceFinalize(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
