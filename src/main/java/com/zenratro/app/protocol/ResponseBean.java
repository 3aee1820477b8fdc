package com.zenratro.app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's replies to the RequestBean records: little-endian like them, the result first.
 */
public class ResponseBean {

    private static int result(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Reply to _TLV_V_Lock_Req; result 1 is success. */
    public static class _TLV_V_Lock_Rsp {
        public int result;

        public _TLV_V_Lock_Rsp(byte[] bytes) {
            result = result(bytes);
        }
    }

    /** Reply to _TLV_V_EDIT_PWD_Req; result 1 is success. */
    public static class _TLV_V_EDIT_PWD_Rsp {
        public int result;

        public _TLV_V_EDIT_PWD_Rsp(byte[] bytes) {
            result = result(bytes);
        }
    }

    /** Reply to _TLV_V_TIMESYNREQ; result 1 is success. */
    public static class _TLV_V_TIMESYNRSP {
        public int result;

        public _TLV_V_TIMESYNRSP(byte[] bytes) {
            result = result(bytes);
        }
    }
}
