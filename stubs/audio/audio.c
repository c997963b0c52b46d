/* Stand-in for the native voice library "audio" (loaded by jp.co.miletix.library.audio.SeriAudio),
 * which can't be had here. It only does the network part: ConnectJni connects over TCP to the voice
 * host and port on its own thread, reads (and drops) what arrives, and reports through the Java
 * method named at creation, int -> void: 0 connected, 1 connect failed, 2 dropped by the peer.
 * No sound device is used. */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    JavaVM *vm;
    jweak self;          /* the SeriAudio object, weak so its finalize can still run */
    jmethodID callback;
    pthread_t thread;
    int started, stopped, fd;
    char host[256];
    int port;
} Receiver;

static pthread_mutex_t fd_lock = PTHREAD_MUTEX_INITIALIZER;

static void report(Receiver *r, JNIEnv *env, int code) {
    jobject self;
    if (r->stopped || (self = (*env)->NewLocalRef(env, r->self)) == NULL) return;
    (*env)->CallVoidMethod(env, self, r->callback, code);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env); /* e.g. no listener left */
    (*env)->DeleteLocalRef(env, self);
}

static void *run(void *arg) {
    Receiver *r = arg;
    JNIEnv *env;
    char port[16], buf[4096];
    struct addrinfo hints = {0}, *ai = NULL;
    struct timeval tv = {5, 0};
    int fd = -1;
    if ((*r->vm)->AttachCurrentThread(r->vm, (void **) &env, NULL) != JNI_OK) return NULL;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port, sizeof port, "%d", r->port);
    if (getaddrinfo(r->host, port, &hints, &ai) == 0 && (fd = socket(AF_INET, SOCK_STREAM, 0)) >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv); /* bounds connect() */
        pthread_mutex_lock(&fd_lock);
        r->fd = fd;
        pthread_mutex_unlock(&fd_lock);
        if (r->stopped || connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) fd = -1;
    }
    if (ai) freeaddrinfo(ai);
    if (fd < 0) {
        report(r, env, 1);
    } else {
        report(r, env, 0);
        while (!r->stopped && read(fd, buf, sizeof buf) > 0) ;
        report(r, env, 2);
    }
    pthread_mutex_lock(&fd_lock);
    if (r->fd >= 0) close(r->fd);
    r->fd = -1;
    pthread_mutex_unlock(&fd_lock);
    (*r->vm)->DetachCurrentThread(r->vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_jp_co_miletix_library_audio_SeriAudio_StopJni(JNIEnv *env, jobject thiz, jlong h) {
    Receiver *r = (Receiver *) (intptr_t) h;
    if (!r->started) return;
    r->stopped = 1;
    pthread_mutex_lock(&fd_lock);
    if (r->fd >= 0) shutdown(r->fd, SHUT_RDWR); /* wakes the reading thread */
    pthread_mutex_unlock(&fd_lock);
    pthread_join(r->thread, NULL);
    r->started = 0;
}

JNIEXPORT void JNICALL Java_jp_co_miletix_library_audio_SeriAudio_ConnectJni(JNIEnv *env, jobject thiz, jlong h,
        jstring host, jint port, jint mimetype) {
    Receiver *r = (Receiver *) (intptr_t) h;
    const char *s = (*env)->GetStringUTFChars(env, host, NULL);
    Java_jp_co_miletix_library_audio_SeriAudio_StopJni(env, thiz, h);
    snprintf(r->host, sizeof r->host, "%s", s);
    (*env)->ReleaseStringUTFChars(env, host, s);
    r->port = port;
    r->stopped = 0;
    r->fd = -1;
    r->started = pthread_create(&r->thread, NULL, run, r) == 0;
}

JNIEXPORT jlong JNICALL Java_jp_co_miletix_library_audio_SeriAudio_AUDIOLIBReceiverNewJni(JNIEnv *env, jobject thiz,
        jstring callbackname) {
    Receiver *r = calloc(1, sizeof *r);
    const char *name = (*env)->GetStringUTFChars(env, callbackname, NULL);
    r->callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, "(I)V");
    (*env)->ReleaseStringUTFChars(env, callbackname, name);
    if (r->callback == NULL) { (*env)->ExceptionClear(env); free(r); return 0; }
    (*env)->GetJavaVM(env, &r->vm);
    r->self = (*env)->NewWeakGlobalRef(env, thiz);
    r->fd = -1;
    return (jlong) (intptr_t) r;
}

JNIEXPORT jlong JNICALL Java_jp_co_miletix_library_audio_SeriAudio_AUDIOLIBReceiverDestroyJni(JNIEnv *env, jobject thiz,
        jlong h) {
    Receiver *r = (Receiver *) (intptr_t) h;
    Java_jp_co_miletix_library_audio_SeriAudio_StopJni(env, thiz, h);
    (*env)->DeleteWeakGlobalRef(env, r->self);
    free(r);
    return 0;
}
