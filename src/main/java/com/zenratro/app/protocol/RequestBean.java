/*
 * Fixed-size little-endian byte layouts for the payloads Request sends. Each serialize writes its
 * fields in order into a zero-filled buffer of Data_Size bytes and returns the backing array.
 */
package com.zenratro.app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RequestBean {
    public static class _TLV_V_Lock_Req {
        /**
         * 4-byte id + 32-byte password + 4-byte delay + channel + action + 2 reserved bytes = 44.
         */
        public static final int Data_Size = 44;
        public int deviceId;
        public byte[] lockPwd = new byte[32]; /* 遥控密码 */
        public int delayTime;  /* 开锁时间 */
        public byte channel;  /* 通道 */
        public byte action;  /* 0 - 关 开锁命令,  1 - 开 关锁命令  */
        public byte[] reverse = new byte[2];

        public byte[] serialize() {

            ByteBuffer buf = ByteBuffer.allocate(Data_Size);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(deviceId);
            // Copies exactly 32 bytes, so lockPwd must be at least that long.
            buf.put(lockPwd, 0, 32);
            buf.putInt(delayTime);
            buf.put(channel);
            buf.put(action);
            buf.put(reverse);
            return buf.array();
        }
    }

    /**
     * fuction: 设置时间请求
     */
    public static class _TLV_V_TIMESYNREQ {
        /**
         * Only 20 bytes are written (1 + 3 + four 4-byte ints); the other 20 of the 40 stay zero.
         */
        public static final int Data_Size = 40;
        //24小时制:0X00 12小时制为0X01
        public byte istwelve;
        public byte[] reserve8 = new byte[3];
        // 时区
        int timezone;
        /** 夏令时  单位：秒*/
        int dst;
        // utc时间 单位秒
        int sec;
        // 毫秒数
        int usec;

        public byte[] serialize() {

            ByteBuffer buf = ByteBuffer.allocate(Data_Size);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            buf.put(istwelve);
            buf.put(reserve8);
            buf.putInt(timezone);
            buf.putInt(dst);
            buf.putInt(sec);
            buf.putInt(usec);

            return buf.array();
        }
    }

    public static class _TLV_V_EDIT_PWD_Req {
        /**
         * 32 + 32 + 2 = 66. put copies each array whole, so the arrays must keep these lengths for
         * the layout to hold.
         */
        public static final int Data_Size = 66;
        public byte[] oldPwd = new byte[32];
        public byte[] newPwd = new byte[32];
        public byte[] reserve = new byte[2];

        public byte[] serialize() {

            ByteBuffer buf = ByteBuffer.allocate(Data_Size);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(oldPwd);
            buf.put(newPwd);
            buf.put(reserve);

            return buf.array();
        }
    }

}
