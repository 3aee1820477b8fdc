/*
 * Stand-in for the camera vendor's P2P SDK (glnk.*), which can't be had here: the view the video
 * is shown in.
 */
package glnk.media;

import android.content.Context;
import android.view.View;

public class AView extends View {
    public AView(Context context) {
        super(context);
    }
}
