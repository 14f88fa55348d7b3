/*
 * JNI glue of com.alretra.jerry.JerryActivity.SoundStretchprocess (library "soundtouch"): reads a
 * 16-bit PCM WAV file, changes its rate, tempo and pitch with SoundTouch (Debian's
 * libsoundtouch-dev) and writes the result as a 16-bit PCM WAV file with a 44-byte header.
 *
 * The three floats arrive in the order the app's caller passes them
 * (jni.SoundStretch.soundStretchProcess: rateDelta, tempoDelta, pitchDelta):
 *   1st  rate change in percent (speed: tempo and pitch together),
 *   2nd  tempo change in percent (speed only),
 *   3rd  pitch change in semitones (pitch only).
 * Built by the Maven build into ${native.dir}/libsoundtouch.so.
 */
#include <jni.h>
#include <soundtouch/SoundTouch.h>

#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include <vector>

using namespace soundtouch;

#define BUFF_SAMPLES 4096

struct WavInfo {
	int channels;
	int sampleRate;
	int bits;
	long dataOffset;
	long dataSize;
};

static uint32_t le32(const unsigned char *p) {
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static uint16_t le16(const unsigned char *p) {
	return p[0] | (p[1] << 8);
}

/* Walks the RIFF chunks up to "data"; false when the file is no 16-bit PCM WAV. */
static bool readWavHeader(FILE *f, WavInfo *info) {
	unsigned char buf[16];
	bool fmtFound = false;
	if (fread(buf, 1, 12, f) != 12 || memcmp(buf, "RIFF", 4) != 0
			|| memcmp(buf + 8, "WAVE", 4) != 0) {
		return false;
	}
	while (fread(buf, 1, 8, f) == 8) {
		uint32_t size = le32(buf + 4);
		if (memcmp(buf, "fmt ", 4) == 0) {
			unsigned char fmt[16];
			if (size < 16 || fread(fmt, 1, 16, f) != 16) {
				return false;
			}
			info->channels = le16(fmt + 2);
			info->sampleRate = (int) le32(fmt + 4);
			info->bits = le16(fmt + 14);
			fmtFound = true;
			if (fseek(f, size - 16 + (size & 1), SEEK_CUR) != 0) {
				return false;
			}
		} else if (memcmp(buf, "data", 4) == 0) {
			info->dataOffset = ftell(f);
			info->dataSize = size;
			return fmtFound && info->bits == 16 && info->channels > 0
					&& info->sampleRate > 0;
		} else if (fseek(f, size + (size & 1), SEEK_CUR) != 0) {
			return false;
		}
	}
	return false;
}

static void put32(unsigned char *p, uint32_t v) {
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static void put16(unsigned char *p, uint16_t v) {
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff;
}

static void writeWavHeader(FILE *f, int channels, int sampleRate, uint32_t dataSize) {
	unsigned char h[44];
	memcpy(h, "RIFF", 4);
	put32(h + 4, 36 + dataSize);
	memcpy(h + 8, "WAVEfmt ", 8);
	put32(h + 16, 16);
	put16(h + 20, 1);
	put16(h + 22, channels);
	put32(h + 24, sampleRate);
	put32(h + 28, sampleRate * channels * 2);
	put16(h + 32, channels * 2);
	put16(h + 34, 16);
	memcpy(h + 36, "data", 4);
	put32(h + 40, dataSize);
	fseek(f, 0, SEEK_SET);
	fwrite(h, 1, 44, f);
}

static uint32_t writeSamples(FILE *f, const SAMPLETYPE *samples, int count) {
	std::vector<unsigned char> out(count * 2);
	for (int i = 0; i < count; i++) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
		int v = samples[i];
#else
		int v = (int) (samples[i] * 32768.0f);
#endif
		if (v > 32767) v = 32767;
		if (v < -32768) v = -32768;
		put16(&out[i * 2], (uint16_t) (int16_t) v);
	}
	return (uint32_t) fwrite(&out[0], 1, out.size(), f);
}

static uint32_t drain(SoundTouch &st, FILE *out, int channels, SAMPLETYPE *buf) {
	uint32_t written = 0;
	int n;
	do {
		n = st.receiveSamples(buf, BUFF_SAMPLES / channels);
		if (n > 0) {
			written += writeSamples(out, buf, n * channels);
		}
	} while (n != 0);
	return written;
}

static void process(const char *inPath, const char *outPath, float rateDelta,
		float tempoDelta, float pitchDelta) {
	FILE *in = fopen(inPath, "rb");
	if (in == NULL) {
		fprintf(stderr, "soundtouch: cannot open %s\n", inPath);
		return;
	}
	WavInfo info = {0, 0, 0, 0, 0};
	if (!readWavHeader(in, &info)) {
		fprintf(stderr, "soundtouch: %s is no 16-bit PCM WAV file\n", inPath);
		fclose(in);
		return;
	}
	FILE *out = fopen(outPath, "wb");
	if (out == NULL) {
		fprintf(stderr, "soundtouch: cannot write %s\n", outPath);
		fclose(in);
		return;
	}
	writeWavHeader(out, info.channels, info.sampleRate, 0);

	SoundTouch st;
	st.setSampleRate(info.sampleRate);
	st.setChannels(info.channels);
	st.setRateChange(rateDelta);
	st.setTempoChange(tempoDelta);
	st.setPitchSemiTones(pitchDelta);
	// Settings suited to speech, as SoundTouch's own soundstretch tool uses for "-speech".
	st.setSetting(SETTING_SEQUENCE_MS, 40);
	st.setSetting(SETTING_SEEKWINDOW_MS, 15);
	st.setSetting(SETTING_OVERLAP_MS, 8);

	int frameBytes = 2 * info.channels;
	int framesPerRead = BUFF_SAMPLES / info.channels;
	std::vector<unsigned char> raw(framesPerRead * frameBytes);
	SAMPLETYPE samples[BUFF_SAMPLES];
	SAMPLETYPE received[BUFF_SAMPLES];
	uint32_t written = 0;
	long left = info.dataSize;

	fseek(in, info.dataOffset, SEEK_SET);
	while (left > 0) {
		long want = (long) raw.size() < left ? (long) raw.size() : left;
		size_t got = fread(&raw[0], 1, want, in);
		if (got < (size_t) frameBytes) {
			break;
		}
		left -= got;
		int frames = got / frameBytes;
		for (int i = 0; i < frames * info.channels; i++) {
			int16_t v = (int16_t) le16(&raw[i * 2]);
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
			samples[i] = v;
#else
			samples[i] = v / 32768.0f;
#endif
		}
		st.putSamples(samples, frames);
		written += drain(st, out, info.channels, received);
	}
	st.flush();
	written += drain(st, out, info.channels, received);

	writeWavHeader(out, info.channels, info.sampleRate, written);
	fclose(out);
	fclose(in);
}

extern "C" JNIEXPORT void JNICALL Java_com_alretra_jerry_JerryActivity_SoundStretchprocess(
		JNIEnv *env, jclass cls, jstring inputStr, jstring outputStr,
		jfloat rateDelta, jfloat tempoDelta, jfloat pitchDelta) {
	const char *inPath = env->GetStringUTFChars(inputStr, NULL);
	const char *outPath = env->GetStringUTFChars(outputStr, NULL);
	process(inPath, outPath, rateDelta, tempoDelta, pitchDelta);
	env->ReleaseStringUTFChars(inputStr, inPath);
	env->ReleaseStringUTFChars(outputStr, outPath);
}
