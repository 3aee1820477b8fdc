/*
 * Checks the login screen against the test server. A good login stores a token, opens MainActivity
 * and finishes. A wrong password, or a reply with neither code nor message, shows a toast and
 * stores nothing. An empty phone is refused locally, and a stored token skips straight to
 * MainActivity. The @Before step stores privacy consent so no dialog covers the form; login builds
 * a fresh screen, fills both fields and taps the button without waiting, leaving each test to wait
 * for its own outcome.
 */
package net.dramenix.xiaoxiao.func.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.func.privacy.PrivacyFirstShow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Before
    public void agreePrivacy() {
        PrivacyFirstShow.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editTextPhone, phone);
        type(activity, R.id.editTextPassword, password);
        click(activity, R.id.buttonLogin);
        return activity;
    }

    @Test
    public void logsInAndOpensMainScreen() {
        LoginActivity activity = login("13800000001", "abc12345");
        Intent next = waitForStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Local.hasValidAccessToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = login("13800000001", "wrong-password");
        waitForToast("密码错误");
        assertFalse(Local.hasValidAccessToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replyWithoutCodeOrMessageShowsServerError() {
        // This reply has status and error fields but neither code nor message, so the screen must
        // fall back to the generic server-error toast.
        server.answerNext("/user/login", "{\"status\":503,\"error\":\"Service Unavailable\"}");
        LoginActivity activity = login("13800000001", "abc12345");
        waitForToast("服务器错误");
        assertFalse(Local.hasValidAccessToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyPhoneSendsNothing() {
        LoginActivity activity = login("", "abc12345");
        // The toast is read straight after the click, so the empty phone is refused without
        // waiting on any reply.
        assertEquals("请先输入手机号码~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedTokenGoesStraightToMainScreen() {
        // A token already in storage makes the login screen start MainActivity and finish during
        // setup, with no form input.
        Local.setAccessToken("a-stored-token", RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
