/*
 * Decodes queued H.264 frames and paces them for display. run initialises the codec, empties the
 * activity's videoDecoder queue and polls it until running turns false, sleeping 4 ms whenever the
 * queue is empty. Each polled array goes to decodeFrame, which parses the header, decodes, copies
 * the picture into a shared RGB_565 bitmap and hands it to showFrame. stopPlay ends the loop and
 * drains the queue; the codec is released only when run exits.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;

import com.decoder.util.H264Codec;
import com.stream.PacketHeader;

import java.nio.ByteBuffer;

/**
 * 视频播放进程
 */
class VideoPlayThread2 implements Runnable {
	final PlaybackLiveActivity activity;
	volatile boolean running;
	long startTime = 0;

	VideoPlayThread2(PlaybackLiveActivity activity) {
		this.activity = activity;
		running = false;
		startTime = 0;
	}
   
	PacketHeader frameReader = new PacketHeader();
	boolean needIFrame = true; // 等待第一个I帧
	int[] decodeInfo = new int[4]; // H264编码参数信息
	/**
	 * 1920 * 960 = 1,843,200 bytes, exactly one 1280x720 picture at 2 bytes per pixel; an I-frame
	 * of a larger picture grows it.
	 */
	byte pixelBuffer[] = new byte[1920 * 960]; // 解码后的图片数据空间
	int width = 0;
	int height = 0;
	int bufferSize = 0;
	Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
	ByteBuffer byteBuffer = ByteBuffer.wrap(pixelBuffer);

	long baseWallTime = 0; // 初次播放的系统时间毫秒数
	long wallClock = 0; // 当前系统时间毫秒数
	long basePts = 0; // 第一帧的时间戳
	private int decoderHandle = -1; // 解码器句柄
	
	volatile boolean paused = false;

	// 显示帧率及码率
	private int frameCount = 0;
	private long statsTime = 0;
	private int byteCount = 0;

	private void decodeFrame(byte[] frameData) {
		byteCount += frameData.length;
		frameReader.parse(frameData);
		switch (frameReader.getMessageCode()) {
			case 1:
				// Frames are decoded only with a valid decoder handle, and every frame before the
				// first I-frame (subtype 0) is dropped.
				if ( (decoderHandle >= 0) && !(needIFrame && frameReader.getSubtype() != 0)){
					needIFrame = false;

					int dataLen = frameReader.getLength();
					byte buf[] = frameData;
					// Shifts the payload over the 16-byte header in place, so the caller's array
					// is overwritten.
					System.arraycopy(buf, 16, buf, 0, buf.length - 16);
					while (dataLen > 0) {
						int res = -1;
						{
							int wh[] = new int[2];
							// 如果是I帧，则取帧头上的宽高信息
							if (frameReader.getSubtype() == 0) {
								res = H264Codec.PreGetWHFromIFrame(buf, dataLen, wh, 2);
							} 
							// 宽高发生变化时重新初始化解码器
							if (res == 0 && (wh[0] != width || wh[1] != height)) {
								H264Codec.UninitCodec();
								decoderHandle = H264Codec.InitCodec((byte) 1);
								if (wh[0] * wh[1] * 2 > pixelBuffer.length) {
									pixelBuffer = new byte[wh[0] * wh[1] * 2];
								}
							}
						}
						// 返回使用过的数据的字节数
						int usedLen = H264Codec.H264Decode(pixelBuffer, buf, dataLen, decodeInfo);
						// A negative result or a stop request abandons the rest of this frame.
						if (usedLen < 0 || !running) {
							break;
						}

						// 如果有图像返回
						if (decodeInfo[0] > 0) {
							// 如果图片宽高发生变化，创建一个新的Bitmap
							if (decodeInfo[2] > 0 && decodeInfo[2] != width) {
								if (width != 0) {
									H264Codec.H264Decode(pixelBuffer, buf, dataLen, decodeInfo);
								}
								width = decodeInfo[2];
								height = decodeInfo[3];
								bufferSize = width * height * 2;
								if (bitmap != null) {
									bitmap.recycle();
								}
								bitmap = null;
								bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
							}

							// 显示图片
							long pts = frameReader.getTimestamp();
							wallClock = System.currentTimeMillis();
							if (basePts == 0 || baseWallTime == 0) {
								basePts = pts;
								baseWallTime = wallClock;
							}
							if (wallClock < baseWallTime || pts < basePts) {
								basePts = pts;
								baseWallTime = wallClock;
							}

							// A positive diff means the stream is ahead of the wall clock. With
							// basePts 1000, pts 1200, baseWallTime 5000 and wallClock 5150, diff
							// is 50 and the thread sleeps 50 ms. Gaps of 10 ms or less, or of 500
							// ms or more, are shown at once.
							long diff = (pts - basePts) - (wallClock - baseWallTime);
							if (diff > 10 && diff < 500) {
								try {
									Thread.sleep(diff);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Rewrapping each time picks up a pixelBuffer replaced after a size
							// change, limited to the current picture's bufferSize.
							byteBuffer = ByteBuffer.wrap(pixelBuffer, 0, bufferSize);
							bitmap.copyPixelsFromBuffer(byteBuffer);

							activity.showFrame(bitmap, 0);
							frameCount++;
							long now = System.currentTimeMillis();
							// Rates are averaged over each window of more than 3 s: 600,000 bytes
							// and 96 frames over 3.2 s give about 1465 kbit/s and 30 fps.
							if (now - statsTime > 3000) {
								double used = (now - statsTime) / 1000.0;
								activity.fBitRate = (byteCount * 8 / used) / 1024.0;
								activity.fFrameRate = frameCount / used;
								statsTime = now;
								frameCount = 0;
								byteCount = 0;
							}
						}
						// Unused input is moved to the front, so the next decode call starts at
						// the remaining data.
						dataLen -= usedLen;
						if (dataLen > 0) {
							System.arraycopy(buf, usedLen, buf, 0, dataLen);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	public void stopPlay() {
		running = false;
		while (!activity.videoDecoder.isEmpty()) {
			activity.videoDecoder.poll();
		}
		System.out.println("RunPlayVideo.stopPlay()");
	}

	public int getBufferedCount() {
		return frameReader.getChannel();
	}
	
	@Override
	public void run() {
		System.out.println("----ThreadPlayVideo going...");
		decoderHandle = H264Codec.InitCodec((byte) 1);
		activity.videoDecoder.clear();
		byteBuffer.clear();
		running = true;
		while (running) {
			if (activity.videoDecoder.isEmpty()) {
				try {
					Thread.sleep(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			if(startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			
			byte[] data = activity.videoDecoder.poll();
			// 解码播放
			if (data != null) {
				decodeFrame(data);
			}
		}
		H264Codec.UninitCodec();
		System.out.println("===ThreadPlayVideo exit.");
	}
}
