/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: where a player puts
 * the frames it receives. A frame of a new size is reported to the listener.
 */
package glnk.media;

public abstract class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    private OnVideoSizeChangedListener listener;
    private int width;
    private int height;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    void frame(int width, int height) {
        if ((width != this.width || height != this.height) && listener != null) {
            this.width = width;
            this.height = height;
            listener.onVideoSizeChanged(this, width, height);
        }
    }
}
