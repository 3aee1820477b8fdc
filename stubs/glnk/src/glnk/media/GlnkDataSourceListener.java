/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the callbacks of a
 * GlnkDataSource.
 */
package glnk.media;

public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    /** 1: authorized; 2: wrong user name or password. */
    void onAuthorized(int result);

    void onDataRate(int rate);

    void onDisconnected(int result);

    void onModeChanged(int mode, String ip, int port);

    void onReConnecting();

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);

    /** 1: talking opened. */
    void onTalkingResp(int result);

    void onAppVideoFrameRate(int rate);

    void onEndOfFileCtrl(int ctrl);

    void onGetFwdAddr(int result, String ip, int port);

    void onPermision(int permission);

    void onLocalFileEOF();

    void onLocalFileOpenResp(int result, int duration);

    void onLocalFilePlayingStamp(int stamp);

    void onOpenVideoProcess(int step);

    void onJsonDataRsp(byte[] data);

    void onRemoteFileCtrlResp2(int result, int ctrl);

    void onRemoteFileEOF();

    void onRemoteFileResp(int result, int a, int b);

    void onVideoFrameRate(int rate);
}
