/*
 * Holds one device ID string, set once by the constructor and only read back through getName.
 */
package com.p2p;

/**
 * A device found on the LAN by TALVENO_LibSearchData.
 */
public class Info {
    private String name;

    public Info(String name) {
        this.name = name;
    }

    /**
     * The device ID.
     */
    public String getName() {
        return name;
    }
}
