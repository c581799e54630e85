/*
 * Records microphone audio as 8 kHz mono 16-bit PCM and encodes it with SpeexCodec in frames of
 * 160 samples. Each batch goes out over the activity's session as audio data until stopThread
 * clears running. run creates the recorder and also stops and releases it, so one run owns it from
 * start to end.
 */
package com.zennolor.talveno.client.yinxin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.decoder.util.SpeexCodec;
import com.p2p.DCamAPI;
import com.p2p.st_AVDataInfo;

class SpeakThread implements Runnable {//说话线程
	final DeviceLiveActivity activity;
	volatile boolean running;
	private int minBufferSize = 0;
	private int readLength = 0;
	private int encodedLength = 38;

	/**
	 * The 640-byte PCM buffer holds two 320-byte frames; sendBuffer gathers the encoded output for
	 * one read, and encodeBuffer takes one encoded frame.
	 */
	byte [] pcmBuffer= new byte[640];
	byte[] sendBuffer = new byte[160];
	byte[] encodeBuffer = new byte[40];
	
	byte codecType = 2;
	
	SpeakThread(DeviceLiveActivity activity) {
		this.activity = activity;
		
	}
	public void stopThread() {
		running = false;
		System.out.println("===ThreadSpeak stopThread");
	}
	
	@Override
	public void run() {
		System.out.println("---ThreadSpeak going...");
		minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);//创建用于录音的AudioRecord对象
		audioRecord.startRecording();//开始录音
		st_AVDataInfo avInfo = new st_AVDataInfo(3, codecType, (byte)38);
		running = true;
		while (running) {
			readLength = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);

			if (readLength > 0) {
				// Each frame is 160 samples of 2 bytes, so a full 640-byte read gives 640 / 160 /
				// 2 = 2 frames, and any remainder under 320 bytes is not sent.
				int frameCount = readLength / 160 / 2;
				int total = 0;
				int offset = 0;
				for (int i = 0; i < frameCount; i++) {
					if (i != 0) {
						// The encoder always reads from index 0, so each later frame is first
						// moved to the front; frame 0 is already encoded by then, so overwriting
						// it loses nothing.
						System.arraycopy(pcmBuffer, i * 160 * 2, pcmBuffer, 0, 160 * 2);
					}
					encodedLength = SpeexCodec.my_speex_enc_encode(pcmBuffer, 160 * 2, encodeBuffer, encodeBuffer.length);
					offset = total;
					total += encodedLength;
					System.arraycopy(encodeBuffer, 0, sendBuffer, offset, encodedLength);
				}
				avInfo.setDataSize(total);
				avInfo.setTimeStamp(System.currentTimeMillis());
				activity.camApi.DCAM_SendData(activity.sessionHandle, DCamAPI.DATATYPE_AUDIO, avInfo, sendBuffer, total);
			}

			if(!running) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		audioRecord.stop();
		audioRecord.release();
		System.out.println("===ThreadSpeak exit.");
	}
}
