/*
 * Event carrying the downloaded APK's path, which VersionCheckActivity then installs.
 */
package net.dramenix.xiaoxiao.v3.version.event;

public class DownloadCompleteEvent {
    public String apkFilePath;
}
