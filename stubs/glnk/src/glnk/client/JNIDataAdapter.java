/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: binds a listener to
 * a DataChannel, so the channel's callbacks reach it until release().
 */
package glnk.client;

public class JNIDataAdapter {
    private final DataSourceListener2 listener;
    private final DataChannel channel;

    public JNIDataAdapter(DataSourceListener2 listener, DataChannel channel) {
        this.listener = listener;
        this.channel = channel;
        channel.listener = listener;
    }

    public void release() {
        if (channel.listener == listener) {
            channel.listener = new DataSourceListener2();
        }
    }
}
