/*
 * Pulls raw audio packets from the activity's audioDecoder queue on a worker thread, decodes them
 * with SpeexCodec and streams the PCM to an AudioTrack, pacing the writes by packet timestamps.
 * run loops while running is set. It opens the track on the first packet of at least 16 bytes,
 * strips each packet's 16-byte header through PacketHeader.parse and hands the rest to
 * decodeAndPlay. stopPlayback, called from another thread, clears running and drains the queue, so
 * the loop ends and releases the track through stopTrack. startTrack and stopTrack are
 * synchronized around the shared started flag.
 */
package com.zennolor.talveno.client.yinxin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.decoder.util.SpeexCodec;
import com.stream.PacketHeader;

class AudioPlayThread implements Runnable {
  final PlaybackLiveActivity activity;
  /**
   * Holds up to 20 decoded frames of 160 samples; decodeAndPlay caps the frame count at
   * pcmBuffer.length / 160 so its copies stay inside it.
   */
  short[] pcmBuffer;
  short[] decodedBuffer;
  PacketHeader decoder;
  /**
   * volatile so the run loop sees stopPlayback's write made on another thread.
   */
  volatile boolean running;
  private AudioTrack audioTrack;
  private boolean started;
  /**
   * playStartMillis and streamTimestamp are the paired wall-clock and stream-time anchors used for
   * pacing; zero means not yet set.
   */
  long playStartMillis;
  long nowMillis;
  long streamTimestamp;
  /**
   * A local of the same name in decodeAndPlay shadows this field, hence this.frameCount there.
   */
  int frameCount;

  AudioPlayThread(PlaybackLiveActivity activity) {
    this.activity = activity;
    pcmBuffer = new short[3200];
    decodedBuffer = new short[320];

    decoder = new PacketHeader();
    running = false;
    playStartMillis = 0;
    nowMillis = 0;
    streamTimestamp = 0;
    frameCount = 0;
  }

  private void decodeAndPlay(PacketHeader header, long timestamp, byte[] payloads, int totalLen) {
    switch (header.getMessageCode()) {
    case 3: {
      byte frameSize = header.getKind();
      if (frameSize <= 0 || totalLen <= 0) {
        break;
      }
      // Example: getKind 20 and totalLen 100 give min(5, 3200 / 160 = 20) = 5 frames.
      int frameCount = Math.min(totalLen / (frameSize), pcmBuffer.length / 160);
      int decodedSize = 0;
      for (int i = 0; i < frameCount; i++) {
        // Each call decodes the frame at offset 0 of payloads; after a successful decode the
        // arraycopy below slides the remaining bytes down by one frame.
        int ret = SpeexCodec.my_speex_dec_decode(payloads, frameSize, decodedBuffer);
        if (ret >= 0) {
          System.arraycopy(decodedBuffer, 0, pcmBuffer, i * 160, 160);
          System.arraycopy(payloads, frameSize, payloads, 0, totalLen - (i + 1) * frameSize);
          // Adds 160 samples per successful decode; this total is how much of pcmBuffer is written
          // to the track.
          decodedSize += 160;
        }
      }

      nowMillis = System.currentTimeMillis();
      if (streamTimestamp == 0 || playStartMillis == 0) {
        streamTimestamp = timestamp;
        playStartMillis = nowMillis;
      }
      // Re-anchors if the wall clock went backwards or the stream timestamp went back.
      if (nowMillis < playStartMillis || timestamp < streamTimestamp) {
        streamTimestamp = timestamp;
        playStartMillis = nowMillis;
      }

      long nowDelta = nowMillis - playStartMillis;
      long packetDelta = timestamp - streamTimestamp;
      // Example: anchor ts 1000 at wall 5000, then a packet with ts 1060 handled at wall 5020
      // gives nowDelta 20, packetDelta 60 and a 40 ms sleep. Only gaps of 11 to 99 ms are slept;
      // other drifts play at once.
      long sleepTime = packetDelta - nowDelta;
      if (sleepTime > 10 && sleepTime < 100) {
        try {
          Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      this.frameCount++;
      if (this.frameCount >= 1000) {
        this.frameCount = 0;
      } else {
        audioTrack.write(pcmBuffer, 0, decodedSize);
      }
      break;
    }
    default:
      break;
    }
  }

  /**
   * Acts only after a successful startTrack; nulling audioTrack lets a later startTrack build a
   * new one.
   */
  public synchronized void stopTrack() {
    if (started) {
      if (audioTrack != null) {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
      }
      started = false;
    }
  }

  /**
   * Returns false if a track is already open, if getMinBufferSize reports an error for the format,
   * or if the AudioTrack constructor throws; on success the track is playing in stream mode with
   * the minimum buffer size.
   */
  public synchronized boolean startTrack(int sampleRate, int channelCount, int sampleSizeInBits) {
    if (started) {
      return false;
    }
    if (channelCount == 1) {
      channelCount = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    } else {
      channelCount = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    }
    if (sampleSizeInBits == 1) {
      sampleSizeInBits = AudioFormat.ENCODING_PCM_16BIT;
    } else {
      sampleSizeInBits = AudioFormat.ENCODING_PCM_8BIT;
    }
    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, sampleSizeInBits);
    if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
      return false;
    }
    try {
      audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCount,
          sampleSizeInBits, minBufferSize, AudioTrack.MODE_STREAM);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
    audioTrack.play();
    started = true;
    return true;
  }

  /**
   * The run loop sees running false on its next pass; polling until empty discards packets still
   * queued.
   */
  public void stopPlayback() {
    this.running = false;
    while (!this.activity.audioDecoder.isEmpty()) {
      this.activity.audioDecoder.poll();
    }
  }

  @Override
  public void run() {
    this.activity.audioDecoder.clear();
    System.out.println("----ThreadPlayAudio going...");
    running = true;
    boolean firstTime = true;
    while (running) {
      // Sleeps 6 ms while the queue is empty instead of spinning.
      if (this.activity.audioDecoder.isEmpty()) {
        try {
          Thread.sleep(6);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        byte[] audioBuf = this.activity.audioDecoder.poll();
        if (audioBuf != null && audioBuf.length >= 16) {
          // The track is opened once, at 8000 Hz, on the first packet that passes the length
          // check.
          if (firstTime) {
            if (startTrack(8000, 0, 1)) {
              audioTrack.play();
            }
            firstTime = false;
          }
          decoder.parse(audioBuf);
          int totalLen = audioBuf.length - 16;
          int offset = 16;
          // Moves the payload to the start of the same array, so decodeAndPlay reads from offset 0
          // with totalLen valid bytes.
          System.arraycopy(audioBuf, offset, audioBuf, 0, totalLen);
          long timestamp = decoder.getTimestamp();
          decodeAndPlay(decoder, timestamp, audioBuf, totalLen);
        }
      }
    }
    stopTrack();
    System.out.println("===ThreadPlayAudio exit.");
  }
}
