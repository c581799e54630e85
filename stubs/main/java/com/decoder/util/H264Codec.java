// Replaces the vendor H.264 decoder library: decodes Annex-B frames with jcodec and writes
// RGB_565 pixels (little endian, as Bitmap.copyPixelsFromBuffer reads them).
package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class H264Codec {
	// One decoder per decoding thread, so a thread that exits late cannot release the next one's.
	private static final ThreadLocal<H264Decoder> decoder = new ThreadLocal<H264Decoder>();
	private static final ThreadLocal<byte[][]> planes = new ThreadLocal<byte[][]>();

	public static int InitCodec(byte type) {
		decoder.set(new H264Decoder());
		planes.set(Picture.create(1920, 1088, ColorSpace.YUV420).getData());
		return 0;
	}

	public static int UninitCodec() {
		decoder.remove();
		planes.remove();
		return 0;
	}

	public static int PreGetWHFromIFrame(byte[] frame, int len, int[] wh, int n) {
		List<ByteBuffer> sps = H264Utils.getRawSPS(ByteBuffer.wrap(frame, 0, len));
		if (sps.isEmpty()) {
			return -1;
		}
		Size size = H264Utils.getPicSize(H264Utils.readSPS(sps.get(0)));
		wh[0] = size.getWidth();
		wh[1] = size.getHeight();
		return 0;
	}

	// Decodes one whole access unit, so all len bytes are consumed.
	public static int H264Decode(byte[] out, byte[] in, int len, int[] info) {
		Picture pic = decoder.get().decodeFrame(ByteBuffer.wrap(in, 0, len), planes.get());
		info[0] = 0;
		if (pic == null) {
			return len;
		}
		pic = pic.cropped();
		Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		byte[] p = rgb.getPlaneData(0);
		for (int i = 0, j = 0; i < p.length; i += 3, j += 2) {
			int r = p[i] + 128, g = p[i + 1] + 128, b = p[i + 2] + 128;
			out[j] = (byte) ((g << 3) & 0xe0 | b >> 3);
			out[j + 1] = (byte) (r & 0xf8 | g >> 5);
		}
		info[0] = 1;
		info[2] = pic.getWidth();
		info[3] = pic.getHeight();
		return len;
	}
}
