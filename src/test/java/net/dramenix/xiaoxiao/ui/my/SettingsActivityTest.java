/*
 * Covers the settings screen, with a fresh token stored before each test. It checks that each of
 * the four rows starts its page. A logout reply that is HTML, or JSON without a code, must leave
 * the user logged in. A normal logout must clear the token, start login with a cleared task and
 * finish settings. The last test then stores the old token again and checks that the server
 * refuses it on a suggestion submit.
 */
package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.func.login.LoginActivity;
import net.dramenix.xiaoxiao.func.privacy.PrivacyFirstShow;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from the setup step so the last test can put the logged-out token back.
     */
    private String token;

    @Before
    public void logIn() {
        // The server issues a token for this phone, and storing it through Local makes the app act
        // as logged in.
        token = server.newToken("13800000001");
        Local.setAccessToken(token, app);
    }

    @Test
    public void rowsOpenTheirPages() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Parallel arrays: tapping row i must start page i.
        int[] rows = {R.id.setting_help_center, R.id.setting_suggestion, R.id.setting_about_us, R.id.setting_contact_us};
        Class<?>[] pages = {SettingsHelpCenterActivity.class, SettingsSuggestionActivity.class,
                SettingsAboutUsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutReplyThatIsNoCodedJsonIsIgnored() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Two replies the app must not take as a logout: an HTML error page, and JSON with a
        // status but no code field.
        for (String reply : new String[]{"<html><body><h1>502 Bad Gateway</h1></body></html>", "{\"status\":502}"}) {
            // Only the next logout reply is replaced, so each round of the loop gets its own bad
            // reply and the final tap gets the normal one.
            server.answerNext("/user/logout", reply);
            click(activity, R.id.setting_log_out);
            // Waits until OkHttp's dispatcher has no running calls, so each reply has been handled
            // before the next round or the assertions.
            waitFor(() -> MyOkHttpClient.get().dispatcher().runningCallsCount() == 0);
        }
        assertFalse(activity.isFinishing());
        assertTrue(Local.hasValidAccessToken());
        // With no replacement left, this tap gets the normal reply and leads to the login screen.
        click(activity, R.id.setting_log_out);
        assertEquals(LoginActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToLoginWhichStaysAndTheOldTokenFails() {
        // With privacy marked agreed, the login screen built below starts nothing else and stays
        // open.
        PrivacyFirstShow.setPrivacyAgreed(app, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, R.id.setting_log_out);
        Intent next = waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so pressing back from login cannot
        // return to settings.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(Local.hasValidAccessToken());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // the server no longer takes the old token
        Local.setAccessToken(token, app);
        // The suggestion request carries the old token again, and the not-logged-in toast shows
        // that the server now refuses it.
        SettingsSuggestionActivity suggestion = Robolectric.buildActivity(SettingsSuggestionActivity.class).setup().get();
        type(suggestion, R.id.text_suggestion, "退出后还能提交吗");
        click(suggestion, R.id.btn_suggestion_submit);
        waitForToast("请先登录");
        assertFalse(suggestion.isFinishing());
    }
}
