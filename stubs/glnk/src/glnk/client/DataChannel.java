/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: a data channel to one
 * camera by gid that its owner keeps open. Its callbacks go to the listener a JNIDataAdapter binds
 * to it, while one is bound. It runs over a GlnkChannel to a stand-in camera (glnk.stub.Cameras).
 */
package glnk.client;

public class DataChannel {
    /** The listener bound by a JNIDataAdapter; one that ignores everything while none is. */
    volatile DataSourceListener2 listener = new DataSourceListener2();

    private final GlnkChannel channel = new GlnkChannel(new DataSourceListener2() {
        @Override
        public void onConnected(int mode, String ip, int port) {
            listener.onConnected(mode, ip, port);
        }

        @Override
        public void onDisconnected(int result) {
            listener.onDisconnected(result);
        }

        @Override
        public void onAuthorized(int result) {
            listener.onAuthorized(result);
        }
    });

    /** key: a number the app gives the SDK; not used here. */
    public DataChannel(GlnkClient client, int key) {
    }

    public void setMetaData(byte[] gid, byte[] username, byte[] password, int channelNo, int streamType, int dataType) {
        channel.setMetaData(gid, username, password, channelNo, streamType, dataType);
    }

    public int start() {
        return channel.start();
    }

    public void stop() {
        channel.stop();
    }

    public void release() {
        channel.release();
    }
}
