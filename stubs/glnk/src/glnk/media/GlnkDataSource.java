/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: a live stream from
 * a camera over a GlnkChannel. Once the camera authorizes, frames come at the size of the stream
 * asked for (MAIN for stream type 0, SUB otherwise).
 */
package glnk.media;

import java.nio.charset.StandardCharsets;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

public class GlnkDataSource {
    /** Frame sizes of the main (0) and sub (1) streams. */
    static final int[] MAIN = {1280, 720}, SUB = {640, 360};

    private final GlnkChannel channel;
    private GlnkDataSourceListener listener;
    private int streamType;
    private volatile boolean authorized;
    volatile VideoRenderer renderer;

    public GlnkDataSource(GlnkClient client) {
        channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onConnected(int mode, String ip, int port) {
                listener.onConnected(mode, ip, port);
            }

            @Override
            public void onDisconnected(int result) {
                authorized = false;
                listener.onDisconnected(result);
            }

            @Override
            public void onAuthorized(int result) {
                authorized = result == 1;
                listener.onAuthorized(result);
                VideoRenderer display = renderer;
                if (authorized && display != null) {
                    int[] size = streamType == 0 ? MAIN : SUB;
                    display.frame(size[0], size[1]);
                }
            }

            @Override
            public void onIOCtrl(int type, byte[] data) {
                listener.onIOCtrl(type, data);
            }
        });
    }

    public void setMetaData(String gid, String username, String password, int channelNo, int streamType, int dataType) {
        channel.setMetaData(gid, username, password, channelNo, streamType, dataType);
        this.streamType = streamType;
    }

    /**
     * With the password as bytes (encrypted, when the app encrypts it). The stand-in cameras check
     * passwords as plain text, so only a plain one matches.
     */
    public void setMetaData(String gid, String username, byte[] password, int channelNo, int streamType, int dataType) {
        setMetaData(gid, username, new String(password, StandardCharsets.UTF_8), channelNo, streamType, dataType);
    }

    /** By the camera's address: the stand-in cameras are reached by gid only, so none answers. */
    public void setMetaData2(String ip, int port, String username, String password, int channelNo, int streamType, int dataType) {
        setMetaData(ip + ":" + port, username, password, channelNo, streamType, dataType);
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public void setTalkVolue(double volume) {
    }

    public void setTrackVole(double volume) {
    }

    /** Listening to the camera's sound: 0 once started, -1 before authorization. */
    public int startTracking() {
        return authorized ? 0 : -1;
    }

    public void stopTracking() {
    }

    /** Talking to the camera: 0 once asked, and the camera answers onTalkingResp(1); -1 before authorization. */
    public int startTalking() {
        if (!authorized) {
            return -1;
        }
        new Thread(() -> listener.onTalkingResp(1), "glnk-talk").start();
        return 0;
    }

    public void stopTalking() {
    }

    public void stopStream() {
        authorized = false;
        channel.stop();
        channel.release();
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    void start() {
        listener.onConnecting();
        channel.start();
    }
}
