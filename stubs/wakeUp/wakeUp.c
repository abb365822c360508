/*
 * Stand-in for the native speech engine "wakeUp" behind com.melleLin.speech.SpeechRecognizer,
 * which can't be had. It implements only the natives the project calls. One engine at a time:
 * init makes the calling recognizer the owner, and calls from any other recognizer do nothing.
 *
 * Audio is 16-bit little-endian mono at init's rate, handled in 10 ms frames; timestamps are ms
 * of audio since init. writeBuf queues bytes (none while paused); run handles them on the
 * caller's thread until stop or release.
 * - VAD: a frame is voiced above a fixed RMS. A segment opens at a voiced frame, led by up to
 *   maxStartsilence ms of the audio before it, goes out frame by frame through onVAD2, and closes
 *   after maxGapsilence ms with no voiced frame, with onVAD2(ms, null, 0).
 * - Snore (model loaded): each window of the model's length that holds voiced frames gives
 *   onCryDetect2(ms, loudness, score), score being the share of its frames that are voiced and
 *   low-pitched (zero-crossing rate under the model's limit); onCryDetect(ms, score) comes once
 *   when the score rises to the model's threshold.
 * - Wakeup: a plain stand-in for a wake-word spotter; when a segment closes, unless paused by
 *   pauseWakeUp, onWakeUp(ms, segment bytes, loudness) comes just before the closing onVAD2.
 * The model file holds "name value" lines: window (ms), zcr_limit and threshold.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MODE_VAD 0x1
#define MODE_VAD2 0x2
#define MODE_WAKEUP 0x4
#define MODE_CRY (0x800 | 0x1000 | 0x2000)
#define VOICED_RMS 0.02
#define MAX_FRAME 960

static struct {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    jobject owner;
    int mode, frameBytes, stopped, paused, wakeupPaused;
    unsigned char *queue;
    size_t queued, capacity;
    /* VAD */
    int maxGap, inSegment, gap;
    unsigned char *preroll;
    int prerollFrames, prerollCount, prerollHead;
    long long frameIndex, segmentBytes;
    double segmentEnergy;
    /* snore model */
    int modelLoaded, windowFrames, windowCount, windowVoiced, windowLow, above;
    double zcrLimit, threshold, windowEnergy;
} e = {PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER};

static int owns(JNIEnv *env, jobject self) {
    return e.owner != NULL && (*env)->IsSameObject(env, self, e.owner);
}

static float loudness(double energy, long long frames) {
    double rms = frames > 0 ? sqrt(energy / frames) : 0;
    return (float) fmin(1.0, rms * sqrt(2.0));
}

static void setPreroll(int ms) {
    free(e.preroll);
    e.prerollFrames = ms / 10;
    e.preroll = e.prerollFrames > 0 ? malloc((size_t) e.prerollFrames * e.frameBytes) : NULL;
    e.prerollCount = e.prerollHead = 0;
}

static void vad2(JNIEnv *env, jobject self, jlong ms, const unsigned char *frame) {
    if (!(e.mode & (MODE_VAD | MODE_VAD2)) || (*env)->ExceptionCheck(env)) return;
    jbyteArray data = NULL;
    if (frame != NULL) {
        data = (*env)->NewByteArray(env, e.frameBytes);
        (*env)->SetByteArrayRegion(env, data, 0, e.frameBytes, (const jbyte *) frame);
    }
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onVAD2", "(J[BI)V");
    (*env)->CallVoidMethod(env, self, m, ms, data, frame != NULL ? e.frameBytes : 0);
    if (data != NULL) (*env)->DeleteLocalRef(env, data);
}

static void call(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    if ((*env)->ExceptionCheck(env)) return;
    va_list args;
    va_start(args, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    (*env)->CallVoidMethodV(env, self, m, args);
    va_end(args);
}

static void snoreWindow(JNIEnv *env, jobject self, jlong ms) {
    if (e.windowVoiced > 0) {
        float score = (float) e.windowLow / e.windowCount;
        call(env, self, "onCryDetect2", "(JFF)V", ms, (double) loudness(e.windowEnergy, e.windowVoiced), (double) score);
        if (score >= e.threshold && !e.above) {
            call(env, self, "onCryDetect", "(JF)V", ms, (double) score);
        }
        e.above = score >= e.threshold;
    } else {
        e.above = 0;
    }
    e.windowCount = e.windowVoiced = e.windowLow = 0;
    e.windowEnergy = 0;
}

static void handleFrame(JNIEnv *env, jobject self, const unsigned char *frame) {
    int samples = e.frameBytes / 2, crossings = 0;
    double energy = 0;
    short prev = 0;
    for (int i = 0; i < samples; i++) {
        short s = (short) (frame[2 * i] | (frame[2 * i + 1] << 8));
        energy += ((double) s / 32768.0) * ((double) s / 32768.0);
        if (i > 0 && ((s >= 0) != (prev >= 0))) crossings++;
        prev = s;
    }
    energy /= samples;
    int voiced = sqrt(energy) > VOICED_RMS;
    jlong ms = e.frameIndex * 10;

    if (e.modelLoaded && (e.mode & MODE_CRY)) {
        e.windowCount++;
        if (voiced) {
            e.windowVoiced++;
            e.windowEnergy += energy;
            if ((double) crossings / samples < e.zcrLimit) e.windowLow++;
        }
        if (e.windowCount >= e.windowFrames) snoreWindow(env, self, ms);
    }

    if (!e.inSegment && voiced) {
        e.inSegment = 1;
        e.gap = 0;
        e.segmentBytes = 0;
        e.segmentEnergy = 0;
        int first = (e.prerollHead - e.prerollCount + e.prerollFrames) % (e.prerollFrames > 0 ? e.prerollFrames : 1);
        for (int i = 0; i < e.prerollCount; i++) {
            vad2(env, self, ms - 10 * (e.prerollCount - i), e.preroll + (size_t) ((first + i) % e.prerollFrames) * e.frameBytes);
            e.segmentBytes += e.frameBytes;
        }
        e.prerollCount = e.prerollHead = 0;
    }
    if (e.inSegment) {
        vad2(env, self, ms, frame);
        e.segmentBytes += e.frameBytes;
        e.segmentEnergy += energy;
        e.gap = voiced ? 0 : e.gap + 10;
        if (e.gap >= e.maxGap) {
            e.inSegment = 0;
            if ((e.mode & MODE_WAKEUP) && !e.wakeupPaused) {
                call(env, self, "onWakeUp", "(JJF)V", ms, (jlong) e.segmentBytes,
                     (double) loudness(e.segmentEnergy, e.segmentBytes / e.frameBytes));
            }
            vad2(env, self, ms, NULL);
        }
    } else if (e.prerollFrames > 0) {
        memcpy(e.preroll + (size_t) e.prerollHead * e.frameBytes, frame, e.frameBytes);
        e.prerollHead = (e.prerollHead + 1) % e.prerollFrames;
        if (e.prerollCount < e.prerollFrames) e.prerollCount++;
    }
    e.frameIndex++;
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_init(JNIEnv *env, jobject self, jint mode, jint sampleRate) {
    pthread_mutex_lock(&e.lock);
    if (e.owner != NULL) (*env)->DeleteGlobalRef(env, e.owner);
    e.owner = (*env)->NewGlobalRef(env, self);
    e.mode = mode;
    e.frameBytes = sampleRate / 100 * 2;
    if (e.frameBytes > MAX_FRAME * 2 || e.frameBytes <= 0) e.frameBytes = MAX_FRAME * 2;
    e.stopped = 1;
    e.paused = e.wakeupPaused = 0;
    e.queued = 0;
    e.maxGap = 500;
    setPreroll(300);
    e.inSegment = e.gap = 0;
    e.frameIndex = 0;
    e.modelLoaded = e.windowCount = e.windowVoiced = e.windowLow = e.above = 0;
    e.windowEnergy = 0;
    pthread_cond_broadcast(&e.cond);
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_loadCryDetectModel(JNIEnv *env, jobject self, jstring dir, jstring name) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s%s%s", d, (strlen(d) > 0 && d[strlen(d) - 1] == '/') ? "" : "/", n);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    (*env)->ReleaseStringUTFChars(env, name, n);
    FILE *f = fopen(path, "r");
    if (f == NULL) return;
    int window = 300;
    double zcrLimit = 0.1, threshold = 0.6, value;
    char key[64];
    while (fscanf(f, "%63s %lf", key, &value) == 2) {
        if (strcmp(key, "window") == 0) window = (int) value;
        else if (strcmp(key, "zcr_limit") == 0) zcrLimit = value;
        else if (strcmp(key, "threshold") == 0) threshold = value;
    }
    fclose(f);
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) {
        e.windowFrames = window / 10 > 0 ? window / 10 : 1;
        e.zcrLimit = zcrLimit;
        e.threshold = threshold;
        e.modelLoaded = 1;
    }
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_setVADMaxGapsilence(JNIEnv *env, jobject self, jint ms) {
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) e.maxGap = ms;
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_setVADMaxStartsilence(JNIEnv *env, jobject self, jint ms) {
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) setPreroll(ms);
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT jint JNICALL Java_com_melleLin_speech_SpeechRecognizer_writeBuf(JNIEnv *env, jobject self, jbyteArray buf, jint offset, jint size) {
    jint taken = 0;
    pthread_mutex_lock(&e.lock);
    if (owns(env, self) && !e.paused && size > 0) {
        if (e.queued + size > e.capacity) {
            e.capacity = (e.queued + size) * 2;
            e.queue = realloc(e.queue, e.capacity);
        }
        (*env)->GetByteArrayRegion(env, buf, offset, size, (jbyte *) (e.queue + e.queued));
        e.queued += size;
        taken = size;
        pthread_cond_broadcast(&e.cond);
    }
    pthread_mutex_unlock(&e.lock);
    return taken;
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_run(JNIEnv *env, jobject self) {
    unsigned char frame[MAX_FRAME * 2];
    pthread_mutex_lock(&e.lock);
    if (!owns(env, self)) {
        pthread_mutex_unlock(&e.lock);
        return;
    }
    e.stopped = 0;
    /* A listener's exception ends run and is thrown on in the caller's thread. */
    while (!e.stopped && owns(env, self) && !(*env)->ExceptionCheck(env)) {
        if (e.queued < (size_t) e.frameBytes) {
            pthread_cond_wait(&e.cond, &e.lock);
            continue;
        }
        memcpy(frame, e.queue, e.frameBytes);
        e.queued -= e.frameBytes;
        memmove(e.queue, e.queue + e.frameBytes, e.queued);
        /* Callbacks run unlocked, so listeners may call pause and pauseWakeUp. */
        pthread_mutex_unlock(&e.lock);
        handleFrame(env, self, frame);
        pthread_mutex_lock(&e.lock);
    }
    pthread_mutex_unlock(&e.lock);
}

/* Ends run and drops the queued audio; on release the recognizer also stops owning the engine. */
static void halt(JNIEnv *env, jobject self, int release) {
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) {
        e.stopped = 1;
        e.queued = 0;
        if (release) {
            (*env)->DeleteGlobalRef(env, e.owner);
            e.owner = NULL;
        }
        pthread_cond_broadcast(&e.cond);
    }
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_stop(JNIEnv *env, jobject self) {
    halt(env, self, 0);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_release(JNIEnv *env, jobject self) {
    halt(env, self, 1);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_pause(JNIEnv *env, jobject self, jboolean flag) {
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) e.paused = flag;
    pthread_mutex_unlock(&e.lock);
}

JNIEXPORT void JNICALL Java_com_melleLin_speech_SpeechRecognizer_pauseWakeUp(JNIEnv *env, jobject self, jboolean flag) {
    pthread_mutex_lock(&e.lock);
    if (owns(env, self)) e.wakeupPaused = flag;
    pthread_mutex_unlock(&e.lock);
}
