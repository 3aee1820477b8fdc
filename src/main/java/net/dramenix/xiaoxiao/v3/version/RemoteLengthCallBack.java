/*
 * Receives the remote size in bytes reported by a size lookup.
 */
package net.dramenix.xiaoxiao.v3.version;

public interface RemoteLengthCallBack {
    void onRemoteFileLengthBytes(final long bytes);
}
