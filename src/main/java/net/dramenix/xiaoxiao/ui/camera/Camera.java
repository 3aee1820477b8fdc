/*
 * Plain data holder filled by Gson from the server's camera list; timestamps stay as strings.
 */
package net.dramenix.xiaoxiao.ui.camera;

public class Camera {
    public long id;
    public long userId;
    public String deviceName;
    public String username;
    public String password;
    public String localId;
    public String gid;
    public String createAt;
}
