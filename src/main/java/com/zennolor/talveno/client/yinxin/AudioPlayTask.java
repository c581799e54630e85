/*
 * Drains the activity's audioStream queue on its own thread, decodes Speex packets into 16-bit PCM
 * and writes them to an AudioTrack, paced against the packets' timestamps. run() polls the queue,
 * starts the track on the first packet of at least 16 bytes, then parses and strips the 16-byte
 * header and passes the body to decodeFrames. stopAndWait() clears running and empties the queue
 * from another thread; the loop then exits and stopTrack() releases the track. startTrack and
 * stopTrack are synchronized so both threads see trackStarted consistently.
 */
package com.zennolor.talveno.client.yinxin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.decoder.util.SpeexCodec;
import com.stream.PacketHeader;

/**
 * 音频解码播放线程
 * 
 * 
 */
class AudioPlayTask implements Runnable {

	final DeviceLiveActivity activity;
	/**
	 * 解码后的音频帧序列
	 */
	short[] pcmBuffer;

	private AudioTrack audioTrack;

	private boolean trackStarted;

	short[] decodeBuffer;

	PacketHeader packet;

	private volatile boolean running;

	long startTime, nowTime;

	long firstTimestamp;

	int frameCount;

	AudioPlayTask(DeviceLiveActivity activity) {
		this.activity = activity;
		this.pcmBuffer = new short[3200];
		this.decodeBuffer = new short[320];
		this.packet = new PacketHeader();
		this.running = false;
		this.startTime = 0;
		this.nowTime = 0;
		this.firstTimestamp = 0;
		this.frameCount = 0;
	}

	/**
	 * Only message code 3 is handled, and packet.getKind() gives the encoded frame size in bytes.
	 * The frame count is capped by pcmBuffer: 3200 / 160 = 20 frames. For example, a 400-byte body
	 * with 38-byte frames gives min(10, 20) = 10 frames, which is 1600 samples.
	 */
	private void decodeFrames(PacketHeader packet, long timestamp, byte[] data,
			int length) {
		switch (packet.getMessageCode()) {
		case 3:
			byte frameSize = packet.getKind();
			if (frameSize <= 0 || length <= 0) {
				break;
			}
			int frameNumber = Math.min(length / frameSize,
					pcmBuffer.length / 160);
			int decodedLength = 0;
			for (int i = 0; i < frameNumber; i++) {
				int len = SpeexCodec.my_speex_dec_decode(data, frameSize, decodeBuffer);

				if (len >= 0) {
					// each decoded frame contributes 160 samples
					System.arraycopy(decodeBuffer, 0, pcmBuffer,
							i * 160, 160);
					// After a successful decode, the remaining bytes move down by frameSize so
					// that the next decode call again starts at offset 0 of data.
					System.arraycopy(data, frameSize, data, 0, length
							- (i + 1) * frameSize);
					decodedLength += 160;
				}
			}

			nowTime = System.currentTimeMillis();
			// The first packet re-anchors the pairing of packet time and wall time, and so does a
			// wall clock or timestamp that goes backwards.
			if (firstTimestamp == 0
					|| startTime == 0) {
				firstTimestamp = timestamp;
				startTime = nowTime;
			}
			if (nowTime < startTime
					|| timestamp < firstTimestamp) {
				firstTimestamp = timestamp;
				startTime = nowTime;
			}
			// deltaMs is how far packet time runs ahead of wall time since the anchor, in the same
			// units. For example, timestamp 1200 against a first timestamp of 1000, with 150 ms
			// elapsed, gives 50, so the thread sleeps 50 ms before writing. Leads of 10 or less,
			// or of 100 or more, are not waited for.
			long deltaMs = (timestamp - firstTimestamp)
					- (nowTime - startTime);
			if (deltaMs > 10 && deltaMs < 100
					) {
				try {
					Thread.sleep(deltaMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			frameCount++;
			// every 1000th frame is not written
			if (frameCount >= 1000) {
				frameCount = 0;
				break;
			}
			audioTrack.write(pcmBuffer, 0, decodedLength);

			break;
		}
	}

	public synchronized void stopTrack() {
		if (trackStarted) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			trackStarted = false;
		}

	}

	public synchronized boolean startTrack(int sampleRate, int channelCount, int sampleSizeInBits) {
		int channelConfig, encoding;
		boolean success = false;
		// A call made while a track is running returns false and leaves the existing track
		// untouched.
		if (!trackStarted) {
			channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
					: AudioFormat.CHANNEL_CONFIGURATION_MONO;

			encoding = (sampleSizeInBits == 1) ? AudioFormat.ENCODING_PCM_16BIT
					: AudioFormat.ENCODING_PCM_8BIT;
			// If getMinBufferSize returns an error code, no track is created and false is
			// returned. A constructor failure also returns false, with trackStarted left false.
			int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);

			if (minBufSize != AudioTrack.ERROR_BAD_VALUE
					&& minBufSize != AudioTrack.ERROR) {
				try {
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							sampleRate, channelConfig, encoding, minBufSize,
							AudioTrack.MODE_STREAM);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
				audioTrack.play();
				trackStarted = true;
				success = true;
			}
		}

		return success;
	}

	public boolean isRunning() {
		return running;
	}

	public void stopAndWait() {
		running = false;
		// drain the queued audio data
		while (!activity.audioStream.isEmpty()) {
			activity.audioStream.poll();
		}
	}

	@Override
	public void run() {
		// Packets queued before the thread began are discarded.
		activity.audioStream.clear();
		System.out.println("----ThreadPlayAudio going...");
		running = true;

		byte[] audioData;
		boolean firstFrame = true;
		while (running) {
			if (activity.audioStream.isEmpty()) {
				try {
					Thread.sleep(6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				audioData = activity.audioStream.poll();

				// Packets shorter than the 16-byte header are dropped.
				if (audioData != null && audioData.length >= 16) {
					if (firstFrame) {
						// Requests 8000 Hz with the flag values that select the 16-bit encoding.
						// firstFrame is cleared whether or not this succeeds, so no second attempt
						// is made.
						if (startTrack(8000, 0, 1)) {
							audioTrack.play();
						}
						firstFrame = false;
					}
					packet.parse(audioData);
					// strip the 16-byte header
					int length = audioData.length - 16;

					// The body is moved to the front of the same array so decodeFrames reads
					// frames from offset 0. Bytes past length keep their old contents.
					System.arraycopy(audioData, 16, audioData,
							0, length);

					long timestamp = packet.getTimestamp();
					decodeFrames(packet, timestamp, audioData, length);
				}
			}
		}

		stopTrack();

		System.out.println("===ThreadPlayAudio exit.");
	}
}
