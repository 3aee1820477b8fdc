/*
 * Drives the camera playback screen the way the app reaches it. LoadingActivity is built with gid,
 * username and password extras, the main looper runs for 100 ms, and the intent it starts is used
 * to build GlnkPlayActivityByZYT. Video arrival is detected by counting exact "video size change"
 * messages under log tag zhu, so a count of 1 or 2 tells how many streams at that size have begun.
 * Tests cover the pan and tilt buttons, the intercom toggles, full screen, switching resolution, a
 * refused login and a gid given as host:port.
 */
package com.zenratro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import glnk.media.AView;
import glnk.stub.Cameras;

public class GlnkPlayActivityByZYTTest extends AppTest {

    @Before
    public void grantPermissions() {
        // Audio recording and storage are granted up front so the screen's permission checks
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The camera's screen as the camera list opens it, through LoadingActivity. */
    private static ActivityController<GlnkPlayActivityByZYT> watch(String gid, String password) {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent()
                .putExtra("gid", gid).putExtra("username", "admin").putExtra("password", password)).setup().get();
        // This lets whatever LoadingActivity posted to the main looper run, after which it must
        // have started the player and finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent play = shadowOf(loading).getNextStartedActivity();
        assertEquals(GlnkPlayActivityByZYT.class.getName(), play.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        return Robolectric.buildActivity(GlnkPlayActivityByZYT.class, play).setup();
    }

    /** How many times the video came at this size. */
    private static long shown(int width, int height) {
        String text = "video size change nWidth = " + width + ",nHeight = " + height;
        // Only exact matches count, so a second message at the same size tells a restarted stream
        // from the first one.
        return ShadowLog.getLogsForTag("zhu").stream().filter(log -> log.msg.equals(text)).count();
    }

    /** The back button and its word are drawn above the video view that onCreate added after them. */
    private static void assertBackOnTop(GlnkPlayActivityByZYT activity) {
        ViewGroup window = activity.findViewById(R.id.video_window0_custom);
        // The video view is taken as the window's last child, because onCreate added it last.
        View video = window.getChildAt(window.getChildCount() - 1);
        assertTrue(video instanceof AView);
        View back = activity.findViewById(R.id.back);
        View label = activity.findViewById(R.id.back_label);
        // Elevation is compared rather than child order, because the video view comes after the
        // button in the window.
        assertTrue(back.getZ() > video.getZ());
        assertTrue(label.getZ() >= back.getZ());
        assertEquals(activity.getString(R.string.camera_back), text(activity, R.id.back_label));
    }

    private static void touch(View view, int action) {
        // A single event at (0, 0) with only the action set; down and up are sent as separate
        // calls to press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void watchesLiveVideoAndControlsTheCamera() {
        ActivityController<GlnkPlayActivityByZYT> controller = watch("CAM0001", "123456");
        GlnkPlayActivityByZYT activity = controller.get();
        // Waits for the first 1280 × 720 stream before the layout is checked or any control is
        // pressed.
        waitFor(() -> shown(1280, 720) == 1);
        assertBackOnTop(activity);

        Cameras.Camera camera = Cameras.find("CAM0001");
        // The current position is read instead of assumed, so the checks hold wherever the camera
        // starts: up raises tilt by one and left lowers pan by one.
        int tilt = camera.tilt;
        int pan = camera.pan;
        click(activity, R.id.control_up);
        click(activity, R.id.control_left);
        assertEquals(tilt + 1, camera.tilt);
        assertEquals(pan - 1, camera.pan);

        click(activity, R.id.checkBox30_zyt);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox30_zyt)).isChecked());
        View mic = activity.findViewById(R.id.camera_mic);
        // Checking checkBox30_zyt alone leaves the mic disabled; it becomes usable only after
        // checkBox31_zyt's toast arrives.
        assertFalse(mic.isEnabled());
        click(activity, R.id.checkBox31_zyt);
        waitForToast("对讲打开成功");
        assertTrue(mic.isEnabled());
        View speaking = activity.findViewById(R.id.image_camera_sound_input);
        // Holding the mic shows the speaking image, and releasing it hides the image as INVISIBLE,
        // not GONE.
        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, speaking.getVisibility());
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, speaking.getVisibility());

        click(activity, R.id.text_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate by itself, so a landscape copy of the configuration is
        // handed to the controller.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // In landscape the control panel is gone, and the back button must still sit above the
        // video.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_controller).getVisibility());
        assertBackOnTop(activity);
        click(activity, R.id.back);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void resolutionToggleKeepsItsState() {
        GlnkPlayActivityByZYT activity = watch("CAM0001", "123456").get();
        TextView current = activity.findViewById(R.id.text_current_resolution);
        TextView change = activity.findViewById(R.id.text_change_resolution);
        // The screen opens at the high resolution.
        assertEquals(activity.getString(R.string.camera_resolution_high_current), current.getText().toString());
        waitFor(() -> shown(1280, 720) == 1);

        click(activity, R.id.text_change_resolution);
        assertEquals(activity.getString(R.string.camera_resolution_low_current), current.getText().toString());
        assertEquals(activity.getString(R.string.camera_resolution_to_high), change.getText().toString());
        // Advances the main looper 800 ms before waiting for the 640 × 360 stream to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> shown(640, 360) == 1);

        click(activity, R.id.text_change_resolution);
        assertEquals(activity.getString(R.string.camera_resolution_high_current), current.getText().toString());
        assertEquals(activity.getString(R.string.camera_resolution_to_low), change.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // A count of 2 means the high stream started again, not that the first one was counted
        // twice.
        waitFor(() -> shown(1280, 720) == 2);
    }

    @Test
    public void wrongPasswordFailsAuthorization() {
        // CAM0004 refuses 123456; RequestTest logs in to it with 654321.
        watch("CAM0004", "123456");
        waitFor(() -> ShadowLog.getLogsForTag("infobuffer").stream()
                .anyMatch(log -> log.msg.contains("onAuthorized\nresult: 用户名或密码错误 [2]")));
        // No stream at either size may have started after the refused login.
        assertEquals(0, shown(640, 360) + shown(1280, 720));
    }

    /** A gid of the form host:port is dialled by that address; no stand-in camera answers at one. */
    @Test
    public void cameraGivenByAddressIsDialled() {
        // Only the disconnect log is awaited here; no video is expected from the address.
        watch("127.0.0.1:6000", "123456");
        waitFor(() -> ShadowLog.getLogsForTag("infobuffer").stream()
                .anyMatch(log -> log.msg.contains("onDisconnected\nresult:设备不在线 [1]")));
    }
}
