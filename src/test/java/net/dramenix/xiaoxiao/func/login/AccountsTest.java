/*
 * Drives the account screens under Robolectric against AppTest's test server. It covers the
 * first-run privacy dialog, the sign-up and forgotten-password flows, the service agreement page
 * and the hidden debug screen that changes the server URL. It also checks that a wrong captcha, an
 * unticked agreement, bad passwords and server replies without the usual fields are refused. The
 * helpers chain: verifyPhone completes a step-one screen and returns the Intent for step two,
 * setPassword completes step two, and logsIn clears the stored token before each attempt so its
 * result reflects only that attempt.
 */
package net.dramenix.xiaoxiao.func.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import android.app.AlertDialog;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.DebugActivity;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.privacy.PrivacyFirstShow;
import net.dramenix.xiaoxiao.ui.common.ServiceAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Marks the privacy notice as accepted in the application's stored state, so a login screen
     * opened afterwards shows no privacy dialog, as the first test confirms.
     */
    private void agreePrivacy() {
        PrivacyFirstShow.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Returns whether a fresh login screen obtains a valid token for these credentials. The token
     * and the toast record are cleared first, so the wait ends only on this attempt's outcome: a
     * new token, or any toast such as the wrong-password message. Without the reset, an earlier
     * toast would end the wait at once.
     */
    private boolean logsIn(String phone, String password) {
        Local.clearToken(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.editTextPhone, phone);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
        waitFor(() -> Local.hasValidAccessToken() || ShadowToast.getTextOfLatestToast() != null);
        return Local.hasValidAccessToken();
    }

    /** Step 1 of sign up or reset: sends the captcha, types it back, and returns the next screen. */
    private Intent verifyPhone(Activity step1, String phone) {
        type(step1, R.id.editTextPhone, phone);
        click(step1, R.id.button_send_captcha);
        // The send button's label changes to the sent text once the captcha request has gone
        // through, so waiting on it makes sure the server has issued a captcha before it is read
        // back from server.accounts.
        waitFor(() -> "已发送".contentEquals(((Button) step1.findViewById(R.id.button_send_captcha)).getText()));
        type(step1, R.id.editCaptcha, server.accounts.captcha(phone));
        click(step1, R.id.buttonNext);
        // On success step one starts the next screen, and that Intent is returned for the caller
        // to build the step-two activity from.
        return waitForStarted(step1);
    }

    /**
     * Types the same password into both fields and waits until step two finishes itself, which the
     * tests take as the server having accepted the new password.
     */
    private void setPassword(Activity step2, String password) {
        type(step2, R.id.editTextPassword, password);
        type(step2, R.id.editTextPassword2, password);
        click(step2, R.id.buttonNext);
        waitFor(step2::isFinishing);
    }

    @Test
    public void privacyAgreeIsStoredAndOpenDoesNotConsent() {
        // With no stored consent, the login screen opens the privacy dialog on setup.
        LoginActivity login = open(LoginActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Here the positive button opens the service agreement and leaves consent unset; only the
        // negative button, pressed further down, records consent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(ServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertFalse(PrivacyFirstShow.isPrivacyAgreed(login));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(PrivacyFirstShow.isPrivacyAgreed(login));
        // The dialog record is cleared so the second login screen can be checked for opening no
        // dialog now that consent is stored.
        ShadowDialog.reset();
        open(LoginActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signsUpThenLogsIn() {
        agreePrivacy();
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.textViewSignUp);
        SignUpStep1Activity step1 = open(SignUpStep1Activity.class, shadowOf(login).getNextStartedActivity());

        // Opening the agreement from step one asks for the agree button. Pressing it and feeding
        // its result back to step one ticks the agreement box, which step one requires before it
        // goes on.
        click(step1, R.id.textViewAgreement);
        Intent agreement = shadowOf(step1).getNextStartedActivity();
        assertTrue(agreement.getBooleanExtra("SHOW_AGREE_BUTTON", false));
        ServiceAgreementActivity agreementScreen = open(ServiceAgreementActivity.class, agreement);
        click(agreementScreen, R.id.btn_agree);
        // The two activities were built separately, so the result code set by the agreement screen
        // is handed to step one through its shadow.
        shadowOf(step1).receiveResult(agreement, shadowOf(agreementScreen).getResultCode(), null);
        assertTrue(((CheckBox) step1.findViewById(R.id.checkBoxAgree)).isChecked());

        // Phone verification yields the Intent for step two, which sets the password; the success
        // toast and a later login with the new password show that the account now exists.
        setPassword(open(SignUpStep2Activity.class, verifyPhone(step1, "13900000002")), "new_pass1");
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("13900000002", "new_pass1"));
    }

    @Test
    public void resetsForgottenPassword() {
        agreePrivacy();
        String phone = "13800000002";
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.textViewForgetPassword);
        Activity step1 = open(ForgetPasswordStep1Activity.class, shadowOf(login).getNextStartedActivity());

        setPassword(open(ForgetPasswordStep2Activity.class, verifyPhone(step1, phone)), "new_pass2");
        // After the reset this phone's login with abc12345 is refused, while the newly set
        // password works.
        assertFalse(logsIn(phone, "abc12345"));
        assertTrue(logsIn(phone, "new_pass2"));
    }

    @Test
    public void serviceAgreementShowsPageBeforeLogin() {
        ServiceAgreementActivity activity = open(ServiceAgreementActivity.class, null);
        WebView webView = activity.findViewById(R.id.web_view);
        // The page loads asynchronously, so the test waits until the WebView has received data
        // before reading it.
        waitFor(() -> shadowOf(webView).getLastLoadData() != null);
        assertTrue(loadedPage(webView).contains("服务协议"));
        // Opened with no extras, the agreement page hides its agree button, unlike the sign-up
        // path, which passes SHOW_AGREE_BUTTON.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.btn_agree).getVisibility());
    }

    @Test
    public void debugScreenChangesServerAcrossRestarts() {
        agreePrivacy();
        LoginActivity login = open(LoginActivity.class, null);
        // Five taps on the logo open the debug screen.
        for (int i = 0; i < 5; i++) {
            click(login, R.id.imageViewXiaoXiaoLogo);
        }
        Intent debug = shadowOf(login).getNextStartedActivity();
        DebugActivity screen = open(DebugActivity.class, debug);
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.textViewServer)).getText().toString()
                .endsWith(server.url()));

        type(screen, R.id.editTextServerUrl, "http://127.0.0.1:9/");
        click(screen, R.id.buttonSaveServer);
        // The saved URL is stored without its trailing slash; running Server.init again still
        // returns it, so the value was persisted and not only held in memory.
        assertEquals("http://127.0.0.1:9", Server.getUrl());
        Server.init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:9", Server.getUrl());
    }

    @Test
    public void wrongCaptchaIsRefused() {
        SignUpStep1Activity step1 = open(SignUpStep1Activity.class, null);
        ((CheckBox) step1.findViewById(R.id.checkBoxAgree)).setChecked(true);
        type(step1, R.id.editTextPhone, "13900000004");
        click(step1, R.id.button_send_captcha);
        // Waits until the server has issued a captcha for the number, then types a six-digit code
        // that is certain to differ from it.
        waitFor(() -> server.accounts.captcha("13900000004") != null);
        String wrong = server.accounts.captcha("13900000004").equals("000000") ? "111111" : "000000";
        type(step1, R.id.editCaptcha, wrong);
        click(step1, R.id.buttonNext);
        waitForToast("验证码错误");
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void errorPageOrReplyWithoutCodeOrMessageIsShown() {
        SignUpStep1Activity step1 = open(SignUpStep1Activity.class, null);
        ((CheckBox) step1.findViewById(R.id.checkBoxAgree)).setChecked(true);
        type(step1, R.id.editTextPhone, "13900000006");
        // answerNext sets the server's reply to the next request on that path. Three replies are
        // used in turn: a code with no message, an HTML error page, and a message with no code.
        // Each must end in a toast without the screen moving on.
        server.answerNext("/user/sendRegisterationCaptcha", "{\"code\":\"503\"}");
        click(step1, R.id.button_send_captcha);
        waitForToast("服务器错误");
        // Clears the toast record so the second wait sees a new toast rather than the first one.
        ShadowToast.reset();
        type(step1, R.id.editCaptcha, "123456");
        server.answerNext("/user/checkCaptcha", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        click(step1, R.id.buttonNext);
        waitForToast("服务器错误");
        assertNull(shadowOf(step1).getNextStartedActivity());

        // Step two takes the phone number from the PHONE extra.
        Activity step2 = open(ForgetPasswordStep2Activity.class, new Intent().putExtra("PHONE", "13800000001"));
        server.answerNext("/user/updatePassword", "{\"message\":\"系统维护中\"}");
        type(step2, R.id.editTextPassword, "abc_123");
        type(step2, R.id.editTextPassword2, "abc_123");
        click(step2, R.id.buttonNext);
        waitForToast("系统维护中");
        // A reply that carries only a message shows that message and leaves step two open.
        assertFalse(step2.isFinishing());
    }

    @Test
    public void uncheckedAgreementStopsStepOne() {
        SignUpStep1Activity step1 = open(SignUpStep1Activity.class, null);
        type(step1, R.id.editTextPhone, "13900000005");
        type(step1, R.id.editCaptcha, "123456");
        click(step1, R.id.buttonNext);
        // The toast is read straight after the click, so the unticked agreement is refused during
        // the click itself, with no wait for a reply.
        assertEquals("请先阅读并同意《服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPasswordsAreRefusedBeforeAnyRequest() {
        Intent intent = new Intent().putExtra("PHONE", "13800000001");
        // Both password screens apply the same checks: first mismatched entries, then a hyphen
        // outside the allowed characters. Each is refused with a toast and the screen stays open.
        for (Class<? extends Activity> type : java.util.List.of(SignUpStep2Activity.class, ForgetPasswordStep2Activity.class)) {
            Activity step2 = open(type, intent);
            type(step2, R.id.editTextPassword, "abc_123");
            type(step2, R.id.editTextPassword2, "abc_124");
            click(step2, R.id.buttonNext);
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            type(step2, R.id.editTextPassword, "abc-123");
            type(step2, R.id.editTextPassword2, "abc-123");
            click(step2, R.id.buttonNext);
            assertEquals("密码只能包含26个英文字母（大小写），数字和下划线。", ShadowToast.getTextOfLatestToast());
            assertFalse(step2.isFinishing());
        }
        // The account still logs in with its old password, so neither refused attempt changed it
        // on the server.
        assertTrue(logsIn("13800000001", "abc12345"));
    }
}
