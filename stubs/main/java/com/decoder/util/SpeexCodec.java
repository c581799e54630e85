// Replaces the vendor Speex codec library with JSpeex: narrowband, one 20 ms frame
// (160 samples of 16-bit PCM) per call, quality 8 = 38 bytes a frame.
package com.decoder.util;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;

public class SpeexCodec {
	// JSpeex mode id of narrowband
	public static final int MODE = 0;

	private static SpeexDecoder decoder;
	private static SpeexEncoder encoder;

	public static void my_speex_dec_init(int mode, int sampleRate) {
		decoder = new SpeexDecoder();
		decoder.init(mode, sampleRate, 1, true);
	}

	public static void my_speex_enc_init(int mode, int sampleRate) {
		encoder = new SpeexEncoder();
		encoder.init(mode, 8, sampleRate, 1);
	}

	public static void my_speex_dec_destroy() {
		decoder = null;
	}

	public static void my_speex_enc_destroy() {
		encoder = null;
	}

	public static int my_speex_dec_decode(byte[] in, byte frameSize, short[] out) {
		try {
			decoder.processData(in, 0, frameSize);
		} catch (StreamCorruptedException e) {
			return -1;
		}
		return decoder.getProcessedData(out, 0);
	}

	// pcm holds 16-bit little-endian samples; returns the encoded byte count
	public static int my_speex_enc_encode(byte[] pcm, int pcmLen, byte[] out, int outLen) {
		encoder.processData(pcm, 0, pcmLen);
		return encoder.getProcessedData(out, 0);
	}
}
