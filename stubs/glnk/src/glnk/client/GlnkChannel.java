/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: a channel to one
 * camera by gid, here one of the stand-in devices (glnk.stub.Cameras). Its callbacks come in
 * order on a thread of the channel's own, as the SDK's do.
 */
package glnk.client;

import glnk.stub.Cameras;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlnkChannel {
    /** onDisconnected's result when no camera answers to the gid. */
    public static final int DEVICE_OFFLINE = 1;

    private final DataSourceListener2 listener;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glnk-channel");
        t.setDaemon(true);
        return t;
    });
    private String gid;
    private String username;
    private String password;
    private int authMode = 1;
    private volatile Cameras.Camera camera;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(String gid, String username, String password, int channelNo, int streamType, int dataType) {
        this.gid = gid;
        this.username = username;
        this.password = password;
    }

    /**
     * With the gid, user and password as bytes (the password encrypted, when the app encrypts it).
     * The stand-in cameras check passwords as plain text, so only a plain one matches.
     */
    public void setMetaData(byte[] gid, byte[] username, byte[] password, int channelNo, int streamType, int dataType) {
        setMetaData(new String(gid, StandardCharsets.UTF_8), new String(username, StandardCharsets.UTF_8),
                new String(password, StandardCharsets.UTF_8), channelNo, streamType, dataType);
    }

    /** Whether the connection may switch between direct and relayed; here it is always direct. */
    public void setModeChangeable(boolean changeable) {
    }

    /** 0: connect without logging in (AP-mode configuration); otherwise log in with user and password. */
    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public int start() {
        Cameras.Camera found = Cameras.find(gid);
        camera = found;
        thread.execute(() -> {
            if (found == null) {
                listener.onDisconnected(DEVICE_OFFLINE);
                return;
            }
            listener.onConnected(1, "127.0.0.1", 7000);
            if (authMode != 0) {
                listener.onAuthorized(found.username.equals(username) && found.password.equals(password) ? 1 : 2);
            }
        });
        return 0;
    }

    /** Sends a request to the camera; its reply comes to onIOCtrl with the next type (0x1B1 gets 0x1B2). */
    public int sendData(int type, byte[] data) {
        Cameras.Camera to = camera;
        if (to == null) {
            return -1;
        }
        byte[] reply = to.answer(type, data);
        if (reply != null) {
            thread.execute(() -> listener.onIOCtrl(type + 1, reply));
        }
        return 0;
    }

    /** Sends the vendor's own data, with no type; the stand-in cameras take none, so nothing answers. */
    public int sendManuData(byte[] data) {
        return camera == null ? -1 : 0;
    }

    public int keepliveReq() {
        return camera == null ? -1 : 0;
    }

    public int sendPTZCmd(int command, int speed) {
        Cameras.Camera to = camera;
        if (to == null) {
            return -1;
        }
        to.move(command);
        return 0;
    }

    public void stop() {
        camera = null;
    }

    public void release() {
        thread.shutdown();
    }
}
