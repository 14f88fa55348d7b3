package com.belvalor.xiangla.jni;

/**
 * Title:变调不变速
 * 
 */
public class JNISoundTouchSync {
	static {
		// The native methods below only resolve after this library is loaded, which happens once
		// when the class is first initialized.
		System.loadLibrary("soundtouch");
	}

	// 设置采样率
	public native void setSampleRate(int sampleRate);

	// 设置声音声道个数
	public native void setChannels(int channels);

	/** Sets new tempo control value. */
	public native void setTempoChange(float newTempo);

	// Pitch半音，音调
	public native void setPitchSemiTones(int newPitch);

	// 播放速率，
	/** Sets new rate control value. */
	public native void setRateChange(float newRate);

	// 采样SoundTouch短暂存储器内存于SoundTouch存储器来等待处理
	public native void putSamples(short[] samples, int length);

	// 从存储器里接收短暂处理采样信息。
	public native short[] receiveSamples();
}
