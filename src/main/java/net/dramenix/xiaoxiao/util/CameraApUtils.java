/*
 * Holds titles and default login values for adding cameras, and strips a known prefix from a
 * device id to get its GID.
 */
package net.dramenix.xiaoxiao.util;

public class CameraApUtils {

    public static final String TITLE_ADD_CAMERA_BY_AP = "热点模式添加摄像头";
    public static final String TITLE_ADD_CAMERA_BY_AUDIO = "声波模式添加摄像头";

    public static final String USERNAME_DEFAULT = "admin";
    public static final String PASSWORD_DEFAULT = "123456";

    /**
     * 获取GID
     * @param gidOrDevid gidOrDevid
     * @return gid
     */
    public static String getGid(String gidOrDevid) {
        String gid = "";
        // Null or empty input returns null, and input with none of the markers returns an empty
        // string.
        if (gidOrDevid != null && gidOrDevid.length() > 0) {
            // Matching uses contains but removes a fixed count of leading characters, so the
            // marker must start the string: "ednet-1234" gives "1234". The first marker that
            // matches wins.
            if (gidOrDevid.contains("cctvp2p-")) {
                gid = gidOrDevid.substring(8);
            } else if (gidOrDevid.contains("LID")) {
                gid = gidOrDevid.substring(3);
            } else if (gidOrDevid.contains("ednet-")) {
                gid = gidOrDevid.substring(6);
            } else if (gidOrDevid.toUpperCase().contains("IPCAM-")) {
                gid = gidOrDevid.substring(6);
            } else if (gidOrDevid.toUpperCase().contains("WIFICAM-")) {
                gid = gidOrDevid.substring(8);
            }
        } else {
            return null;
        }
        return gid;
    }
}
