/*
 * Three callbacks, each handed a byte array, a size and an int userData; implementers are bound
 * only by these signatures.
 */
package com.p2p;

/**
 * Receiver of the data DCamAPI's native callbacks pass on; the results are ignored.
 */
public interface IDataFromCam {
    int OnCallbackVData(byte type, byte[] data, int size, int userData);

    int OnCallbackIOData(byte[] data, int size, int userData);

    int OnCallbackAVData(int dataType, byte[] data, int size, int userData);
}
