/*
 * Stand-in for the jvideo native library (libjvideo), which can't be had: a small JNI library
 * over the system FFmpeg libraries (libavformat, libavcodec, libswscale, libswresample,
 * libavutil) that implements the native methods of de.zendemex.jvideo.JVideo. Written from the
 * Java callers; packaged as jvideo-natives-linux-amd64.jar for core.jni.NativeLibrary.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libavutil/pixdesc.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

#define IO_BUFFER_SIZE 65536
/* RGB rows are padded to a multiple of 24 bytes: whole RGB pixels and 8-byte alignment, so the
 * GL upload (row length = line size / 3, unpack alignment 8) finds the same stride. */
#define RGB_LINE_SIZE(width) ((((width) * 3) + 23) / 24 * 24)
#define VIDEO 0
#define AUDIO 1

/* PixelFormat's constants, in their Java order */
static const enum AVPixelFormat java_pixel_formats[] = {
	AV_PIX_FMT_YUV420P, AV_PIX_FMT_RGB24, AV_PIX_FMT_BGR24, AV_PIX_FMT_YUV422P,
	AV_PIX_FMT_YUV444P, AV_PIX_FMT_YUV410P, AV_PIX_FMT_YUV411P, AV_PIX_FMT_GRAY8,
	AV_PIX_FMT_YUVJ420P, AV_PIX_FMT_YUVJ422P, AV_PIX_FMT_YUVJ444P
};
#define JAVA_PIXEL_FORMAT_COUNT ((int) (sizeof(java_pixel_formats) / sizeof(java_pixel_formats[0])))

typedef struct {
	AVFormatContext *format;
	AVIOContext *io;
	jobject jvideo;            /* global reference while IO callbacks are in use */
	int useCallbacks;
	int seekableCallbacks;
	int64_t ioPos;

	int streamIndex[2];
	AVCodecContext *decoder[2];
	AVFrame *frame[2];
	int64_t framePosMicros[2];
	int64_t nextAudioPosMicros;

	AVPacket *packet;
	int packetStreamIndex;
	int flushPacket;           /* the current "packet" is the end of input for its decoder */
	int endOfInput;
	int drained[2];

	enum AVPixelFormat pictureFormat;
	AVFrame *converted;
	AVFrame *picture;          /* the decoded frame, or its conversion to pictureFormat */
	int pictureReady;
	struct SwsContext *pictureScaler;
	struct SwsContext *rgbScaler;
	AVFrame *rgb;

	struct SwrContext *resampler;
	int resamplerInFormat, resamplerInRate, resamplerInChannels;
	int resamplerOutFormat, resamplerOutRate, resamplerOutChannels;

	int requestedChannels, requestedInteger, requestedPlanar, requestedRate, requestedSigned,
		requestedBits;
} MediaContext;

static JavaVM *javaVM;
static jmethodID readPacketMethod;
static jmethodID seekMethod;

#define CTX ((MediaContext *) (intptr_t) context)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	javaVM = vm;
	return JNI_VERSION_1_6;
}

static void throwError(JNIEnv *env, const char *message) {
	jclass c = (*env)->FindClass(env, "de/zendemex/jvideo/JVideoError");
	if (c != NULL) {
		(*env)->ThrowNew(env, c, message);
	}
}

/* Positions count from a positive start time of the media (e.g. of an MPEG-TS); a negative one,
 * such as the priming of an AAC encoder, leaves them as they are. */
static int64_t startMicros(MediaContext *ctx) {
	return ctx->format->start_time == AV_NOPTS_VALUE || ctx->format->start_time < 0 ? 0 : ctx->format->start_time;
}

static int64_t toMicros(MediaContext *ctx, int streamIndex, int64_t ts) {
	AVStream *st = ctx->format->streams[streamIndex];
	return av_rescale_q(ts, st->time_base, AV_TIME_BASE_Q) - startMicros(ctx);
}

static int kindOf(MediaContext *ctx, int streamIndex) {
	if (streamIndex >= 0 && streamIndex == ctx->streamIndex[VIDEO]) {
		return VIDEO;
	}
	if (streamIndex >= 0 && streamIndex == ctx->streamIndex[AUDIO]) {
		return AUDIO;
	}
	return -1;
}

/* ---- IO callbacks into JVideo.readPacket / JVideo.seek ---- */

static JNIEnv *currentEnv(void) {
	JNIEnv *env = NULL;
	(*javaVM)->GetEnv(javaVM, (void **) &env, JNI_VERSION_1_6);
	return env;
}

static int readCallback(void *opaque, uint8_t *buf, int size) {
	MediaContext *ctx = opaque;
	JNIEnv *env = currentEnv();
	jobject buffer = (*env)->NewDirectByteBuffer(env, buf, size);
	jint read = (*env)->CallIntMethod(env, ctx->jvideo, readPacketMethod, buffer, 0, size);
	(*env)->DeleteLocalRef(env, buffer);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return AVERROR(EIO);
	}
	if (read <= 0) {
		return AVERROR_EOF;
	}
	ctx->ioPos += read;
	return read;
}

/* Every seek reaches Java as an absolute one (whence 0); relative and end seeks are resolved here
 * from the tracked position and the size. */
static int64_t seekCallback(void *opaque, int64_t offset, int whence) {
	MediaContext *ctx = opaque;
	JNIEnv *env = currentEnv();
	int64_t target;
	if (whence & AVSEEK_SIZE) {
		return (*env)->CallLongMethod(env, ctx->jvideo, seekMethod, (jlong) 0, 0, JNI_TRUE, JNI_FALSE);
	}
	switch (whence & ~AVSEEK_FORCE) {
	case SEEK_SET:
		target = offset;
		break;
	case SEEK_CUR:
		target = ctx->ioPos + offset;
		break;
	case SEEK_END: {
		int64_t size = (*env)->CallLongMethod(env, ctx->jvideo, seekMethod, (jlong) 0, 0, JNI_TRUE, JNI_FALSE);
		if (size < 0) {
			return AVERROR(ENOSYS);
		}
		target = size + offset;
		break;
	}
	default:
		return AVERROR(EINVAL);
	}
	jlong result = (*env)->CallLongMethod(env, ctx->jvideo, seekMethod, (jlong) target, 0, JNI_FALSE,
			(whence & AVSEEK_FORCE) ? JNI_TRUE : JNI_FALSE);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return AVERROR(EIO);
	}
	if (result < 0) {
		return AVERROR(EIO);
	}
	ctx->ioPos = target;
	return target;
}

/* ---- opening and closing ---- */

static void closeMedia(MediaContext *ctx) {
	for (int k = 0; k < 2; k++) {
		avcodec_free_context(&ctx->decoder[k]);
		av_frame_free(&ctx->frame[k]);
		ctx->streamIndex[k] = -1;
		ctx->framePosMicros[k] = -1;
		ctx->drained[k] = 0;
	}
	av_frame_free(&ctx->converted);
	av_frame_free(&ctx->rgb);
	ctx->picture = NULL;
	ctx->pictureReady = 0;
	sws_freeContext(ctx->pictureScaler);
	ctx->pictureScaler = NULL;
	sws_freeContext(ctx->rgbScaler);
	ctx->rgbScaler = NULL;
	swr_free(&ctx->resampler);
	av_packet_free(&ctx->packet);
	avformat_close_input(&ctx->format);
	if (ctx->io != NULL) {
		av_freep(&ctx->io->buffer);
		avio_context_free(&ctx->io);
	}
	ctx->packetStreamIndex = -1;
	ctx->flushPacket = 0;
	ctx->endOfInput = 0;
	ctx->nextAudioPosMicros = 0;
	ctx->pictureFormat = AV_PIX_FMT_NONE;
}

static int openDecoder(MediaContext *ctx, int kind) {
	int index = ctx->streamIndex[kind];
	if (index < 0) {
		return 0;
	}
	AVStream *st = ctx->format->streams[index];
	const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
	AVCodecContext *decoder = codec != NULL ? avcodec_alloc_context3(codec) : NULL;
	if (decoder == NULL || avcodec_parameters_to_context(decoder, st->codecpar) < 0) {
		avcodec_free_context(&decoder);
		ctx->streamIndex[kind] = -1;
		return 0;
	}
	decoder->pkt_timebase = st->time_base;
	decoder->thread_count = 0;
	if (avcodec_open2(decoder, codec, NULL) < 0) {
		avcodec_free_context(&decoder);
		ctx->streamIndex[kind] = -1;
		return 0;
	}
	ctx->decoder[kind] = decoder;
	ctx->frame[kind] = av_frame_alloc();
	return 1;
}

/* The format JVideo is told: the decoder's, when PixelFormat names it; otherwise frames are
 * converted to planar YUV 4:2:0 or, for RGB sources, to packed RGB. */
static enum AVPixelFormat pictureFormatFor(enum AVPixelFormat format) {
	for (int i = 0; i < JAVA_PIXEL_FORMAT_COUNT; i++) {
		if (java_pixel_formats[i] == format) {
			return format;
		}
	}
	const AVPixFmtDescriptor *desc = av_pix_fmt_desc_get(format);
	return desc != NULL && (desc->flags & AV_PIX_FMT_FLAG_RGB) ? AV_PIX_FMT_RGB24 : AV_PIX_FMT_YUV420P;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_init(JNIEnv *env, jclass cls) {
	av_log_set_level(AV_LOG_ERROR);
	readPacketMethod = (*env)->GetMethodID(env, cls, "readPacket", "(Ljava/nio/ByteBuffer;II)I");
	seekMethod = (*env)->GetMethodID(env, cls, "seek", "(JIZZ)J");
}

JNIEXPORT jlong JNICALL Java_de_zendemex_jvideo_JVideo_createMediaContext(JNIEnv *env, jobject self) {
	MediaContext *ctx = av_mallocz(sizeof(MediaContext));
	if (ctx == NULL) {
		throwError(env, "out of memory");
		return 0;
	}
	closeMedia(ctx);
	ctx->requestedChannels = ctx->requestedInteger = ctx->requestedPlanar = ctx->requestedRate =
		ctx->requestedSigned = ctx->requestedBits = -1;
	return (jlong) (intptr_t) ctx;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_closeFile(JNIEnv *env, jclass cls, jlong context) {
	closeMedia(CTX);
	if (CTX->jvideo != NULL) {
		(*env)->DeleteGlobalRef(env, CTX->jvideo);
		CTX->jvideo = NULL;
	}
	CTX->useCallbacks = 0;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_destroyMediaContext(JNIEnv *env, jclass cls, jlong context) {
	Java_de_zendemex_jvideo_JVideo_closeFile(env, cls, context);
	av_free(CTX);
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_useIOCallbacks(JNIEnv *env, jobject self, jlong context, jboolean seekable) {
	if (CTX->jvideo != NULL) {
		(*env)->DeleteGlobalRef(env, CTX->jvideo);
	}
	CTX->jvideo = (*env)->NewGlobalRef(env, self);
	CTX->useCallbacks = 1;
	CTX->seekableCallbacks = seekable;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_openFile(JNIEnv *env, jclass cls, jlong context, jstring fileName, jboolean hasDataInput) {
	MediaContext *ctx = CTX;
	closeMedia(ctx);
	ctx->format = avformat_alloc_context();
	if (hasDataInput) {
		if (!ctx->useCallbacks) {
			closeMedia(ctx);
			return -1;
		}
		ctx->ioPos = 0;
		unsigned char *buffer = av_malloc(IO_BUFFER_SIZE);
		ctx->io = avio_alloc_context(buffer, IO_BUFFER_SIZE, 0, ctx, readCallback, NULL,
				ctx->seekableCallbacks ? seekCallback : NULL);
		ctx->io->seekable = ctx->seekableCallbacks ? AVIO_SEEKABLE_NORMAL : 0;
		ctx->format->pb = ctx->io;
	}
	const char *name = fileName != NULL ? (*env)->GetStringUTFChars(env, fileName, NULL) : NULL;
	int result = avformat_open_input(&ctx->format, name, NULL, NULL);
	if (name != NULL) {
		(*env)->ReleaseStringUTFChars(env, fileName, name);
	}
	if (result < 0 || avformat_find_stream_info(ctx->format, NULL) < 0) {
		closeMedia(ctx);
		return result < 0 ? result : -1;
	}
	ctx->streamIndex[VIDEO] = av_find_best_stream(ctx->format, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (ctx->streamIndex[VIDEO] >= 0 &&
			(ctx->format->streams[ctx->streamIndex[VIDEO]]->disposition & AV_DISPOSITION_ATTACHED_PIC)) {
		ctx->streamIndex[VIDEO] = -1;    /* cover art is not a video */
	}
	ctx->streamIndex[AUDIO] = av_find_best_stream(ctx->format, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
	openDecoder(ctx, VIDEO);
	openDecoder(ctx, AUDIO);
	if (ctx->streamIndex[VIDEO] < 0 && ctx->streamIndex[AUDIO] < 0) {
		closeMedia(ctx);
		return -1;
	}
	if (ctx->streamIndex[VIDEO] >= 0) {
		ctx->pictureFormat = pictureFormatFor(ctx->decoder[VIDEO]->pix_fmt);
	}
	ctx->packet = av_packet_alloc();
	return 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getVideoStreamIndex(JNIEnv *env, jobject self, jlong context) {
	return CTX->streamIndex[VIDEO];
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getAudioStreamIndex(JNIEnv *env, jobject self, jlong context) {
	return CTX->streamIndex[AUDIO];
}

JNIEXPORT jdouble JNICALL Java_de_zendemex_jvideo_JVideo_getDuration(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->format == NULL) {
		return 0;
	}
	if (ctx->format->duration != AV_NOPTS_VALUE) {
		return ctx->format->duration / (double) AV_TIME_BASE;
	}
	for (int k = 0; k < 2; k++) {
		if (ctx->streamIndex[k] >= 0) {
			AVStream *st = ctx->format->streams[ctx->streamIndex[k]];
			if (st->duration != AV_NOPTS_VALUE) {
				return st->duration * av_q2d(st->time_base);
			}
		}
	}
	return 0;
}

/* Frames per second of the video; for audio alone, decoder frames per second where the codec has
 * a fixed frame size, else 0. */
JNIEXPORT jdouble JNICALL Java_de_zendemex_jvideo_JVideo_getFrameRate(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->streamIndex[VIDEO] >= 0) {
		AVRational rate = av_guess_frame_rate(ctx->format, ctx->format->streams[ctx->streamIndex[VIDEO]], NULL);
		return rate.den != 0 ? av_q2d(rate) : 0;
	}
	if (ctx->streamIndex[AUDIO] >= 0 && ctx->decoder[AUDIO]->frame_size > 0) {
		return ctx->decoder[AUDIO]->sample_rate / (double) ctx->decoder[AUDIO]->frame_size;
	}
	return 0;
}

/* ---- reading and decoding ---- */

/* Reads packets until one of the video or audio stream comes. At the end of the input each
 * decoder is handed an empty packet once, so that it gives up the frames it still holds; after
 * that -1 means the end. */
JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getNextDataFrame(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->packet == NULL) {
		return -1;
	}
	av_packet_unref(ctx->packet);
	ctx->flushPacket = 0;
	while (!ctx->endOfInput) {
		int result = av_read_frame(ctx->format, ctx->packet);
		if (result == AVERROR(EAGAIN)) {
			continue;
		}
		if (result < 0) {
			ctx->endOfInput = 1;
			break;
		}
		if (kindOf(ctx, ctx->packet->stream_index) >= 0) {
			ctx->packetStreamIndex = ctx->packet->stream_index;
			return ctx->packetStreamIndex;
		}
		av_packet_unref(ctx->packet);
	}
	for (int k = 0; k < 2; k++) {
		if (ctx->streamIndex[k] >= 0 && !ctx->drained[k]) {
			ctx->drained[k] = 1;
			ctx->flushPacket = 1;
			ctx->packetStreamIndex = ctx->streamIndex[k];
			return ctx->packetStreamIndex;
		}
	}
	ctx->packetStreamIndex = -1;
	return -1;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getPacketStreamIndex(JNIEnv *env, jclass cls, jlong context) {
	return CTX->packetStreamIndex;
}

JNIEXPORT jlong JNICALL Java_de_zendemex_jvideo_JVideo_getPacketPosMicros(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->packetStreamIndex < 0 || ctx->flushPacket) {
		return -1;
	}
	int64_t ts = ctx->packet->pts != AV_NOPTS_VALUE ? ctx->packet->pts : ctx->packet->dts;
	return ts == AV_NOPTS_VALUE ? -1 : toMicros(ctx, ctx->packetStreamIndex, ts);
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_sendPacket(JNIEnv *env, jclass cls, jlong context, jint streamIndex) {
	MediaContext *ctx = CTX;
	int kind = kindOf(ctx, streamIndex);
	if (kind < 0 || streamIndex != ctx->packetStreamIndex) {
		return AVERROR(EINVAL);
	}
	int result = avcodec_send_packet(ctx->decoder[kind], ctx->flushPacket ? NULL : ctx->packet);
	return result == AVERROR_EOF ? 0 : result;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_receiveFrame(JNIEnv *env, jclass cls, jlong context, jint streamIndex) {
	MediaContext *ctx = CTX;
	int kind = kindOf(ctx, streamIndex);
	if (kind < 0) {
		return AVERROR(EINVAL);
	}
	AVFrame *frame = ctx->frame[kind];
	int result = avcodec_receive_frame(ctx->decoder[kind], frame);
	if (result < 0) {
		return result;
	}
	int64_t ts = frame->best_effort_timestamp != AV_NOPTS_VALUE ? frame->best_effort_timestamp : frame->pts;
	if (kind == VIDEO) {
		if (ts != AV_NOPTS_VALUE) {
			ctx->framePosMicros[VIDEO] = toMicros(ctx, streamIndex, ts);
		} else {
			AVRational rate = av_guess_frame_rate(ctx->format, ctx->format->streams[streamIndex], frame);
			ctx->framePosMicros[VIDEO] += rate.num > 0 ? av_rescale(AV_TIME_BASE, rate.den, rate.num) : 0;
		}
		ctx->pictureReady = 0;
	} else {
		ctx->framePosMicros[AUDIO] = ts != AV_NOPTS_VALUE ? toMicros(ctx, streamIndex, ts) : ctx->nextAudioPosMicros;
		ctx->nextAudioPosMicros = ctx->framePosMicros[AUDIO] +
			(frame->sample_rate > 0 ? av_rescale(frame->nb_samples, AV_TIME_BASE, frame->sample_rate) : 0);
	}
	return 0;
}

JNIEXPORT jlong JNICALL Java_de_zendemex_jvideo_JVideo_getFramePosMicros(JNIEnv *env, jclass cls, jlong context, jint streamIndex) {
	int kind = kindOf(CTX, streamIndex);
	return kind < 0 ? -1 : CTX->framePosMicros[kind];
}

/* The index of the last decoded frame of the stream, counted from the start of the media by its
 * position: video frames at the frame rate, audio frames by their sample count. */
JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getFrameNumber(JNIEnv *env, jclass cls, jlong context, jint streamIndex) {
	MediaContext *ctx = CTX;
	int kind = kindOf(ctx, streamIndex);
	if (kind < 0 || ctx->framePosMicros[kind] < 0) {
		return -1;
	}
	if (kind == VIDEO) {
		AVRational rate = av_guess_frame_rate(ctx->format, ctx->format->streams[streamIndex], NULL);
		if (rate.num <= 0 || rate.den <= 0) {
			return -1;
		}
		return (jint) av_rescale(ctx->framePosMicros[VIDEO], rate.num, (int64_t) rate.den * AV_TIME_BASE);
	}
	AVFrame *frame = ctx->frame[AUDIO];
	return frame->nb_samples > 0 ? (jint) av_rescale(ctx->framePosMicros[AUDIO], frame->sample_rate,
			(int64_t) frame->nb_samples * AV_TIME_BASE) : -1;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_seek(JNIEnv *env, jclass cls, jlong context, jdouble seconds) {
	MediaContext *ctx = CTX;
	if (ctx->format == NULL) {
		return -1;
	}
	int result = av_seek_frame(ctx->format, -1, (int64_t) (seconds * AV_TIME_BASE) + startMicros(ctx), AVSEEK_FLAG_BACKWARD);
	if (result < 0) {
		return result;
	}
	for (int k = 0; k < 2; k++) {
		if (ctx->decoder[k] != NULL) {
			avcodec_flush_buffers(ctx->decoder[k]);
		}
		ctx->drained[k] = 0;
	}
	swr_free(&ctx->resampler);
	av_packet_unref(ctx->packet);
	ctx->packetStreamIndex = -1;
	ctx->flushPacket = 0;
	ctx->endOfInput = 0;
	return 0;
}

/* Decodes and drops frames until one of either stream lies at or past the given time, and
 * returns its position, or -1 when the media ends first. */
JNIEXPORT jlong JNICALL Java_de_zendemex_jvideo_JVideo_quickDecodeMedia(JNIEnv *env, jclass cls, jlong context, jdouble seconds) {
	int64_t target = (int64_t) (seconds * AV_TIME_BASE);
	int streamIndex;
	while ((streamIndex = Java_de_zendemex_jvideo_JVideo_getNextDataFrame(env, cls, context)) != -1) {
		if (Java_de_zendemex_jvideo_JVideo_sendPacket(env, cls, context, streamIndex) < 0) {
			continue;
		}
		while (Java_de_zendemex_jvideo_JVideo_receiveFrame(env, cls, context, streamIndex) >= 0) {
			int64_t pos = CTX->framePosMicros[kindOf(CTX, streamIndex)];
			if (pos >= target) {
				return pos;
			}
		}
	}
	return -1;
}

/* ---- pictures ---- */

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getVideoFrameFormat(JNIEnv *env, jclass cls, jlong context) {
	for (int i = 0; i < JAVA_PIXEL_FORMAT_COUNT; i++) {
		if (CTX->streamIndex[VIDEO] >= 0 && java_pixel_formats[i] == CTX->pictureFormat) {
			return i;
		}
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getVideoFrameWidth(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->streamIndex[VIDEO] < 0) {
		return 0;
	}
	return ctx->frame[VIDEO]->width > 0 ? ctx->frame[VIDEO]->width : ctx->decoder[VIDEO]->width;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getVideoFrameHeight(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	if (ctx->streamIndex[VIDEO] < 0) {
		return 0;
	}
	return ctx->frame[VIDEO]->height > 0 ? ctx->frame[VIDEO]->height : ctx->decoder[VIDEO]->height;
}

/* Unknown sample aspects (0:1 in FFmpeg) are reported as square pixels. */
JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_getVideoSampleAspect(JNIEnv *env, jclass cls, jlong context, jintArray sampleAspect) {
	MediaContext *ctx = CTX;
	jint ratio[2] = {1, 1};
	if (ctx->streamIndex[VIDEO] >= 0) {
		AVFrame *frame = ctx->frame[VIDEO]->width > 0 ? ctx->frame[VIDEO] : NULL;
		AVRational sar = av_guess_sample_aspect_ratio(ctx->format, ctx->format->streams[ctx->streamIndex[VIDEO]], frame);
		if (sar.num > 0 && sar.den > 0) {
			ratio[0] = sar.num;
			ratio[1] = sar.den;
		}
	}
	(*env)->SetIntArrayRegion(env, sampleAspect, 0, 2, ratio);
}

/* The current picture in the reported format: the decoded frame itself, or its conversion. */
static AVFrame *currentPicture(MediaContext *ctx) {
	AVFrame *frame = ctx->frame[VIDEO];
	if (frame == NULL || frame->data[0] == NULL) {
		return NULL;
	}
	if (!ctx->pictureReady) {
		ctx->picture = frame;
		if (frame->format != ctx->pictureFormat) {
			AVFrame *converted = ctx->converted;
			if (converted == NULL || converted->width != frame->width || converted->height != frame->height) {
				av_frame_free(&ctx->converted);
				converted = ctx->converted = av_frame_alloc();
				converted->format = ctx->pictureFormat;
				converted->width = frame->width;
				converted->height = frame->height;
				if (av_frame_get_buffer(converted, 0) < 0) {
					av_frame_free(&ctx->converted);
					return NULL;
				}
			}
			ctx->pictureScaler = sws_getCachedContext(ctx->pictureScaler, frame->width, frame->height,
					frame->format, frame->width, frame->height, ctx->pictureFormat, SWS_BILINEAR, NULL, NULL, NULL);
			sws_scale(ctx->pictureScaler, (const uint8_t * const *) frame->data, frame->linesize, 0,
					frame->height, converted->data, converted->linesize);
			ctx->picture = converted;
		}
		ctx->pictureReady = 1;
	}
	return ctx->picture;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getPictureLineSize(JNIEnv *env, jclass cls, jlong context, jint plane) {
	AVFrame *picture = currentPicture(CTX);
	return picture != NULL && plane >= 0 && plane < AV_NUM_DATA_POINTERS ? picture->linesize[plane] : 0;
}

JNIEXPORT jobject JNICALL Java_de_zendemex_jvideo_JVideo_getPictureData(JNIEnv *env, jclass cls, jlong context, jint plane, jint size) {
	AVFrame *picture = currentPicture(CTX);
	if (picture == NULL || plane < 0 || plane >= AV_NUM_DATA_POINTERS || picture->data[plane] == NULL || size <= 0) {
		return NULL;
	}
	return (*env)->NewDirectByteBuffer(env, picture->data[plane], size);
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getRGBBufferSize(JNIEnv *env, jclass cls, jint width, jint height) {
	return RGB_LINE_SIZE(width) * height;
}

/* Writes the current picture as packed RGB into the buffer; returns the line size, or -1. The
 * scaler writes into a padded frame of its own (its vector code may write past a row's end), and
 * the rows are copied from there. */
JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getPictureRGBData(JNIEnv *env, jclass cls, jlong context, jobject buffer) {
	MediaContext *ctx = CTX;
	AVFrame *frame = ctx->frame[VIDEO];
	uint8_t *data = (*env)->GetDirectBufferAddress(env, buffer);
	if (frame == NULL || frame->data[0] == NULL || data == NULL) {
		return -1;
	}
	int lineSize = RGB_LINE_SIZE(frame->width);
	if ((*env)->GetDirectBufferCapacity(env, buffer) < (jlong) lineSize * frame->height) {
		return -1;
	}
	AVFrame *rgb = ctx->rgb;
	if (rgb == NULL || rgb->width != frame->width || rgb->height != frame->height) {
		av_frame_free(&ctx->rgb);
		rgb = ctx->rgb = av_frame_alloc();
		rgb->format = AV_PIX_FMT_RGB24;
		rgb->width = frame->width;
		rgb->height = frame->height;
		if (av_frame_get_buffer(rgb, 0) < 0) {
			av_frame_free(&ctx->rgb);
			return -1;
		}
	}
	ctx->rgbScaler = sws_getCachedContext(ctx->rgbScaler, frame->width, frame->height, frame->format,
			frame->width, frame->height, AV_PIX_FMT_RGB24, SWS_BILINEAR, NULL, NULL, NULL);
	if (ctx->rgbScaler == NULL) {
		return -1;
	}
	sws_scale(ctx->rgbScaler, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, rgb->data, rgb->linesize);
	av_image_copy_plane(data, lineSize, rgb->data[0], rgb->linesize[0], frame->width * 3, frame->height);
	return lineSize;
}

/* A view of the buffer that starts at an address aligned to the given number of bytes. It is
 * made by ByteBuffer.slice(), so it keeps the buffer it views alive. */
JNIEXPORT jobject JNICALL Java_de_zendemex_jvideo_JVideo_createAlignedSubordinatedBuffer(JNIEnv *env, jclass cls, jobject buffer, jint alignment) {
	uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
	if (address == NULL || alignment <= 0) {
		throwError(env, "a direct buffer and a positive alignment are needed");
		return NULL;
	}
	jint offset = (jint) ((alignment - (uintptr_t) address % alignment) % alignment);
	jclass bufferClass = (*env)->FindClass(env, "java/nio/Buffer");
	jclass byteBufferClass = (*env)->FindClass(env, "java/nio/ByteBuffer");
	jmethodID position = (*env)->GetMethodID(env, bufferClass, "position", "(I)Ljava/nio/Buffer;");
	jmethodID slice = (*env)->GetMethodID(env, byteBufferClass, "slice", "()Ljava/nio/ByteBuffer;");
	(*env)->CallObjectMethod(env, buffer, position, offset);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jobject aligned = (*env)->CallObjectMethod(env, buffer, slice);
	(*env)->CallObjectMethod(env, buffer, position, 0);
	return aligned;
}

/* ---- audio ---- */

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_resetRequests(JNIEnv *env, jclass cls, jlong context) {
	CTX->requestedChannels = CTX->requestedInteger = CTX->requestedPlanar = CTX->requestedRate =
		CTX->requestedSigned = CTX->requestedBits = -1;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioChannels(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedChannels = value;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioSampleInteger(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedInteger = value;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioSamplePlanar(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedPlanar = value;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioSampleRate(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedRate = value;
}

/* FFmpeg has unsigned samples at 8 bits only and signed ones at every other size, so the
 * signedness follows from the size; the request is kept for completeness. */
JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioSampleSigned(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedSigned = value;
}

JNIEXPORT void JNICALL Java_de_zendemex_jvideo_JVideo_setRequestedAudioSampleSizeInBits(JNIEnv *env, jclass cls, jlong context, jint value) {
	CTX->requestedBits = value;
}

/* The sample format handed out: the decoder's, changed by what has been requested. */
static enum AVSampleFormat outputSampleFormat(MediaContext *ctx) {
	enum AVSampleFormat source = ctx->decoder[AUDIO]->sample_fmt;
	int bits = ctx->requestedBits > 0 ? ctx->requestedBits : av_get_bytes_per_sample(source) * 8;
	enum AVSampleFormat packedSource = av_get_packed_sample_fmt(source);
	int integer = ctx->requestedInteger >= 0 ? ctx->requestedInteger
		: packedSource != AV_SAMPLE_FMT_FLT && packedSource != AV_SAMPLE_FMT_DBL;
	int planar = ctx->requestedPlanar >= 0 ? ctx->requestedPlanar : av_sample_fmt_is_planar(source);
	enum AVSampleFormat format;
	if (integer) {
		format = bits <= 8 ? AV_SAMPLE_FMT_U8 : bits <= 16 ? AV_SAMPLE_FMT_S16 : bits <= 32 ? AV_SAMPLE_FMT_S32 : AV_SAMPLE_FMT_S64;
	} else {
		format = bits <= 32 ? AV_SAMPLE_FMT_FLT : AV_SAMPLE_FMT_DBL;
	}
	return planar ? av_get_planar_sample_fmt(format) : format;
}

static int outputChannels(MediaContext *ctx) {
	return ctx->requestedChannels > 0 ? ctx->requestedChannels : ctx->decoder[AUDIO]->ch_layout.nb_channels;
}

static int outputRate(MediaContext *ctx) {
	return ctx->requestedRate > 0 ? ctx->requestedRate : ctx->decoder[AUDIO]->sample_rate;
}

JNIEXPORT jfloat JNICALL Java_de_zendemex_jvideo_JVideo_getAudioRate(JNIEnv *env, jclass cls, jlong context) {
	return CTX->decoder[AUDIO] != NULL ? (jfloat) outputRate(CTX) : 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getAudioBits(JNIEnv *env, jclass cls, jlong context) {
	return CTX->decoder[AUDIO] != NULL ? av_get_bytes_per_sample(outputSampleFormat(CTX)) * 8 : 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getAudioChannels(JNIEnv *env, jclass cls, jlong context) {
	return CTX->decoder[AUDIO] != NULL ? outputChannels(CTX) : 0;
}

JNIEXPORT jboolean JNICALL Java_de_zendemex_jvideo_JVideo_getAudioIsSigned(JNIEnv *env, jclass cls, jlong context) {
	return CTX->decoder[AUDIO] != NULL && av_get_packed_sample_fmt(outputSampleFormat(CTX)) != AV_SAMPLE_FMT_U8;
}

JNIEXPORT jboolean JNICALL Java_de_zendemex_jvideo_JVideo_getAudioIsInteger(JNIEnv *env, jclass cls, jlong context) {
	if (CTX->decoder[AUDIO] == NULL) {
		return JNI_FALSE;
	}
	enum AVSampleFormat format = av_get_packed_sample_fmt(outputSampleFormat(CTX));
	return format != AV_SAMPLE_FMT_FLT && format != AV_SAMPLE_FMT_DBL;
}

JNIEXPORT jboolean JNICALL Java_de_zendemex_jvideo_JVideo_getAudioIsPlanar(JNIEnv *env, jclass cls, jlong context) {
	return CTX->decoder[AUDIO] != NULL && av_sample_fmt_is_planar(outputSampleFormat(CTX));
}

/* (Re)builds the resampler when the decoded frame's or the requested format changed. */
static struct SwrContext *resamplerFor(MediaContext *ctx, AVFrame *frame) {
	int outFormat = outputSampleFormat(ctx), outRate = outputRate(ctx), outChannels = outputChannels(ctx);
	if (ctx->resampler != NULL && ctx->resamplerInFormat == frame->format && ctx->resamplerInRate == frame->sample_rate &&
			ctx->resamplerInChannels == frame->ch_layout.nb_channels && ctx->resamplerOutFormat == outFormat &&
			ctx->resamplerOutRate == outRate && ctx->resamplerOutChannels == outChannels) {
		return ctx->resampler;
	}
	swr_free(&ctx->resampler);
	AVChannelLayout outLayout = {0}, inLayout = {0};
	av_channel_layout_default(&outLayout, outChannels);
	if (av_channel_layout_check(&frame->ch_layout) && frame->ch_layout.order != AV_CHANNEL_ORDER_UNSPEC) {
		av_channel_layout_copy(&inLayout, &frame->ch_layout);
	} else {
		av_channel_layout_default(&inLayout, frame->ch_layout.nb_channels);
	}
	if (swr_alloc_set_opts2(&ctx->resampler, &outLayout, outFormat, outRate, &inLayout, frame->format,
			frame->sample_rate, 0, NULL) < 0 || swr_init(ctx->resampler) < 0) {
		swr_free(&ctx->resampler);
	}
	av_channel_layout_uninit(&outLayout);
	av_channel_layout_uninit(&inLayout);
	ctx->resamplerInFormat = frame->format;
	ctx->resamplerInRate = frame->sample_rate;
	ctx->resamplerInChannels = frame->ch_layout.nb_channels;
	ctx->resamplerOutFormat = outFormat;
	ctx->resamplerOutRate = outRate;
	ctx->resamplerOutChannels = outChannels;
	return ctx->resampler;
}

JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getAudioBufferSizeInBytes(JNIEnv *env, jclass cls, jlong context) {
	MediaContext *ctx = CTX;
	AVFrame *frame = ctx->frame[AUDIO];
	if (frame == NULL || frame->nb_samples <= 0) {
		return 0;
	}
	struct SwrContext *resampler = resamplerFor(ctx, frame);
	if (resampler == NULL) {
		return 0;
	}
	int samples = swr_get_out_samples(resampler, frame->nb_samples);
	return av_samples_get_buffer_size(NULL, outputChannels(ctx), samples, outputSampleFormat(ctx), 1);
}

/* Converts the current audio frame into the buffer in the requested format; planar output puts
 * the channel planes one after the other. Returns the number of bytes written, or -1. */
JNIEXPORT jint JNICALL Java_de_zendemex_jvideo_JVideo_getAudioData(JNIEnv *env, jclass cls, jlong context, jobject buffer, jint size) {
	MediaContext *ctx = CTX;
	AVFrame *frame = ctx->frame[AUDIO];
	uint8_t *data = (*env)->GetDirectBufferAddress(env, buffer);
	if (frame == NULL || frame->nb_samples <= 0 || data == NULL) {
		return -1;
	}
	struct SwrContext *resampler = resamplerFor(ctx, frame);
	if (resampler == NULL) {
		return -1;
	}
	enum AVSampleFormat format = outputSampleFormat(ctx);
	int channels = outputChannels(ctx);
	int bytesPerSample = av_get_bytes_per_sample(format);
	int planar = av_sample_fmt_is_planar(format);
	if ((*env)->GetDirectBufferCapacity(env, buffer) < size) {
		size = (jint) (*env)->GetDirectBufferCapacity(env, buffer);
	}
	int capacity = size / (bytesPerSample * channels);
	uint8_t *planes[64];
	if (channels > 64) {
		return -1;
	}
	for (int c = 0; c < (planar ? channels : 1); c++) {
		planes[c] = data + (size_t) c * capacity * bytesPerSample;
	}
	int samples = swr_convert(resampler, planes, capacity, (const uint8_t **) frame->extended_data, frame->nb_samples);
	if (samples < 0) {
		return -1;
	}
	if (planar) {
		for (int c = 1; c < channels; c++) {
			memmove(data + (size_t) c * samples * bytesPerSample, planes[c], (size_t) samples * bytesPerSample);
		}
	}
	return samples * bytesPerSample * channels;
}
