package com.zenratro.app.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Wi-Fi config sent to a camera in AP mode: its gid, the SSID and the password, each
 * NUL-padded to its fixed size, in that order.
 */
public class TLV_V_WifiConfigRequest {
    public static final int Data_Size = 192;
    public byte[] name = new byte[32];
    public byte[] ssid = new byte[32];
    public byte[] password = new byte[128];

    public byte[] serialize() {
        ByteBuffer buf = ByteBuffer.allocate(Data_Size);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(name);
        buf.put(ssid);
        buf.put(password);
        return buf.array();
    }
}
