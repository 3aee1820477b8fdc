package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyInfoEditActivityTest extends AppTest {
    private static final String PHONE = "13800000001";
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        Local.setAccessToken(server.newToken(PHONE), app);
    }

    /** The screen with the extras MyFragment gives it. */
    private MyInfoEditActivity open() {
        Intent intent = new Intent(app, MyInfoEditActivity.class)
                .putExtra("nickname", "张三").putExtra("bindPhone", PHONE).putExtra("gender", "男");
        return Robolectric.buildActivity(MyInfoEditActivity.class, intent).setup().get();
    }

    @Test
    public void avatarIsPickedCroppedSquareUploadedAndServedBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyInfoEditActivity activity = open();
        click(activity, R.id.edit_my_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();

        // What uCrop hands back: the cropped picture at the output the app asked for.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), PNG);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        waitFor(() -> activity.avatarPathUploaded.startsWith("/upload/avatar/"));
        try (InputStream in = new URL(Server.image(activity.avatarPathUploaded)).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    @Test
    public void nicknameOverTenCharactersIsRefused() {
        MyInfoEditActivity activity = open();
        click(activity, R.id.edit_nickname);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_nickname_input)).setText("一二三四五六七八九十一");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("您输入的昵称不能超过10个字符");
        assertEquals("张三", ((TextView) activity.findViewById(R.id.text_nickname)).getText().toString());
    }
}
