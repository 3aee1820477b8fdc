/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the LAN search's
 * callbacks.
 */
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String gid, String ip);

    void onSearched2(String gid, String ip);

    void onSearchFinish();
}
