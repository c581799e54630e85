/*
 * Decodes the video chunks queued in activity.videoStream with H264Codec and shows each frame. run
 * sets up the codec, polls the queue and passes each chunk to decodeChunk. decodeChunk parses the
 * 16-byte header, decodes the payload into pixelBuffer and copies it into an RGB_565 bitmap. It
 * also paces display by the header timestamps and updates fps and bitrate on the activity.
 * stopPlay clears running and drains the queue, after which the loop ends and releases the codec.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.Log;

import com.decoder.util.H264Codec;
import com.stream.PacketHeader;

import java.nio.ByteBuffer;

class VideoPlayThread implements Runnable {//播放视频线程

	final DeviceLiveActivity activity;
	private boolean hasFrame;
	private volatile boolean running;
	
	long lastTimestamp;
	PacketHeader header;
	boolean firstFrame ;
	int decodeInfo[];

	byte[] pixelBuffer;
	int width;
	int height;
	
	/**
	 * Bytes in one decoded frame at 2 bytes per RGB_565 pixel, so 640x480 gives 614400.
	 */
	int bitmapSize;

	Bitmap bitmap;
	ByteBuffer buffer;
	
	/**
	 * Pacing anchors: the system time and header timestamp of the frame that started, or last
	 * restarted, the clock.
	 */
	long baseSystemTime;
	long currentTime;
	long basePts;
	private int codecHandle;
	private int frameCount;
	private long lastStatTime;
	private int byteCount;

	public VideoPlayThread(DeviceLiveActivity activity) {
		this.activity = activity;
		running = false;
		lastTimestamp = 0;
		header = new PacketHeader();
		firstFrame = true;
		decodeInfo = new int[4];
		
		pixelBuffer = new byte[1843200];   
		width = 0;
		height = 0;
		bitmapSize = 0;
		bitmap = Bitmap.createBitmap(640, 480, Config.RGB_565);
		buffer = ByteBuffer.wrap(pixelBuffer);
		
		baseSystemTime = 0;
		currentTime = 0;
		basePts = 0;
		codecHandle = -1;
		hasFrame = false;
		
		frameCount = 0;
		lastStatTime = 0;
		byteCount = 0;
	}
	private void decodeChunk(byte[] data) {
		int writeSize = 0;

		byteCount += data.length;
		
		header.parse(data);
		switch (header.getMessageCode()) {
		case 1:
		case 3:
			// Chunks are dropped until the codec is set up and, at the start, until the first
			// subtype 0 chunk, the only kind whose picture size is probed.
			if (codecHandle < 0) {
				break;
			}
			if (firstFrame && header.getSubtype() != 0) {
				break;
			}
			writeSize = header.getLength();
			// The header length must fit after the 16-byte header, so a 1016-byte chunk accepts
			// lengths up to 1000.
			if (data.length < 16 || writeSize > data.length - 16) {
				break;
			}
			firstFrame = false;
			
			// 去掉前16字节
			System.arraycopy(data, 16, data, 0, data.length - 16);
			// H264Decode returns the number of bytes it used; the rest is shifted to the front and
			// decoded again until nothing is left or a call fails.
			while (writeSize > 0) {
				int ret;
				int[] wh = new int[2];
				if(header.getSubtype() == 0) {
					ret = H264Codec.PreGetWHFromIFrame(data, writeSize, wh, 2);
					if (ret == 0  ) { //视频画面大小改变
						// A size change found by the probe restarts the codec and grows
						// pixelBuffer to width*height*2 bytes; width and height themselves change
						// only from decodeInfo below.
						if(wh[0] != width || wh[1] != height) {
							H264Codec.UninitCodec();
							codecHandle = H264Codec.InitCodec((byte) 1);
							if (wh[0] * wh[1] * 2 > pixelBuffer.length) {
								pixelBuffer = new byte[wh[0] * wh[1] * 2];
							}
						}
					}
				}
				ret = H264Codec.H264Decode(pixelBuffer, data, writeSize, decodeInfo);
				if (ret >= 0 && running) {
					if (decodeInfo[0] > 0) {
						
						// decodeInfo[2] and [3] hold the decoded width and height. A width change
						// posts the HD or normal button task, with 320 as the cut-off, and
						// replaces the bitmap with one of the new size.
						if (decodeInfo[2] > 0 && decodeInfo[2] != width) {
							if(width != 0) {
								H264Codec.H264Decode(pixelBuffer, data, writeSize, decodeInfo);
							}
							
							width = decodeInfo[2];
							height = decodeInfo[3];
							bitmapSize = width * height * 2;
							Log.e("TAG_HD_Normal", "bmpWidth=" + width);
							
							if(width <= 320) {
								activity.hdButton.post(new ShowNormalHdTask(VideoPlayThread.this));
								activity.isNormal = true;
							}else {
								activity.hdButton.post(new ShowHdTask(VideoPlayThread.this));
								activity.isNormal = false;
							}
							
							if (activity.lastFrame == null) {
								activity.lastFrame = bitmap;
							} else {
								activity.lastFrame.recycle();
								activity.lastFrame = bitmap;
							}
							bitmap = null;

							bitmap = Bitmap.createBitmap(width, height,
										Config.RGB_565);
						}
						
						long pts = header.getTimestamp();
						currentTime = System.currentTimeMillis();
						if(basePts == 0 || baseSystemTime == 0){
							basePts=pts;  
							baseSystemTime=currentTime;
						}
						// Restarts the anchors if the clock or the timestamps go backwards.
						if(currentTime < baseSystemTime || pts < basePts){  
							basePts=pts;  
							baseSystemTime = currentTime; 
						}

						// Example: with anchors 1000 and 50000, a frame stamped 1200 that arrives
						// at 50150 sleeps 200 - 150 = 50 ms; waits of 10 ms or less, or of 500 ms
						// or more, are skipped.
						long ptsOffset = pts - basePts;
						long sleepTime = ptsOffset - (currentTime - baseSystemTime);
						if( sleepTime > 10 && sleepTime < 500){							
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// Limiting the wrapped buffer to bitmapSize hands copyPixelsFromBuffer
						// exactly one frame of pixels.
						buffer = ByteBuffer.wrap(pixelBuffer, 0, bitmapSize);
						bitmap.copyPixelsFromBuffer(buffer);
						frameCount++;
						hasFrame = true;
						long now = System.currentTimeMillis();
						// After at least three seconds, bitrate = bytes*8/seconds/1024 and fps =
						// frames/seconds, so 384000 bytes and 96 frames in 3.2 s give 937.5 and
						// 30.
						if(now - lastStatTime > 3000) {
							double timeElapsed = now - lastStatTime;
							timeElapsed /= 1000;
							
							activity.bitrate = byteCount * 8 / timeElapsed / 1024;
							
							activity.fps = frameCount / timeElapsed;
							lastStatTime = now;
							frameCount = 0;
							byteCount = 0;
						}
						// The same bitmap is both shown and kept as the snapshot, and the next
						// frame overwrites its pixels.
						activity.showFrame(bitmap, 0);
						activity.snapshotBitmap = bitmap;
					}
					writeSize -= ret;
				} else {
					break;
				}
				if (writeSize > 0) {
					System.arraycopy(data, ret, data, 0, writeSize);
				}
			}
			break;
		default:
			break;
		}
	}
	public Bitmap getBitmap() {
		if(hasFrame) {
			return bitmap;
		} else {
			return null;
		}
	}
	public boolean isFrameReady() {
		return hasFrame;
	}
	public boolean isRunning() {
		return running;
	}
	public void stopPlay() {
		running = false;
		
		while(!activity.videoStream.isEmpty()) {
			activity.videoStream.poll();
		}
		System.out.println("RunPlayVideo.stopPlay()");
	}
	public int getStreamStatus() {
		return header.getChannel();
	}
	@Override
	public void run() {
		activity.snapshotBitmap = null;
		System.out.println("----ThreadPlayVideo going...");
		
		codecHandle = H264Codec.InitCodec((byte)1);
		activity.videoStream.clear();
		buffer.clear();
		running = true;
		while (running) {
			try {
				if (activity.videoStream.isEmpty()) {
					Thread.sleep(4);
					continue;
				} else {
					if (0 == lastTimestamp) {
						lastTimestamp = System.currentTimeMillis();
					}
					byte[] data = activity.videoStream.poll();
					if (data != null) {
						decodeChunk(data);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		H264Codec.UninitCodec();
		System.out.println("===ThreadPlayVideo exit.");
	}
}
