/*
 * Stand-in for the JNI glue of the outside library "SimpleLame" (com.uraroji.garage.android.lame),
 * which on a device ships as the prebuilt libmp3lame.so. Here it is built for the host into
 * ${native.dir}/libmp3lame.so and hands the work to Debian's LAME (libmp3lame-dev, lame.h).
 * Only the natives the app calls: init, encode, flush, close.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_uraroji_garage_android_lame_SimpleLame_init(
		JNIEnv *env, jclass cls, jint inSamplerate, jint outChannel,
		jint outSamplerate, jint outBitrate)
{
	if (glf != NULL) {
		lame_close(glf);
		glf = NULL;
	}
	glf = lame_init();
	lame_set_in_samplerate(glf, inSamplerate);
	lame_set_num_channels(glf, outChannel);
	lame_set_out_samplerate(glf, outSamplerate);
	lame_set_brate(glf, outBitrate);
	lame_set_quality(glf, 7);
	if (outChannel == 1) {
		lame_set_mode(glf, MONO);
	}
	lame_init_params(glf);
}

JNIEXPORT jint JNICALL Java_com_uraroji_garage_android_lame_SimpleLame_encode(
		JNIEnv *env, jclass cls, jshortArray buffer_l, jshortArray buffer_r,
		jint samples, jbyteArray mp3buf)
{
	jshort *l;
	jshort *r;
	jbyte *out;
	jsize outSize;
	int result;

	if (glf == NULL) {
		return -1;
	}
	l = (*env)->GetShortArrayElements(env, buffer_l, NULL);
	r = (*env)->GetShortArrayElements(env, buffer_r, NULL);
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	outSize = (*env)->GetArrayLength(env, mp3buf);

	result = lame_encode_buffer(glf, l, r, samples, (unsigned char *) out, outSize);

	(*env)->ReleaseShortArrayElements(env, buffer_l, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, buffer_r, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_uraroji_garage_android_lame_SimpleLame_flush(
		JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
	jbyte *out;
	int result;

	if (glf == NULL) {
		return -1;
	}
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	result = lame_encode_flush(glf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_uraroji_garage_android_lame_SimpleLame_close(
		JNIEnv *env, jclass cls)
{
	if (glf != NULL) {
		lame_close(glf);
		glf = NULL;
	}
}
