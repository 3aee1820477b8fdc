/*
 * Exercises the my tab and the profile editor. openMyTab logs in, opens MainActivity, switches to
 * the tab and waits until the fragment holds its user, so tests can read the profile text and
 * order badges. The edit test steps through the nickname, gender and birthday dialogs. It uploads
 * an avatar by feeding Robolectric results for the picker and uCrop, then checks that every edit
 * reaches the fragment. A last test opens the editor directly to check that a nickname over ten
 * characters is refused.
 */
package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The my tab: the profile, and editing it from there. */
public class MyTabTest extends AppTest {
    /**
     * Decoded once with flags 0 (Base64.DEFAULT). These bytes are written as both the picked file
     * and the crop output, and the uploaded file must match them byte for byte.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only after my.user is set, so callers can read the profile views and the user object
     * straight away.
     */
    private MyFragment openMyTab(String phone) {
        logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_my);
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        waitFor(() -> my.user != null);
        return my;
    }

    /**
     * Clicks the positive button, then idles the main looper so that work posted by the click runs
     * before the test reads any result.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsNamePhoneAndOrderCounts() {
        MyFragment my = openMyTab("13800000001");
        assertEquals("张三", my.myName.getText().toString());
        assertEquals("13800000001", my.myPhone.getText().toString());
        // Badges are read in the order pending, to start, processing, to evaluate, all; for this
        // user the expected array gives 2, 1, 0 and 3, with 7 in all.
        int[] counts = {my.badgePending.redNumber, my.badgeToStart.redNumber, my.badgeProcessing.redNumber,
                my.badgeToEvaluate.redNumber, my.badgeAll.redNumber};
        assertArrayEquals(new int[]{2, 1, 0, 3, 7}, counts);
    }

    @Test
    public void editedInfoAndUploadedAvatarShowOnTheProfile() throws Exception {
        // a user of its own, so the edits stay out of the other tests
        MyFragment my = openMyTab("13800000008");
        // The editor is built from the intent this tap started, so whatever the fragment passes in
        // is what the assertions below read.
        my.myInfoEdit.performClick();
        Intent intent = shadowOf(my.getActivity()).getNextStartedActivity();
        MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class, intent).setup().get();
        assertEquals("李四", text(edit, R.id.text_nickname));
        assertEquals("女", text(edit, R.id.text_gender));
        assertEquals("1950-05-04", text(edit, R.id.text_birthday));

        click(edit, R.id.edit_nickname);
        AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) nickname.findViewById(R.id.text_nickname_input)).setText("小李");
        confirm(nickname);
        click(edit, R.id.edit_gender);
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list item 0; the gender asserted at the end shows which value that item sets.
        gender.getListView().performItemClick(null, 0, 0);
        confirm(gender);
        click(edit, R.id.edit_my_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 here is stored as month 02 in the birthday
        // asserted at the end.
        birthday.updateDate(1951, 1, 3);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Repeats the steps of confirm by hand, because confirm takes the androidx AlertDialog
        // while DatePickerDialog is a framework dialog.
        shadowOf(Looper.getMainLooper()).idle();

        String avatar = uploadAvatar(edit);
        click(edit, R.id.btn_my_info_completed);
        // The editor finishing and the fragment showing the new nickname are awaited together,
        // because the fragment updates only after the save returns.
        waitFor(() -> edit.isFinishing() && "小李".equals(my.myName.getText().toString()));
        assertEquals(avatar, my.user.avatar);
        assertEquals("男", my.user.gender);
        assertEquals("1951-02-03", my.user.birthday);
    }

    /** Picks a picture, crops it square with uCrop, and waits for its upload: the server's path. */
    private String uploadAvatar(MyInfoEditActivity edit) throws Exception {
        // Granting read access up front keeps the avatar tap from stopping at a permission
        // request, so the next intent started for a result is the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.edit_my_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        // Returning the picked file's Uri as the chooser result makes the editor start the crop
        // step next.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Both aspect-ratio extras must be 1, which forces a square crop; the 0 default would fail
        // the check if an extra were missing.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // Only sets up the crop screen from the app's own intent; the crop result is produced by
        // hand below.
        Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        // What uCrop hands back: the cropped picture at the output the app asked for.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes the picture at the exact output path the app asked uCrop to fill.
        Files.write(new File(output.getPath()).toPath(), PNG);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // The uploaded path is set once the upload returns, and its prefix shows it is a server
        // path.
        waitFor(() -> edit.avatarPathUploaded.startsWith("/upload/avatar/"));
        // Server.image turns the relative path into a URL; reading it back proves the server
        // stored exactly the cropped bytes.
        try (InputStream in = new URL(Server.image(edit.avatarPathUploaded)).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        return edit.avatarPathUploaded;
    }

    @Test
    public void nicknameOverTenCharactersIsRefused() {
        // Opens the editor directly with a nickname extra, which becomes the nickname shown at
        // start.
        Intent intent = new Intent(app, MyInfoEditActivity.class).putExtra("nickname", "张三");
        MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class, intent).setup().get();
        click(edit, R.id.edit_nickname);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_nickname_input)).setText("一二三四五六七八九十一");
        confirm(dialog);
        waitForToast("您输入的昵称不能超过10个字符");
        // The refused input leaves the old nickname on screen.
        assertEquals("张三", text(edit, R.id.text_nickname));
    }
}
