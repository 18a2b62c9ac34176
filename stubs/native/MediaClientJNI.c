/*
 * STAND-IN for the app's libMediaClientJNI.so (the vendor build is not in the project): the
 * native side of com.jaltatia.media.MediaClientJNI. Debian's libavformat opens the URL or file
 * (rtsp://, http://, file://...) and a reader thread demuxes it into two queues: stream 0 =
 * AAC audio as ADTS frames, stream 1 = H.264 video as Annex-B access units (type 1 = key frame).
 * Timestamps are in ms. The Java field mJniPointer holds a slot number, not a pointer.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <libavformat/avformat.h>
#include <libavcodec/bsf.h>

#define MAX_CLIENTS 32
#define MAX_QUEUED 300            /* the reader waits while a queue holds this many */

typedef struct Packet {
    struct Packet *next;
    uint8_t *data;
    int size;
    int type;                     /* 1 = key frame, 2 = other */
    jlong ts;
} Packet;

typedef struct {
    Packet *head, *tail, *popped; /* popped stays alive until the next pop */
    int count;
} Queue;

typedef struct {
    int used;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    char *url;
    int want[2];                  /* setStream: audio, video */
    jlong duration_hint;          /* ms, httpParams[5] */
    AVFormatContext *fmt;
    int index[2];                 /* stream numbers in fmt, -1 = none */
    AVBSFContext *bsf;            /* h264_mp4toannexb for MP4 sources */
    Queue q[2];
    Queue held;                   /* video from the last key frame before the seek target */
    pthread_t thread;
    int running, stop_req, paused, eof, error;
    jlong last_ts[2];
    jlong skip_until;             /* after a seek by re-opening: drop what comes before */
    FILE *record;
    jlong record_ts;
} Client;

static Client clients[MAX_CLIENTS];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID pointer_field;
static uint8_t empty_byte;

static Client *get(JNIEnv *env, jobject thiz)
{
    int h = (*env)->GetIntField(env, thiz, pointer_field);
    return (h >= 1 && h <= MAX_CLIENTS && clients[h - 1].used) ? &clients[h - 1] : NULL;
}

static void clear_queue(Queue *q)
{
    Packet *p = q->head;
    while (p) {
        Packet *next = p->next;
        free(p->data);
        free(p);
        p = next;
    }
    if (q->popped) {
        free(q->popped->data);
        free(q->popped);
    }
    memset(q, 0, sizeof(Queue));
}

/* Called with the lock held; takes a copy of data, with an optional header in front. */
static void push(Client *c, Queue *q, const uint8_t *header, int header_size,
                 const uint8_t *data, int size, int type, jlong ts)
{
    Packet *p = calloc(1, sizeof(Packet));
    p->data = malloc(header_size + size);
    memcpy(p->data, header, header_size);
    memcpy(p->data + header_size, data, size);
    p->size = header_size + size;
    p->type = type;
    p->ts = ts;
    if (q->tail)
        q->tail->next = p;
    else
        q->head = p;
    q->tail = p;
    q->count++;
    pthread_cond_broadcast(&c->cond);
}

static int interrupted(void *arg)
{
    return ((Client *) arg)->stop_req;
}

static void close_input(Client *c)
{
    av_bsf_free(&c->bsf);
    avformat_close_input(&c->fmt);
}

/* 0, or the Java error code: -5 HTTP auth, -6 HTTP busy, -1 other. */
static int open_input(Client *c)
{
    AVDictionary *opts = NULL;
    c->fmt = avformat_alloc_context();
    c->fmt->interrupt_callback.callback = interrupted;
    c->fmt->interrupt_callback.opaque = c;
    av_dict_set(&opts, "rw_timeout", "5000000", 0);
    /* a live source sends in real time: look at the start briefly */
    av_dict_set(&opts, "probesize", "65536", 0);
    av_dict_set(&opts, "analyzeduration", "500000", 0);
    if (!strncmp(c->url, "rtsp:", 5))
        av_dict_set(&opts, "rtsp_transport", "tcp", 0);
    int r = avformat_open_input(&c->fmt, c->url, NULL, &opts);
    av_dict_free(&opts);
    if (r < 0)
        return r == AVERROR_HTTP_UNAUTHORIZED ? -5 : r == AVERROR_HTTP_SERVER_ERROR ? -6 : -1;
    if (avformat_find_stream_info(c->fmt, NULL) < 0) {
        close_input(c);
        return -1;
    }
    c->index[0] = av_find_best_stream(c->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    c->index[1] = av_find_best_stream(c->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (c->index[0] >= 0 && c->fmt->streams[c->index[0]]->codecpar->codec_id != AV_CODEC_ID_AAC)
        c->index[0] = -1;
    if (c->index[1] >= 0 && c->fmt->streams[c->index[1]]->codecpar->codec_id != AV_CODEC_ID_H264)
        c->index[1] = -1;
    if (c->index[1] >= 0) {
        AVCodecParameters *par = c->fmt->streams[c->index[1]]->codecpar;
        if (par->extradata_size > 0 && par->extradata[0] == 1) { /* avcC: MP4 style */
            const AVBitStreamFilter *f = av_bsf_get_by_name("h264_mp4toannexb");
            if (f && av_bsf_alloc(f, &c->bsf) == 0) {
                avcodec_parameters_copy(c->bsf->par_in, par);
                c->bsf->time_base_in = c->fmt->streams[c->index[1]]->time_base;
                if (av_bsf_init(c->bsf) < 0)
                    av_bsf_free(&c->bsf);
            }
        }
    }
    return 0;
}

static jlong packet_ms(Client *c, AVPacket *pkt, int s)
{
    AVStream *st = c->fmt->streams[pkt->stream_index];
    jlong t = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
    if (t != AV_NOPTS_VALUE)
        return av_rescale_q(t, st->time_base, (AVRational) {1, 1000});
    /* no timestamps (raw H.264): count frames at the stream's frame rate */
    if (c->last_ts[s] < 0)
        return 0;
    AVRational rate = st->r_frame_rate;
    return c->last_ts[s] + (rate.num > 0 && rate.den > 0 ? 1000 * rate.den / rate.num : s == 1 ? 33 : 23);
}

/* ms from the start of the source */
static jlong relative(Client *c, jlong ts)
{
    return ts - (c->fmt->start_time != AV_NOPTS_VALUE ? c->fmt->start_time / 1000 : 0);
}

/* Called with the lock held. */
static void push_video(Client *c, AVPacket *pkt)
{
    jlong ts = packet_ms(c, pkt, 1);
    int key = pkt->flags & AV_PKT_FLAG_KEY;
    c->last_ts[1] = ts;
    if (c->skip_until > 0) {
        /* hold the frames from the last key frame before the seek target, then show them */
        if (key)
            clear_queue(&c->held);
        if (key || c->held.count)
            push(c, &c->held, NULL, 0, pkt->data, pkt->size, key ? 1 : 2, ts);
        if (relative(c, ts) < c->skip_until)
            return;
        c->skip_until = 0;
        c->q[1].head = c->held.head;
        c->q[1].tail = c->held.tail;
        c->q[1].count = c->held.count;
        memset(&c->held, 0, sizeof(Queue));
    } else {
        push(c, &c->q[1], NULL, 0, pkt->data, pkt->size, key ? 1 : 2, ts);
    }
    if (c->record) {
        fwrite(pkt->data, 1, pkt->size, c->record);
        c->record_ts = ts * 90;
    }
}

/* Called with the lock held; raw AAC (MP4) gets an ADTS header built from the stream config. */
static void push_audio(Client *c, AVPacket *pkt)
{
    jlong ts = packet_ms(c, pkt, 0);
    c->last_ts[0] = ts;
    if (c->skip_until > 0 && relative(c, ts) < c->skip_until)
        return;
    AVCodecParameters *par = c->fmt->streams[c->index[0]]->codecpar;
    if (pkt->size >= 2 && pkt->data[0] == 0xFF && (pkt->data[1] & 0xF0) == 0xF0) {
        push(c, &c->q[0], NULL, 0, pkt->data, pkt->size, 1, ts);
    } else if (par->extradata_size >= 2) {
        int object = par->extradata[0] >> 3;
        int rate = ((par->extradata[0] & 7) << 1) | (par->extradata[1] >> 7);
        int channels = (par->extradata[1] >> 3) & 15;
        int len = pkt->size + 7;
        uint8_t h[7] = { 0xFF, 0xF1, ((object - 1) << 6) | (rate << 2) | (channels >> 2),
                         ((channels & 3) << 6) | (len >> 11), (len >> 3) & 0xFF,
                         ((len & 7) << 5) | 0x1F, 0xFC };
        push(c, &c->q[0], h, 7, pkt->data, pkt->size, 1, ts);
    }
}

static void *reader(void *arg)
{
    Client *c = arg;
    AVPacket *pkt = av_packet_alloc();
    for (;;) {
        pthread_mutex_lock(&c->lock);
        while (!c->stop_req && (c->paused || c->q[0].count >= MAX_QUEUED || c->q[1].count >= MAX_QUEUED))
            pthread_cond_wait(&c->cond, &c->lock);
        int stop = c->stop_req;
        pthread_mutex_unlock(&c->lock);
        if (stop)
            break;
        int r = av_read_frame(c->fmt, pkt);
        pthread_mutex_lock(&c->lock);
        if (r < 0) {
            if (r == AVERROR_EOF)
                c->eof = 1;
            else if (!c->stop_req)
                c->error = 1;
            pthread_cond_broadcast(&c->cond);
            pthread_mutex_unlock(&c->lock);
            break;
        }
        if (pkt->stream_index == c->index[1] && c->want[1]) {
            if (c->bsf) {
                if (av_bsf_send_packet(c->bsf, pkt) == 0)
                    while (av_bsf_receive_packet(c->bsf, pkt) == 0) {
                        pkt->stream_index = c->index[1];
                        push_video(c, pkt);
                        av_packet_unref(pkt);
                    }
            } else {
                push_video(c, pkt);
            }
        } else if (pkt->stream_index == c->index[0] && c->want[0]) {
            push_audio(c, pkt);
        }
        pthread_mutex_unlock(&c->lock);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    return NULL;
}

static void stop_reader(Client *c)
{
    if (!c->running)
        return;
    pthread_mutex_lock(&c->lock);
    c->stop_req = 1;
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
    pthread_join(c->thread, NULL);
    c->running = 0;
    c->stop_req = 0;
}

static void clear_queues(Client *c)
{
    pthread_mutex_lock(&c->lock);
    clear_queue(&c->q[0]);
    clear_queue(&c->q[1]);
    clear_queue(&c->held);
    c->eof = c->error = 0;
    c->last_ts[0] = c->last_ts[1] = -1;
    pthread_mutex_unlock(&c->lock);
}

/* Opens the source if needed and (re)starts the reader. */
static int start_reader(Client *c)
{
    if (!c->fmt) {
        int r = open_input(c);
        if (r < 0)
            return r;
    }
    pthread_mutex_lock(&c->lock);
    c->paused = 0;
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
    if (!c->running && !c->eof && !c->error) {
        c->running = 1;
        pthread_create(&c->thread, NULL, reader, c);
    }
    return 0;
}

static jlong duration_ms(Client *c)
{
    if (c->fmt && c->fmt->duration > 0)
        return c->fmt->duration / 1000;
    return c->duration_hint > 0 ? c->duration_hint : 0;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeSetup(JNIEnv *env, jclass clazz)
{
    pointer_field = (*env)->GetFieldID(env, clazz, "mJniPointer", "I");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeCreate(JNIEnv *env, jobject thiz, jstring url)
{
    int handle = -1;
    pthread_mutex_lock(&table_lock);
    for (int i = 0; i < MAX_CLIENTS; i++)
        if (!clients[i].used) {
            Client *c = &clients[i];
            memset(c, 0, sizeof(Client));
            pthread_mutex_init(&c->lock, NULL);
            pthread_cond_init(&c->cond, NULL);
            const char *u = (*env)->GetStringUTFChars(env, url, NULL);
            c->url = strdup(u);
            (*env)->ReleaseStringUTFChars(env, url, u);
            c->want[0] = c->want[1] = 1;
            c->index[0] = c->index[1] = -1;
            c->last_ts[0] = c->last_ts[1] = -1;
            c->used = 1;
            handle = i + 1;
            break;
        }
    pthread_mutex_unlock(&table_lock);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeDestroy(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    stop_reader(c);
    close_input(c);
    clear_queues(c);
    if (c->record)
        fclose(c->record);
    free(c->url);
    pthread_mutex_lock(&table_lock);
    pthread_mutex_destroy(&c->lock);
    pthread_cond_destroy(&c->cond);
    c->used = 0;
    pthread_mutex_unlock(&table_lock);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetDuration(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    return c ? duration_ms(c) : 0;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativePlay(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    return c ? start_reader(c) : -1;
}

/* A paused live source drops its connection and what it has queued: play opens it afresh, from
 * the camera's key frame, as the app flushes the decoder meanwhile. Other readers wait until play. */
JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativePause(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    c->paused = 1;
    pthread_mutex_unlock(&c->lock);
    if (duration_ms(c) <= 0) {
        stop_reader(c);
        close_input(c);
        clear_queues(c);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeSeekTo(JNIEnv *env, jobject thiz, jlong ms)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    stop_reader(c);
    clear_queues(c);
    c->skip_until = 0;
    /* ms counts from the start of the source. Only MP4 has an index to seek by key frames;
     * other sources are read again from the top up to the target. */
    if (c->fmt && (!strstr(c->fmt->iformat->name, "mp4") || av_seek_frame(c->fmt, -1, ms * 1000
            + (c->fmt->start_time != AV_NOPTS_VALUE ? c->fmt->start_time : 0), AVSEEK_FLAG_BACKWARD) < 0)) {
        close_input(c);
    }
    if (!c->fmt)
        c->skip_until = ms;
    return start_reader(c);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeStop(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    stop_reader(c);
    close_input(c);
    clear_queues(c);
    return 0;
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_MediaClientJNI_setStream(JNIEnv *env, jobject thiz,
        jboolean audio, jboolean video)
{
    Client *c = get(env, thiz);
    if (c) {
        c->want[0] = audio;
        c->want[1] = video;
    }
}

/* Index 5, a Long, is the duration in ms for sources that don't tell theirs. */
JNIEXPORT void JNICALL Java_com_jaltatia_media_MediaClientJNI_setHttpParams(JNIEnv *env, jobject thiz,
        jobjectArray params)
{
    Client *c = get(env, thiz);
    if (!c || !params || (*env)->GetArrayLength(env, params) < 6)
        return;
    jobject value = (*env)->GetObjectArrayElement(env, params, 5);
    jclass cls = (*env)->FindClass(env, "java/lang/Long");
    if (value && (*env)->IsInstanceOf(env, value, cls))
        c->duration_hint = (*env)->CallLongMethod(env, value, (*env)->GetMethodID(env, cls, "longValue", "()J"));
}

JNIEXPORT void JNICALL Java_com_jaltatia_media_MediaClientJNI_resetUrl(JNIEnv *env, jobject thiz, jstring url)
{
    Client *c = get(env, thiz);
    if (!c || !url)
        return;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    free(c->url);
    c->url = strdup(u);
    (*env)->ReleaseStringUTFChars(env, url, u);
}

/* 0 = a frame is queued, -2 = none yet (after waiting up to 10 ms), -1 = network error,
 * -4 = end of stream. */
JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetFrame(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    if (!c || s < 0 || s > 1)
        return -1;
    pthread_mutex_lock(&c->lock);
    if (!c->q[s].count && !c->eof && !c->error) {
        struct timespec t;
        clock_gettime(CLOCK_REALTIME, &t);
        t.tv_nsec += 10 * 1000000;
        if (t.tv_nsec >= 1000000000) {
            t.tv_sec++;
            t.tv_nsec -= 1000000000;
        }
        pthread_cond_timedwait(&c->cond, &c->lock, &t);
    }
    int ret = c->q[s].count ? 0 : c->error ? -1 : c->eof ? -4 : -2;
    pthread_mutex_unlock(&c->lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetFrameSize(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    if (!c || s < 0 || s > 1)
        return 0;
    pthread_mutex_lock(&c->lock);
    int n = c->q[s].count;
    pthread_mutex_unlock(&c->lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetFrameType(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    if (!c || s < 0 || s > 1)
        return 0;
    pthread_mutex_lock(&c->lock);
    int type = c->q[s].head ? c->q[s].head->type : 0;
    pthread_mutex_unlock(&c->lock);
    return type;
}

/* The head frame's bytes; an empty buffer when nothing is queued. */
JNIEXPORT jobject JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetBuffer(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    uint8_t *data = &empty_byte;
    int size = 0;
    if (c && s >= 0 && s <= 1) {
        pthread_mutex_lock(&c->lock);
        if (c->q[s].head) {
            data = c->q[s].head->data;
            size = c->q[s].head->size;
        }
        pthread_mutex_unlock(&c->lock);
    }
    return (*env)->NewDirectByteBuffer(env, data, size);
}

JNIEXPORT jlong JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeGetTimeStamp(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    if (!c || s < 0 || s > 1)
        return 0;
    pthread_mutex_lock(&c->lock);
    jlong ts = c->q[s].head ? c->q[s].head->ts : c->last_ts[s];
    pthread_mutex_unlock(&c->lock);
    return ts;
}

JNIEXPORT jboolean JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeAdvance(JNIEnv *env, jobject thiz, jint s)
{
    Client *c = get(env, thiz);
    if (!c || s < 0 || s > 1)
        return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    Queue *q = &c->q[s];
    Packet *p = q->head;
    if (p) {
        q->head = p->next;
        if (!q->head)
            q->tail = NULL;
        q->count--;
        if (q->popped) {
            free(q->popped->data);
            free(q->popped);
        }
        q->popped = p;
        pthread_cond_broadcast(&c->cond);
    }
    pthread_mutex_unlock(&c->lock);
    return p ? JNI_TRUE : JNI_FALSE;
}

/* Records the video as a raw H.264 file. */
JNIEXPORT jboolean JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeStartRecord(JNIEnv *env, jobject thiz,
        jstring path, jboolean audio)
{
    Client *c = get(env, thiz);
    if (!c)
        return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    pthread_mutex_lock(&c->lock);
    c->record = f;
    c->record_ts = 0;
    pthread_mutex_unlock(&c->lock);
    return f ? JNI_TRUE : JNI_FALSE;
}

/* 0 = nothing new, else the last recorded timestamp in 90 kHz ticks. */
JNIEXPORT jlong JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeRecordWriteToFile(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    jlong ts = c->record_ts;
    c->record_ts = 0;
    if (c->record)
        fflush(c->record);
    pthread_mutex_unlock(&c->lock);
    return ts;
}

JNIEXPORT jint JNICALL Java_com_jaltatia_media_MediaClientJNI_nativeStopRecord(JNIEnv *env, jobject thiz)
{
    Client *c = get(env, thiz);
    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    int ret = c->record && fclose(c->record) != 0 ? -1 : 0;
    c->record = NULL;
    pthread_mutex_unlock(&c->lock);
    return ret;
}
