/*
 * Not part of the SDK: the cameras the glnk and voice stand-ins reach, as devices on this machine.
 * They are read once from stubs/glnk/cameras.json (the glnk.cameras property names another file):
 * each has its gid, user and password, the Wi-Fi networks it sees and the one it has joined, if
 * any, and the password of the door lock wired to it, if it has one. A camera keeps the Wi-Fi config
 * it is sent (over the SDK channel or by sound), answers the channel's requests and turns on PTZ
 * commands.
 */
package glnk.stub;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Cameras {
    /** Request and reply types of the AP-mode Wi-Fi search and config. */
    public static final int WIFISEARCH_REQ = 0x1B1, WIFISEARCH_RSP = 0x1B2, WIFICONFIG_REQ = 0x1B3, WIFICONFIG_RSP = 0x1B4;
    /** A Wi-Fi search reply is one 32-byte NUL-padded SSID per network; a config request is gid 32, SSID 32, password 128. */
    public static final int SSID_SIZE = 32, PASSWORD_SIZE = 128;
    /** Door-lock requests: unlock, change the lock's password, set the clock (each answered by type + 1). */
    public static final int LOCK_REQ = 425, LOCK_PASSWORD_REQ = 440, TIMESYNC_REQ = 1007;
    /**
     * An unlock request is device id 4, lock password 32, ...; a password change is old 32, new 32.
     * Their replies are a little-endian int result: 1 done, 0 refused (a wrong lock password).
     */
    public static final int LOCK_PASSWORD_SIZE = 32;

    public static final class Camera {
        public String gid;
        public String username;
        public String password;
        public List<String> networks = new ArrayList<>();
        /** The network joined; null until the camera is paired. */
        public volatile String wifi;
        public volatile String wifiPassword;
        public volatile int pan;
        public volatile int tilt;
        /** The door lock's password; null for a camera with no lock, which leaves lock requests unanswered. */
        public volatile String lockPassword;

        /** The camera's answer to a request over the channel: the reply's payload, null for none. */
        public byte[] answer(int type, byte[] data) {
            switch (type) {
                case WIFISEARCH_REQ:
                    byte[] reply = new byte[SSID_SIZE * networks.size()];
                    for (int i = 0; i < networks.size(); i++) {
                        byte[] ssid = networks.get(i).getBytes(StandardCharsets.UTF_8);
                        System.arraycopy(ssid, 0, reply, i * SSID_SIZE, Math.min(ssid.length, SSID_SIZE - 1));
                    }
                    return reply;
                case WIFICONFIG_REQ:
                    join(text(data, SSID_SIZE, SSID_SIZE), text(data, 2 * SSID_SIZE, PASSWORD_SIZE));
                    return new byte[4];
                case LOCK_REQ:
                    return lockPassword == null ? null : result(lockPassword.equals(text(data, 4, LOCK_PASSWORD_SIZE)));
                case LOCK_PASSWORD_REQ:
                    return lockPassword == null ? null
                            : result(changeLockPassword(text(data, 0, LOCK_PASSWORD_SIZE), text(data, LOCK_PASSWORD_SIZE, LOCK_PASSWORD_SIZE)));
                case TIMESYNC_REQ:
                    return result(true);
                default:
                    return null;
            }
        }

        /** PTZ: 9 up, 10 down, 11 left, 12 right move one step; 0 stops. */
        public void move(int command) {
            switch (command) {
                case 9: tilt++; break;
                case 10: tilt--; break;
                case 11: pan--; break;
                case 12: pan++; break;
            }
        }

        synchronized boolean changeLockPassword(String old, String password) {
            if (!old.equals(lockPassword)) {
                return false;
            }
            lockPassword = password;
            return true;
        }

        synchronized void join(String ssid, String password) {
            wifi = ssid;
            wifiPassword = password;
        }
    }

    private static List<Camera> cameras;

    private Cameras() {
    }

    public static synchronized List<Camera> all() {
        if (cameras == null) {
            File file = new File(System.getProperty("glnk.cameras", "stubs/glnk/cameras.json"));
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                cameras = new Gson().fromJson(reader, Data.class).cameras;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return cameras;
    }

    public static Camera find(String gid) {
        for (Camera camera : all()) {
            if (camera.gid.equals(gid)) {
                return camera;
            }
        }
        return null;
    }

    /** A sound carrying "SSID\npassword": each camera on no network yet that sees that one joins it. */
    public static void hear(String sound) {
        int cut = sound.indexOf('\n');
        if (cut < 0) {
            return;
        }
        for (Camera camera : all()) {
            if (camera.wifi == null && camera.networks.contains(sound.substring(0, cut))) {
                camera.join(sound.substring(0, cut), sound.substring(cut + 1));
            }
        }
    }

    private static byte[] result(boolean done) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(done ? 1 : 0).array();
    }

    private static String text(byte[] data, int offset, int size) {
        int end = offset;
        while (end < Math.min(offset + size, data.length) && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static class Data {
        List<Camera> cameras;
    }
}
