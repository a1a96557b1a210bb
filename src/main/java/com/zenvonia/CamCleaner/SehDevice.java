/*
 * Value for one search reply: the device UID and its IPv4 address packed in an int.
 */
package com.zenvonia.CamCleaner;

import com.zenvonia.p2pComm.AppContextHolder;

/**
 * A device found by LAN search.
 */
public class SehDevice {
    final String uid;
    final int ip;

    public SehDevice(String uid, int ip) {
        this.uid = uid;
        this.ip = ip;
    }

    public String getBarCode() {
        return uid;
    }

    /**
     * Checked against the current camera list on each call, not stored.
     */
    public boolean isAdded() {
        return AppContextHolder.getInstance().hasCam(uid);
    }

    /**
     * The first octet is in the lowest byte: 0x0100A8C0 is "192.168.0.1".
     */
    public static String ipToString(int ip) {
        // Each byte is masked with 0xff, so a top octet above 127 still prints as a positive
        // number despite the signed int.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }
}
