/*
 * Builds the camera save endpoint URL from the current server base URL.
 */
package net.dramenix.xiaoxiao.service;

import net.dramenix.xiaoxiao.constant.Server;

public class CameraUrl {

  public static String save(){
    return Server.getUrl() + "/camera/save";
  }
}
