/*
 * Bounded FIFO of copied packets, shared across threads through its synchronized methods. Pushing
 * starts in skip mode and accepts nothing until a packet whose header subtype is 0 arrives.
 * Reaching 30 queued packets empties the queue and returns to skip mode.
 */
package com.stream;

import java.util.LinkedList;

public class PacketQueue {
    int totalBytes;
    int count;
    LinkedList<byte[]> queue;
    private boolean ignore;
    private PacketHeader header;

    public PacketQueue() {
        ignore = true;
        header = new PacketHeader();
        totalBytes = 0;
        count = 0;
        queue = new LinkedList<byte[]>();
    }

    public synchronized void push(byte[] bytes, int length) {
        // When full, drop everything and skip packets until one with subtype 0 arrives
        if (count >= 30) {
            clear();
            ignore = true;
        }

        if (ignore) {
            // Input shorter than 16 bytes parses as subtype 0 and therefore ends skipping.
            header.parse(bytes);
            if (header.getSubtype() == 0) {
                ignore = false;
            }
        }

        if (!ignore) {
            totalBytes += length;
            ++count;
            // Copies only the first length bytes, so the caller may reuse its buffer afterwards.
            byte[] tmp = new byte[length];
            System.arraycopy(bytes, 0, tmp, 0, length);
            queue.addLast(tmp);
        }
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized byte[] poll() {
        if (queue.isEmpty()) {
            return null;
        } else {
            byte[] bytes = queue.removeFirst();
            totalBytes -= bytes.length;
            count--;
            return bytes;
        }
    }

    public synchronized void clear() {
        if (!queue.isEmpty()) {
            queue.clear();
        }
        totalBytes = 0;
        count = 0;
    }
}
