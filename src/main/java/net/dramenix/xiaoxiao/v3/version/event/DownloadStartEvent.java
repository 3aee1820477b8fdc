/*
 * Event carrying the total that becomes the download bar's maximum.
 */
package net.dramenix.xiaoxiao.v3.version.event;

public class DownloadStartEvent {
    public long max;
}
