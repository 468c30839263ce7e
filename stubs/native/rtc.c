/*
 * Stand-in for the app's native engine librtc (the real one is served by no registry), written from the native
 * methods that org.webrtc.RtcInterface declares and from how the app uses their results. It carries no media:
 * every call of a session succeeds on this machine.
 *
 *  - NAT open binds a real UDP socket on this machine; there is no NAT here, so the local address is also the
 *    "NAT" and the reflexive address. Punch-through and punch rounds succeed at once, a TURN allocation returns
 *    the TURN server's host with relay port 49152, TURN permissions are granted.
 *  - begin (direct or TURN) session returns 0 and, about 100 ms later on its own thread, reports the session
 *    connected by calling RtcInterface.jniSessionConnected(), as the engine does once media flows. Activate, end,
 *    preview, renderers, video info and credentials are accepted. Mute toggles and returns the new muted state.
 *  - The screenshot is a mid-grey frame of the capture size (no remote video here). While the Java system property
 *    dice.remoteVideo is "face", the partner faces the camera: a skin-toned oval fills the middle of the frame.
 *  - Device performance is reported as 1: able (RTC stays on; the app turns RTC off for 2).
 *  - No billing public key is given (nativeGetPublicKey returns null), so no purchase verifies on the device.
 *
 * Secrets: the crypto key (XOR key of the socket protocol) and the backend secret (sent Base64-encoded as
 * "authorization: Basic ...") come from ONE place, the Java system properties
 *     dice.cryptoKey    default "dice-local-crypto-key"
 *     dice.secret       default "dice-local-client:dice-local-secret"
 * (set them with -Ddice.cryptoKey=... -Ddice.secret=... or System.setProperty before the app asks). The server
 * replacements read the same properties with the same defaults.
 *
 * Build (scripts/android-build.sh): gcc -shared -fPIC -pthread -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *     -o librtc.so rtc.c
 */
#include <jni.h>

#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define DEFAULT_CRYPTO_KEY "dice-local-crypto-key"
#define DEFAULT_BACKEND_SECRET "dice-local-client:dice-local-secret"
#define TURN_RELAY_PORT 49152
#define DEVICE_PERFORMANCE 1
#define MAX_IOA_ADDR_STRING 65 /* RtcInterface.MAX_IOA_ADDR_STRING */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized;
static int muted;
static int capture_width = 352, capture_height = 288;
static unsigned long session_id; /* changes with every begin and end, so a stale "connected" is dropped */
static int nat_socket = -1;
static char nat_ip[MAX_IOA_ADDR_STRING] = "127.0.0.1";
static int nat_port;
static char server_ip[MAX_IOA_ADDR_STRING] = "127.0.0.1";

/* ---- helpers ---- */

static jstring system_property(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring def = (*env)->NewStringUTF(env, fallback);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, def);
}

static void set_int(JNIEnv *env, jobject obj, const char *field, int value) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I");
    (*env)->SetIntField(env, obj, id, value);
}

/* Writes a NUL-padded address into one of the byte[MAX_IOA_ADDR_STRING] fields of JniResult/JniResultOpenNat. */
static void set_ip(JNIEnv *env, jobject obj, const char *field, const char *ip) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "[B");
    jbyteArray array = (jbyteArray) (*env)->GetObjectField(env, obj, id);
    jsize size = (*env)->GetArrayLength(env, array);
    jbyte buf[MAX_IOA_ADDR_STRING];
    memset(buf, 0, sizeof buf);
    strncpy((char *) buf, ip, sizeof buf - 1);
    (*env)->SetByteArrayRegion(env, array, 0, size < (jsize) sizeof buf ? size : (jsize) sizeof buf, buf);
}

/* Opens (again) the UDP socket of this end; the local address is the one the route to the server leaves from. */
static int open_nat_locked(void) {
    struct sockaddr_in addr;
    socklen_t len = sizeof addr;
    int probe;
    if (nat_socket >= 0) close(nat_socket);
    nat_socket = socket(AF_INET, SOCK_DGRAM, 0);
    if (nat_socket < 0) return 0;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    if (bind(nat_socket, (struct sockaddr *) &addr, sizeof addr) != 0 ||
        getsockname(nat_socket, (struct sockaddr *) &addr, &len) != 0) {
        close(nat_socket);
        nat_socket = -1;
        return 0;
    }
    nat_port = ntohs(addr.sin_port);
    strcpy(nat_ip, "127.0.0.1");
    probe = socket(AF_INET, SOCK_DGRAM, 0);
    if (probe >= 0) {
        memset(&addr, 0, sizeof addr);
        addr.sin_family = AF_INET;
        addr.sin_port = htons(3478);
        len = sizeof addr;
        if (inet_pton(AF_INET, server_ip, &addr.sin_addr) == 1 &&
            connect(probe, (struct sockaddr *) &addr, sizeof addr) == 0 &&
            getsockname(probe, (struct sockaddr *) &addr, &len) == 0 && addr.sin_addr.s_addr != htonl(INADDR_ANY)) {
            inet_ntop(AF_INET, &addr.sin_addr, nat_ip, sizeof nat_ip);
        }
        close(probe);
    }
    return 1;
}

struct connect_job {
    JavaVM *vm;
    jobject rtc;
    unsigned long session;
};

static void *report_connected(void *arg) {
    struct connect_job *job = (struct connect_job *) arg;
    struct timespec delay = {0, 100 * 1000 * 1000};
    JNIEnv *env;
    int current;
    nanosleep(&delay, NULL);
    if ((*job->vm)->AttachCurrentThreadAsDaemon(job->vm, (void **) &env, NULL) == JNI_OK) {
        pthread_mutex_lock(&lock);
        current = job->session == session_id;
        pthread_mutex_unlock(&lock);
        if (current) {
            jmethodID connected = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, job->rtc),
                                                      "jniSessionConnected", "()V");
            if (connected != NULL) (*env)->CallVoidMethod(env, job->rtc, connected);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
        (*env)->DeleteGlobalRef(env, job->rtc);
        (*job->vm)->DetachCurrentThread(job->vm);
    }
    free(job);
    return NULL;
}

static jint begin_session(JNIEnv *env, jobject thiz) {
    pthread_t thread;
    struct connect_job *job = (struct connect_job *) malloc(sizeof *job);
    if (job == NULL || (*env)->GetJavaVM(env, &job->vm) != JNI_OK) {
        free(job);
        return -1;
    }
    pthread_mutex_lock(&lock);
    job->session = ++session_id;
    pthread_mutex_unlock(&lock);
    job->rtc = (*env)->NewGlobalRef(env, thiz);
    if (pthread_create(&thread, NULL, report_connected, job) != 0) {
        (*env)->DeleteGlobalRef(env, job->rtc);
        free(job);
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

/* ---- native methods of org.webrtc.RtcInterface ---- */

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_initializeAndroidGlobals(JNIEnv *env, jobject thiz,
                                                                                  jobject context) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeInitialize(JNIEnv *env, jobject thiz,
                                                                          jboolean vp8_hw_supported,
                                                                          jlong video_capturer) {
    pthread_mutex_lock(&lock);
    initialized = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeGetDevicePerformance(JNIEnv *env, jobject thiz) {
    return DEVICE_PERFORMANCE;
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeSetCaptureFormat(JNIEnv *env, jobject thiz, jint fps,
                                                                           jint width, jint height,
                                                                           jint preview_width,
                                                                           jint preview_height) {
    pthread_mutex_lock(&lock);
    if (width > 0 && height > 0) {
        capture_width = width;
        capture_height = height;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeSetServerIps(JNIEnv *env, jobject thiz,
                                                                            jstring primary, jstring secondary) {
    const char *ip = (*env)->GetStringUTFChars(env, primary, NULL);
    if (ip == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    strncpy(server_ip, ip, sizeof server_ip - 1);
    server_ip[sizeof server_ip - 1] = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, primary, ip);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeSetCredentials(JNIEnv *env, jobject thiz,
                                                                         jstring username, jstring signature) {
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeSetVideoInfo(JNIEnv *env, jobject thiz,
                                                                       jint local_fps, jint local_bitrate_kbps,
                                                                       jint local_width, jint local_height,
                                                                       jint rotated_width, jint rotated_height,
                                                                       jint remote_fps, jint remote_bitrate_kbps,
                                                                       jint turn_fps, jint turn_bitrate_kbps) {
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeOpenNat(JNIEnv *env, jobject thiz, jobject result) {
    char ip[MAX_IOA_ADDR_STRING];
    int port, ok;
    pthread_mutex_lock(&lock);
    ok = open_nat_locked();
    strcpy(ip, nat_ip);
    port = nat_port;
    pthread_mutex_unlock(&lock);
    if (!ok) return JNI_FALSE;
    set_ip(env, result, "localIp", ip);
    set_int(env, result, "localPort", port);
    set_ip(env, result, "localNatIp", ip);
    set_int(env, result, "localNatPort", port);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeGetReflexiveAddr(JNIEnv *env, jobject thiz,
                                                                                jint socket_or_port,
                                                                                jobject result) {
    char ip[MAX_IOA_ADDR_STRING];
    int port, ok = 1;
    pthread_mutex_lock(&lock);
    if (nat_socket < 0) ok = open_nat_locked();
    strcpy(ip, nat_ip);
    port = nat_port;
    pthread_mutex_unlock(&lock);
    if (!ok) return JNI_FALSE;
    set_ip(env, result, "ip", ip);
    set_int(env, result, "port", port);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativePunchThrough(JNIEnv *env, jobject thiz,
                                                                       jstring peer_host, jint peer_port,
                                                                       jint local_port, jstring local_host) {
    return 0;
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeSendRecvPunch(JNIEnv *env, jobject thiz,
                                                                        jstring peer_host, jboolean send_alloc) {
    return 1; /* a punch came back */
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeTurnAlloc(JNIEnv *env, jobject thiz,
                                                                    jstring turn_server, jobject result) {
    const char *host = (*env)->GetStringUTFChars(env, turn_server, NULL);
    if (host == NULL) return -1;
    set_ip(env, result, "ip", host);
    (*env)->ReleaseStringUTFChars(env, turn_server, host);
    set_int(env, result, "port", TURN_RELAY_PORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeTurnCreatePermission(JNIEnv *env, jobject thiz,
                                                                               jstring peer_host, jint peer_port) {
    return 0;
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeBeginSession(JNIEnv *env, jobject thiz) {
    return begin_session(env, thiz);
}

JNIEXPORT jint JNICALL Java_org_webrtc_RtcInterface_nativeBeginTurnSession(JNIEnv *env, jobject thiz,
                                                                           jstring turn_server, jstring turn_user,
                                                                           jint server_port, jint transport,
                                                                           jboolean is_in_nated_end) {
    return begin_session(env, thiz);
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeActivateSession(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeEndSession(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    ++session_id;
    muted = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeToggleMute(JNIEnv *env, jobject thiz) {
    int now;
    pthread_mutex_lock(&lock);
    muted = !muted;
    now = muted;
    pthread_mutex_unlock(&lock);
    return now ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_webrtc_RtcInterface_nativeStartPreview(JNIEnv *env, jobject thiz, jint width,
                                                                            jint height) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeStopPreview(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeSetRenderer(JNIEnv *env, jobject thiz,
                                                                      jlong renderer, jint renderer_id) {
}

JNIEXPORT void JNICALL Java_org_webrtc_RtcInterface_nativeRemoveAllRenderers(JNIEnv *env, jobject thiz) {
}

/* Fills frame (RtcInterface.JniFrame: rotation, width, height) and returns width*height ARGB pixels. */
JNIEXPORT jintArray JNICALL Java_org_webrtc_RtcInterface_nativeGetScreenshot(JNIEnv *env, jobject thiz,
                                                                             jobject frame) {
    int width, height, ready, i, face;
    jintArray pixels;
    jint *data;
    jstring video = system_property(env, "dice.remoteVideo", "");
    const char *chars = (*env)->GetStringUTFChars(env, video, NULL);
    face = strcmp(chars, "face") == 0;
    (*env)->ReleaseStringUTFChars(env, video, chars);
    pthread_mutex_lock(&lock);
    ready = initialized;
    width = capture_width;
    height = capture_height;
    pthread_mutex_unlock(&lock);
    if (!ready) return NULL;
    pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return NULL;
    data = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < width * height; i++) {
        double dx = (i % width - width / 2.0) / (width * 0.25), dy = (i / width - height / 2.0) / (height * 0.35);
        data[i] = (jint) (face && dx * dx + dy * dy <= 1 ? 0xFFE0AC69u : 0xFF808080u);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, data, 0);
    set_int(env, frame, "rotation", 0);
    set_int(env, frame, "width", width);
    set_int(env, frame, "height", height);
    return pixels;
}

JNIEXPORT jstring JNICALL Java_org_webrtc_RtcInterface_nativeGetCryptoKey(JNIEnv *env, jobject thiz) {
    return system_property(env, "dice.cryptoKey", DEFAULT_CRYPTO_KEY);
}

JNIEXPORT jstring JNICALL Java_org_webrtc_RtcInterface_nativeGetBackendSecret(JNIEnv *env, jobject thiz) {
    return system_property(env, "dice.secret", DEFAULT_BACKEND_SECRET);
}

JNIEXPORT jstring JNICALL Java_org_webrtc_RtcInterface_nativeGetPublicKey(JNIEnv *env, jobject thiz) {
    return NULL;
}
