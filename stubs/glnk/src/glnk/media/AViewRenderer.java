/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: renders into an
 * AView through a matrix the app sets up.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
    private final Matrix matrix = new Matrix();

    public AViewRenderer(Context context, AView view) {
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
