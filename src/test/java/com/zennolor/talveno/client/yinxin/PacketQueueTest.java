/*
 * Tests the stream classes. PacketHeader reads fixed little endian fields from a 16-byte header.
 * PacketQueue drops chunks until one of subtype 0 arrives, keeps only the given length of each
 * chunk, and clears itself when full.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.stream.PacketHeader;
import com.stream.PacketQueue;

import org.junit.Test;

public class PacketQueueTest extends AppTest {

    /**
     * A 20-byte chunk with byte 0 set to 1 and the subtype in byte 3; subtype 0 is the one the
     * queue waits for.
     */
    static byte[] chunk(int subtype) {
        byte[] chunk = new byte[20];
        chunk[0] = 1;
        chunk[3] = (byte) subtype;
        return chunk;
    }

    @Test
    public void headerIsReadLittleEndianAndShortInputResetsIt() {
        PacketHeader header = new PacketHeader();
        // Worked: bytes 0x09, 0x07 give 0x0709 = 1801, and channel, subtype and kind come from
        // bytes 2, 3 and 4. Bytes 4, 1 at offsets 8-9 give 0x0104 = 260. The timestamp bytes 0xe8,
        // 3, 0, 0x80 give 0x800003e8, which read as signed is 1000 - 2^31.
        header.parse(new byte[] {0x09, 0x07, 2, 1, 38, 0, 0, 0, 4, 1, 0, 0, (byte) 0xe8, 3, 0, (byte) 0x80});
        assertEquals(1801, header.getMessageCode());
        assertEquals(2, header.getChannel());
        assertEquals(1, header.getSubtype());
        assertEquals(38, header.getKind());
        assertEquals(260, header.getLength());
        assertEquals(1000 - (1L << 31), header.getTimestamp());

        // Under 16 bytes the code and length reset to 0, while kind keeps its earlier 38.
        header.parse(new byte[15]);
        assertEquals(0, header.getMessageCode());
        assertEquals(0, header.getLength());
        assertEquals(38, header.getKind());
    }

    @Test
    public void queueWaitsForAKeyFrameAndStartsOverWhenFull() {
        PacketQueue queue = new PacketQueue();
        // A non-key chunk before any subtype 0 is dropped.
        queue.push(chunk(1), 20);
        assertTrue(queue.isEmpty());
        // Length 16 is kept: the polled array is 16 long, not the buffer's 20.
        queue.push(chunk(0), 16);
        for (int i = 0; i < 29; i++) {
            queue.push(chunk(1), 20);
        }
        // 29 chunks are left after the poll; the two pushes that follow leave the queue empty, and
        // it again waits for subtype 0.
        assertEquals(16, queue.poll().length);
        queue.push(chunk(1), 20);
        queue.push(chunk(1), 20);
        assertTrue(queue.isEmpty());
        queue.push(chunk(0), 20);
        // The subtype 0 chunk is accepted, and once it is taken poll returns null on the empty
        // queue.
        assertEquals(0, queue.poll()[3]);
        assertNull(queue.poll());
    }
}
