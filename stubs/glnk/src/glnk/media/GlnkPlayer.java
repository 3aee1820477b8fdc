/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: plays a
 * GlnkDataSource's stream on a VideoRenderer.
 */
package glnk.media;

public class GlnkPlayer {
    private GlnkDataSource source;
    private VideoRenderer display;
    private long startedAt;

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource source) {
        this.source = source;
    }

    public GlnkDataSource getDataSource() {
        return source;
    }

    public void setDisplay(VideoRenderer display) {
        this.display = display;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
        source.renderer = display;
        source.start();
    }

    /** Milliseconds played. */
    public int getCurrentPosition() {
        return (int) (System.currentTimeMillis() - startedAt);
    }

    /** The phone's microphone goes to the camera while talking and not muted; the stand-in carries no sound. */
    public void setMicrophoneMute(boolean mute) {
    }

    public void stop() {
        source.renderer = null;
    }

    public void release() {
    }
}
