package net.dramenix.xiaoxiao.ui.service;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;


/** Helpers for the service tab's tests. */
public abstract class ServiceTest extends AppTest {

    /** MainActivity on the service tab, with this token stored. */
    protected static MainActivity openServiceTab(String token) {
        Local.setAccessToken(token, RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.tab_service);
        return activity;
    }

    protected static TextView tileText(Activity activity, int id) {
        return activity.findViewById(id).findViewById(R.id.service_item_text);
    }

    protected static TextView areaText(Activity activity) {
        return activity.findViewById(R.id.text_position_display);
    }

    /** Picasso hands finished images over after a delay on the clock, which Robolectric moves only when told. */
    protected static void waitForImage(ImageView view) {
        waitFor(() -> {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100);
            return view.getDrawable() != null;
        });
    }
}
