/*
 * Event carrying a failure message that VersionCheckActivity appends to its error text.
 */
package net.dramenix.xiaoxiao.v3.version.event;

public class DownloadFailEvent {
    public String what;
}
