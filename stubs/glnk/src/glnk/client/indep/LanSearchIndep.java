/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the LAN search. It
 * finds the stand-in cameras (glnk.stub.Cameras) that have joined a Wi-Fi network, then finishes.
 */
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;
import glnk.stub.Cameras;

public class LanSearchIndep {
    private final OnLanSearchListener listener;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public void start() {
        Thread search = new Thread(() -> {
            for (Cameras.Camera camera : Cameras.all()) {
                if (camera.wifi != null) {
                    listener.onSearched(camera.gid, "127.0.0.1");
                }
            }
            listener.onSearchFinish();
        }, "glnk-lan-search");
        search.setDaemon(true);
        search.start();
    }
}
