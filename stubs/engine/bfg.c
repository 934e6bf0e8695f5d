/*
 * Stand-in for the game's native engine (libBFG). It implements the natives of com.evriren.AMTRoot
 * by printing each call with its arguments on one line, and keeps those lines so that
 * com.evriren.engine.EngineCalls can read them back. Nothing else of the engine is here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s) {
    size_t n = strlen(s);
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n + 1);
    b->n += n;
}

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static buf calls = {0};

/* one line: the call, then its arguments; the line is printed, flushed and kept */
static void record(const char *line) {
    pthread_mutex_lock(&lock);
    put(&calls, line);
    put(&calls, "\n");
    printf("ENGINE %s\n", line);
    fflush(stdout);
    pthread_mutex_unlock(&lock);
}

static void put_str(buf *b, JNIEnv *env, jstring s) {
    if (s == NULL) { put(b, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    put(b, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void put_long(buf *b, long long v) {
    char t[32];
    snprintf(t, sizeof t, "%lld", v);
    put(b, t);
}

static void put_bool(buf *b, jboolean v) { put(b, v ? "true" : "false"); }

static void put_str_array(buf *b, JNIEnv *env, jobjectArray a) {
    if (a == NULL) { put(b, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    put(b, "[");
    for (jsize i = 0; i < n; i++) {
        if (i) put(b, ",");
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
        put_str(b, env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    put(b, "]");
}

static void finish(buf *b) {
    record(b->p);
    free(b->p);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onPurchaseRequestProductInfoFinish(JNIEnv *env, jclass cls,
        jobjectArray products, jobjectArray titles, jobjectArray prices, jbooleanArray owns, jlong address) {
    buf b = {0};
    put(&b, "onPurchaseRequestProductInfoFinish ");
    put_str_array(&b, env, products); put(&b, " ");
    put_str_array(&b, env, titles); put(&b, " ");
    put_str_array(&b, env, prices); put(&b, " [");
    jsize n = owns ? (*env)->GetArrayLength(env, owns) : 0;
    jboolean *o = owns ? (*env)->GetBooleanArrayElements(env, owns, NULL) : NULL;
    for (jsize i = 0; i < n; i++) { if (i) put(&b, ","); put_bool(&b, o[i]); }
    if (o) (*env)->ReleaseBooleanArrayElements(env, owns, o, JNI_ABORT);
    put(&b, "] ");
    put_long(&b, address);
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onPurchaseFinish(JNIEnv *env, jclass cls,
        jobjectArray products, jintArray states, jobjectArray data, jobjectArray signatures, jlong address) {
    buf b = {0};
    put(&b, "onPurchaseFinish ");
    put_str_array(&b, env, products); put(&b, " [");
    jsize n = states ? (*env)->GetArrayLength(env, states) : 0;
    jint *s = states ? (*env)->GetIntArrayElements(env, states, NULL) : NULL;
    for (jsize i = 0; i < n; i++) { if (i) put(&b, ","); put_long(&b, s[i]); }
    if (s) (*env)->ReleaseIntArrayElements(env, states, s, JNI_ABORT);
    put(&b, "] ");
    put_str_array(&b, env, data); put(&b, " ");
    put_long(&b, signatures ? (*env)->GetArrayLength(env, signatures) : -1); put(&b, " ");
    put_long(&b, address);
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onPurchaseConsumed(JNIEnv *env, jclass cls,
        jstring product, jboolean status, jstring reason, jlong address) {
    buf b = {0};
    put(&b, "onPurchaseConsumed ");
    put_str(&b, env, product); put(&b, " ");
    put_bool(&b, status); put(&b, " ");
    put_str(&b, env, reason); put(&b, " ");
    put_long(&b, address);
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_showMessageBox(JNIEnv *env, jclass cls,
        jstring title, jstring message, jint type) {
    buf b = {0};
    put(&b, "showMessageBox ");
    put_str(&b, env, title); put(&b, " ");
    put_str(&b, env, message); put(&b, " ");
    put_long(&b, type);
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onGameCenterLoggedInStatusChanged(JNIEnv *env, jclass cls,
        jboolean loggedIn, jboolean cancelled, jlong address) {
    buf b = {0};
    put(&b, "onGameCenterLoggedInStatusChanged ");
    put_bool(&b, loggedIn); put(&b, " ");
    put_bool(&b, cancelled); put(&b, " ");
    put_long(&b, address);
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onFacebookResult(JNIEnv *env, jclass cls,
        jboolean success, jlong address, jbyteArray data, jint length) {
    buf b = {0};
    put(&b, "onFacebookResult ");
    put_bool(&b, success); put(&b, " ");
    put_long(&b, address); put(&b, " ");
    put_long(&b, length); put(&b, " ");
    if (data == NULL) {
        put(&b, "null");
    } else {
        jsize n = (*env)->GetArrayLength(env, data);
        char *t = malloc(n + 1);
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) t);
        t[n] = 0;
        for (jsize i = 0; i < n; i++) if (t[i] == '\n' || t[i] == '\r' || t[i] == '\t') t[i] = ' ';
        put(&b, t);
        free(t);
    }
    finish(&b);
}

JNIEXPORT void JNICALL Java_com_evriren_AMTRoot_onLocalNotificationReceived(JNIEnv *env, jclass cls, jint tag) {
    buf b = {0};
    put(&b, "onLocalNotificationReceived ");
    put_long(&b, tag);
    finish(&b);
}

/* The kept lines, oldest first, each ending in a newline. */
JNIEXPORT jstring JNICALL Java_com_evriren_engine_EngineCalls_lines(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, calls.p ? calls.p : "");
    pthread_mutex_unlock(&lock);
    return s;
}
