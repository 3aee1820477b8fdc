/*
 * Plain holder for a camera's device name, login credentials and gid, all as public mutable
 * fields.
 */
package net.dramenix.xiaoxiao.model;

public class Camera {

    /**
     * device name
     */
    public String deviceName;

    /**
     * username
     */
    public String username;

    /**
     * password
     */
    public String password;

    /**
     * 机器id
     */
    public String gid;
}
