/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the client's device
 * status callbacks.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {
    void onChanged(String gid, int status);

    void onDevFunInfo(String gid, String funInfo);

    void onDevStVersion(String gid, int version);

    void onStDevList(String account, String list);

    void onDevVersion(String gid, String version);

    void onPushSvrInfo(String host, String token, int port);

    void onStAuthResult(String token);

    void onDevDoorDellWebDomain(String gid, String domain, int port);

    void onDevLbsSvrTimeStamp(String gid, int time);

    void onDevNewLbs(String gid, int lbs);
}
