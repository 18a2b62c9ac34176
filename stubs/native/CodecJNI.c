/*
 * STAND-IN for the app's libCodecJNI.so (the vendor build is not in the project): the native
 * side of com.jaltatia.media.CodecJNI, an H.264 software decoder. Decoding is handed to
 * Debian's libavcodec, colour conversion and scaling to libswscale. Return codes are
 * CodecJNI's CODEC_EC_* constants. The Java field mJniPointer holds a slot number, not a pointer.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define EC_OK 0
#define EC_LATER -1
#define EC_FORMAT -2
#define EC_FAIL -3
#define EC_FULL -4
#define EC_EMPTY -5
#define MAX_CODECS 64
#define MAX_FRAMES 32

typedef struct {
    int used;
    pthread_mutex_t lock;
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *frames[MAX_FRAMES]; /* decoded frames, oldest first */
    int count;
    int queue_size;              /* "frame-queue-size" */
    int width, height;           /* size last reported by -2 */
    int reported;
    int scale_w, scale_h;        /* 0 = native size */
    jlong last_ts;               /* ms of the last frame handed out */
    struct SwsContext *sws;
} Codec;

static Codec codecs[MAX_CODECS];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID pointer_field;

static Codec *get(JNIEnv *env, jobject thiz)
{
    int h = (*env)->GetIntField(env, thiz, pointer_field);
    return (h >= 1 && h <= MAX_CODECS && codecs[h - 1].used) ? &codecs[h - 1] : NULL;
}

static void clear_frames(Codec *c)
{
    for (int i = 0; i < c->count; i++)
        av_frame_free(&c->frames[i]);
    c->count = 0;
}

static void drop_first(Codec *c)
{
    av_frame_free(&c->frames[0]);
    memmove(c->frames, c->frames + 1, (c->count - 1) * sizeof(AVFrame *));
    c->count--;
}

static void receive_all(Codec *c)
{
    while (c->count < MAX_FRAMES) {
        AVFrame *f = av_frame_alloc();
        if (avcodec_receive_frame(c->ctx, f) < 0) {
            av_frame_free(&f);
            break;
        }
        c->frames[c->count++] = f;
    }
}

static void free_decoder(Codec *c)
{
    clear_frames(c);
    avcodec_free_context(&c->ctx);
    av_packet_free(&c->pkt);
    sws_freeContext(c->sws);
    c->sws = NULL;
    c->reported = 0;
}

static int open_decoder(Codec *c)
{
    if (c->ctx)
        return 1;
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    c->ctx = codec ? avcodec_alloc_context3(codec) : NULL;
    if (!c->ctx)
        return 0;
    c->ctx->thread_count = 1;
    c->pkt = av_packet_alloc();
    if (avcodec_open2(c->ctx, codec, NULL) < 0) {
        free_decoder(c);
        return 0;
    }
    return 1;
}

/* Converts frame f to fmt at w x h into the given planes. */
static int convert(Codec *c, AVFrame *f, enum AVPixelFormat fmt, int w, int h,
                   uint8_t *dst[4], int stride[4])
{
    c->sws = sws_getCachedContext(c->sws, f->width, f->height, f->format, w, h, fmt,
                                  SWS_BILINEAR, NULL, NULL, NULL);
    if (!c->sws)
        return 0;
    sws_scale(c->sws, (const uint8_t *const *) f->data, f->linesize, 0, f->height, dst, stride);
    return 1;
}

static jlong frame_ts(AVFrame *f)
{
    return f->pts != AV_NOPTS_VALUE ? f->pts : f->best_effort_timestamp;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_CodecJNI_nativeSetup(JNIEnv *env, jclass clazz)
{
    pointer_field = (*env)->GetFieldID(env, clazz, "mJniPointer", "I");
    av_log_set_level(AV_LOG_FATAL); /* the decoder's "no frame!" for lone SPS/PPS units */
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_CodecJNI_nativeConstructor(JNIEnv *env, jobject thiz)
{
    int handle = EC_FAIL;
    pthread_mutex_lock(&table_lock);
    for (int i = 0; i < MAX_CODECS; i++)
        if (!codecs[i].used) {
            memset(&codecs[i], 0, sizeof(Codec));
            pthread_mutex_init(&codecs[i].lock, NULL);
            codecs[i].used = 1;
            codecs[i].queue_size = 4;
            handle = i + 1;
            break;
        }
    pthread_mutex_unlock(&table_lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_CodecJNI_nativeFinalize(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    free_decoder(c);
    pthread_mutex_unlock(&c->lock);
    pthread_mutex_lock(&table_lock);
    pthread_mutex_destroy(&c->lock);
    c->used = 0;
    pthread_mutex_unlock(&table_lock);
}

static int int_value(JNIEnv *env, jobject value)
{
    jclass cls = (*env)->FindClass(env, "java/lang/Integer");
    if (!value || !(*env)->IsInstanceOf(env, value, cls))
        return 0;
    return (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, cls, "intValue", "()I"));
}

JNIEXPORT jboolean JNICALL Java_com_jaltatia_media_CodecJNI_nativeConfigure(JNIEnv *env, jobject thiz,
        jobjectArray keys, jobjectArray values)
{
    Codec *c = get(env, thiz);
    if (!c)
        return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    int n = keys ? (*env)->GetArrayLength(env, keys) : 0;
    for (int i = 0; i < n; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = (*env)->GetObjectArrayElement(env, values, i);
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        if (!strcmp(k, "frame-queue-size") && int_value(env, value) > 0)
            c->queue_size = int_value(env, value) < MAX_FRAMES ? int_value(env, value) : MAX_FRAMES - 1;
        else if (!strcmp(k, "scale-width"))
            c->scale_w = int_value(env, value);
        else if (!strcmp(k, "scale-height"))
            c->scale_h = int_value(env, value);
        (*env)->ReleaseStringUTFChars(env, key, k);
    }
    int ok = open_decoder(c);
    pthread_mutex_unlock(&c->lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Takes one access unit or NAL unit. Returns the bytes taken, 0 for none, -4 when full. */
JNIEXPORT jint JNICALL Java_com_jaltatia_media_CodecJNI_nativeInput(JNIEnv *env, jobject thiz,
        jobject buffer, jint offset, jint length, jlong ts)
{
    Codec *c = get(env, thiz);
    if (!c || length <= 0)
        return 0;
    pthread_mutex_lock(&c->lock);
    int ret = length;
    if (!c->ctx) {
        ret = 0;
    } else if (c->count >= c->queue_size) {
        ret = EC_FULL;
    } else if (av_new_packet(c->pkt, length) < 0) {
        ret = 0;
    } else {
        uint8_t *data = (*env)->GetDirectBufferAddress(env, buffer);
        if (data) {
            memcpy(c->pkt->data, data + offset, length);
        } else { /* heap buffer: copy from its array */
            jclass cls = (*env)->GetObjectClass(env, buffer);
            jbyteArray array = (*env)->CallObjectMethod(env, buffer,
                    (*env)->GetMethodID(env, cls, "array", "()[B"));
            jint base = (*env)->CallIntMethod(env, buffer,
                    (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
            (*env)->GetByteArrayRegion(env, array, base + offset, length, (jbyte *) c->pkt->data);
        }
        c->pkt->pts = ts;
        if (avcodec_send_packet(c->ctx, c->pkt) == AVERROR(EAGAIN)) {
            receive_all(c);
            avcodec_send_packet(c->ctx, c->pkt);
        }
        av_packet_unref(c->pkt);
        receive_all(c);
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_jaltatia_media_CodecJNI_isOutputFull(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    if (!c)
        return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    int full = c->count >= c->queue_size;
    pthread_mutex_unlock(&c->lock);
    return full ? JNI_TRUE : JNI_FALSE;
}

/* -2 once for a new size (the frame stays queued), then the frame itself. */
static int check_format(Codec *c, AVFrame *f)
{
    if (c->reported && f->width == c->width && f->height == c->height)
        return 0;
    c->width = f->width;
    c->height = f->height;
    c->reported = 1;
    return 1;
}

/* Pops the oldest frame as YUV420p into the three planes. */
JNIEXPORT jint JNICALL Java_com_jaltatia_media_CodecJNI_output(JNIEnv *env, jobject thiz,
        jobject yBuf, jobject uBuf, jobject vBuf)
{
    Codec *c = get(env, thiz);
    if (!c)
        return EC_LATER;
    pthread_mutex_lock(&c->lock);
    int ret = EC_LATER;
    if (c->count > 0) {
        AVFrame *f = c->frames[0];
        if (check_format(c, f)) {
            ret = EC_FORMAT;
        } else {
            int w = f->width, h = f->height;
            uint8_t *dst[4] = { (*env)->GetDirectBufferAddress(env, yBuf),
                                (*env)->GetDirectBufferAddress(env, uBuf),
                                (*env)->GetDirectBufferAddress(env, vBuf), NULL };
            int stride[4] = { w, w / 2, w / 2, 0 };
            if (dst[0] && dst[1] && dst[2]
                    && (*env)->GetDirectBufferCapacity(env, yBuf) >= (jlong) w * h
                    && (*env)->GetDirectBufferCapacity(env, uBuf) >= (jlong) (w / 2) * (h / 2)
                    && (*env)->GetDirectBufferCapacity(env, vBuf) >= (jlong) (w / 2) * (h / 2))
                convert(c, f, AV_PIX_FMT_YUV420P, w, h, dst, stride);
            c->last_ts = frame_ts(f);
            drop_first(c);
            ret = EC_OK;
        }
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

/* The first frame of what was put in since the last call, scaled, as RGBA bytes (Bitmap
 * ARGB_8888 memory order); 0, -2 or -5. Frames after it are dropped. */
JNIEXPORT jint JNICALL Java_com_jaltatia_media_CodecJNI_outputARGB(JNIEnv *env, jobject thiz, jobject argb)
{
    Codec *c = get(env, thiz);
    if (!c)
        return EC_EMPTY;
    pthread_mutex_lock(&c->lock);
    if (c->ctx) {
        /* drain frames the decoder still holds back, then make it take input again */
        avcodec_send_packet(c->ctx, NULL);
        receive_all(c);
        avcodec_flush_buffers(c->ctx);
    }
    int ret = EC_EMPTY;
    if (c->count > 0) {
        AVFrame *f = c->frames[0];
        if (check_format(c, f)) {
            ret = EC_FORMAT;
        } else {
            int w = c->scale_w > 0 ? c->scale_w : f->width;
            int h = c->scale_h > 0 ? c->scale_h : f->height;
            uint8_t *dst[4] = { (*env)->GetDirectBufferAddress(env, argb), NULL, NULL, NULL };
            int stride[4] = { w * 4, 0, 0, 0 };
            if (dst[0] && (*env)->GetDirectBufferCapacity(env, argb) >= (jlong) w * h * 4
                    && convert(c, f, AV_PIX_FMT_RGBA, w, h, dst, stride)) {
                c->last_ts = frame_ts(f);
                ret = EC_OK;
            }
            clear_frames(c);
        }
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

JNIEXPORT jlong JNICALL Java_com_jaltatia_media_CodecJNI_getTimeStamp(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    if (!c)
        return 0;
    pthread_mutex_lock(&c->lock);
    jlong ts = c->last_ts;
    pthread_mutex_unlock(&c->lock);
    return ts;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_CodecJNI_setScale(JNIEnv *env, jobject thiz, jint w, jint h)
{
    Codec *c = get(env, thiz);
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    c->scale_w = w;
    c->scale_h = h;
    pthread_mutex_unlock(&c->lock);
}

static void put_int(JNIEnv *env, jobject format, jmethodID set, const char *key, int value)
{
    jstring k = (*env)->NewStringUTF(env, key);
    (*env)->CallVoidMethod(env, format, set, k, value);
    (*env)->DeleteLocalRef(env, k);
}

/* android.media.MediaFormat with mime, width, height, scale-width and scale-height. */
JNIEXPORT jobject JNICALL Java_com_jaltatia_media_CodecJNI_getFormat(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    int w = 0, h = 0, sw = 0, sh = 0;
    if (c) {
        pthread_mutex_lock(&c->lock);
        if (c->count > 0) {
            w = c->frames[0]->width;
            h = c->frames[0]->height;
        } else if (c->reported) {
            w = c->width;
            h = c->height;
        } else if (c->ctx) {
            w = c->ctx->width;
            h = c->ctx->height;
        }
        sw = c->scale_w > 0 ? c->scale_w : w;
        sh = c->scale_h > 0 ? c->scale_h : h;
        pthread_mutex_unlock(&c->lock);
    }
    jclass cls = (*env)->FindClass(env, "android/media/MediaFormat");
    if (!cls)
        return NULL;
    jobject format = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID setString = (*env)->GetMethodID(env, cls, "setString", "(Ljava/lang/String;Ljava/lang/String;)V");
    jmethodID setInteger = (*env)->GetMethodID(env, cls, "setInteger", "(Ljava/lang/String;I)V");
    jstring mimeKey = (*env)->NewStringUTF(env, "mime");
    jstring mime = (*env)->NewStringUTF(env, "video/avc");
    (*env)->CallVoidMethod(env, format, setString, mimeKey, mime);
    put_int(env, format, setInteger, "width", w);
    put_int(env, format, setInteger, "height", h);
    put_int(env, format, setInteger, "scale-width", sw);
    put_int(env, format, setInteger, "scale-height", sh);
    return format;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_CodecJNI_release(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    if (!c)
        return EC_FAIL;
    pthread_mutex_lock(&c->lock);
    free_decoder(c);
    pthread_mutex_unlock(&c->lock);
    return EC_OK;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_CodecJNI_flush(JNIEnv *env, jobject thiz)
{
    Codec *c = get(env, thiz);
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    if (c->ctx)
        avcodec_flush_buffers(c->ctx);
    clear_frames(c);
    pthread_mutex_unlock(&c->lock);
}
