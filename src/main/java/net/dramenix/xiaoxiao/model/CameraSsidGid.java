/*
 * Pairs an ssid with a gid; both are set once in the constructor and only read afterwards through
 * the getters.
 */
package net.dramenix.xiaoxiao.model;

public class CameraSsidGid {
    private String ssid;
    private String gid;

    public CameraSsidGid(String ssid, String gid) {
        this.ssid = ssid;
        this.gid = gid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getGid() {
        return gid;
    }
}
