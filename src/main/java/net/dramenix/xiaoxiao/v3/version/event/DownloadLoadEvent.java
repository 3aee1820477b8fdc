/*
 * Event carrying the current download progress shown on VersionCheckActivity's bar.
 */
package net.dramenix.xiaoxiao.v3.version.event;

public class DownloadLoadEvent {
    public long progress;
}
