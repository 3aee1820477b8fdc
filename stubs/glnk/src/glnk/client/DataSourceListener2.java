/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the callbacks of a
 * GlnkChannel or a DataChannel, a class to subclass. Only the members the app calls.
 */
package glnk.client;

public class DataSourceListener2 {
    public void onConnected(int mode, String ip, int port) {
    }

    public void onDisconnected(int result) {
    }

    /** 1: authorized; 2: wrong user name or password. */
    public void onAuthorized(int result) {
    }

    public void onPermision(int permission) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onKeepliveResp(int result) {
    }

    public void onVideoData(byte[] data, int length, int timeStamp, boolean isKeyFrame) {
    }

    public void onAudioData(byte[] data, int length) {
    }
}
