package com.zenratro.app.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera's reply to the Wi-Fi search: one 32-byte NUL-padded SSID per network it sees.
 */
public class _TLV_V_WifiSearchResponse {
    public static final int Info_Size = 32;
    public List<_TLV_V_WifiInfo> WifiinfoList;

    public static class _TLV_V_WifiInfo {
        public String ssid;
    }

    public void deserilize(byte[] data) {
        WifiinfoList = new ArrayList<>();
        for (int offset = 0; offset + Info_Size <= data.length; offset += Info_Size) {
            int end = offset;
            while (end < offset + Info_Size && data[end] != 0) {
                end++;
            }
            _TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
            info.ssid = new String(data, offset, end - offset, StandardCharsets.UTF_8);
            WifiinfoList.add(info);
        }
    }
}
