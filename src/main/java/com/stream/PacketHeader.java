/*
 * Decodes the first 16 bytes of a packet into header fields, all read little-endian; input that is
 * null or shorter than 16 bytes clears the fields instead.
 */
package com.stream;

public class PacketHeader {
    byte kind;
    int messageCode = 0;
    byte channel = 0;
    byte subtype = 0;
    int length = 0;
    long timestamp = 0;

    private void reset() {
        messageCode = 0;
        channel = 0;
        subtype = 0;
        length = 0;
        timestamp = 0;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void parse(byte[] bytes) {
        if (bytes != null && bytes.length >= 16) {

            // Little-endian, so bytes 0x34 then 0x12 give 0x1234 = 4660; bytes 5 to 7 are never
            // read.
            messageCode = ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
            channel = bytes[2];
            subtype = bytes[3];
            kind = bytes[4];

            length = (bytes[8] & 0xff) | ((bytes[9] & 0xff) << 8) | ((bytes[10] & 0xff) << 16)
                    | ((bytes[11] & 0xff) << 24);

            // Built as an int and then widened, so the value stays within the signed int range.
            timestamp = (bytes[12] & 0xff) | (bytes[13] & 0xff) << 8 | (bytes[14] & 0xff) << 16
                    | (bytes[15] & 0xff) << 24;
        } else {
            reset();
        }
    }


    public int getChannel() {
        return (channel & 0xff);
    }

    public int getSubtype() {
        return (subtype & 0xff);
    }

    public byte getKind() {
        return kind;
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
