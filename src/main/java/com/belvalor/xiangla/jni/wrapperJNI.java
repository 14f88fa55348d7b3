/*
 * Declares static native methods that create a native object held as a long handle, run a
 * processing call with it, and delete it.
 */
package com.belvalor.xiangla.jni;

public class wrapperJNI {
	public final static native long new_SoundStretch();

	public final static native void SoundStretch_process(long jarg1,
			SoundStretch jarg1_, String jarg2, String jarg3, float jarg4,
			float jarg5, float jarg6);

	public final static native void delete_SoundStretch(long jarg1);
}
