/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the client. The
 * stand-in cameras are reached directly (glnk.stub.Cameras), so there is no account, relay server
 * or status service to set up.
 */
package glnk.client;

import android.content.Context;

import glnk.io.OnDeviceStatusChangedListener;

public class GlnkClient {
    private static final GlnkClient INSTANCE = new GlnkClient();

    public static boolean supported() {
        return true;
    }

    public static GlnkClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appIdNo, String accountNo, int a, int b) {
    }

    public void setStatusAutoUpdate(boolean autoUpdate) {
    }

    public void setAppKey(String appKey) {
    }

    public void setCliLbsType(int type) {
    }

    public int start() {
        return 0;
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
    }

    public void addGID(String gid) {
    }

    /** No relay server here. */
    public String getGoosvrIp(String gid) {
        return "";
    }

    public int getDevLbsSvrTime(String gid) {
        return 0;
    }

    public void release() {
    }
}
