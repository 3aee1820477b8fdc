/*
 * Returns true if fewer than intervalMillis milliseconds have passed since lastSend, by wall-clock
 * time.
 */
package net.dramenix.xiaoxiao.util;

public class FrequencyUtils {
    public static boolean sendTooFast(long lastSend, long intervalMillis) {
        return System.currentTimeMillis() - lastSend < intervalMillis;
    }
}
