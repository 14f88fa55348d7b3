/*
 * Wraps one Speex encoder and one decoder with fixed settings: encoding at mode 2, 16000 Hz and
 * one channel, and decoding Ogg Speex to WAV with enhancement on. Encode results and cancellation
 * pass straight to the encoder; decode failures are only printed.
 */
package com.belvalor.xiangla.media;

import java.io.File;
import java.io.IOException;

public class JSpeexProcessor {
	JSpeexEnc enc = new JSpeexEnc();
	JSpeexDec dec = null;

	public JSpeexProcessor() {
		enc.mode = 2;
		enc.printlevel = 3;
		enc.sampleRate = 16000;
		enc.channels = 1;
		dec = new JSpeexDec();
		dec.srcFormat = JSpeexDec.FILE_FORMAT_OGG;
		dec.destFormat = JSpeexDec.FILE_FORMAT_WAVE;
		dec.printlevel = 3;
		dec.enhanced = true;

	}

	public boolean encode(String srcPath, String destPath) throws IOException {
		return this.enc.encode(new File(srcPath), new File(destPath));
	}
    public void cancelEncode(){
    	this.enc.cancelEncode();
    }
	public boolean isEncoding() {
		return this.enc.isEncoding();
	}

	public void decode(String srcPath, String destPath) {
		try {
			dec.decode(new File(srcPath), new File(destPath));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
