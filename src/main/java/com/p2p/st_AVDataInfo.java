/*
 * Frame header values: type, codecType and frameSize are fixed by the constructor, while dataSize
 * and timeStamp come through setters, so both must be set before the header is sent.
 */
package com.p2p;

/**
 * Header of an audio or video frame sent with DCAM_SendData; read by the native library.
 */
public class st_AVDataInfo {
    private int type;
    private byte codecType;
    private byte frameSize;
    private int dataSize;
    private long timeStamp;

    public st_AVDataInfo(int type, byte codecType, byte frameSize) {
        this.type = type;
        this.codecType = codecType;
        this.frameSize = frameSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
