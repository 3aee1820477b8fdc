/*
 * Checks the pages settings opens, with the shared user logged in before each test. The help
 * center lists ten titles and shows an entry's content in a web view inside a dialog. About us
 * shows its title and page, and a body holding percent and hash signs reaches the web view
 * unchanged. The suggestion form stores text on the server, refuses blank input and text over 200
 * characters, and accepts exactly 200.
 */
package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pages settings opens: help center, about us, suggestion. */
public class SettingsPagesTest extends AppTest {
    private static final String PHONE = "13800000001";

    @Before
    public void logIn() {
        logIn(PHONE);
    }

    @Test
    public void helpCenterListsTheFirstTenTitlesAndOpensOne() {
        SettingsHelpCenterActivity activity = Robolectric.buildActivity(SettingsHelpCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.help_center_recycler_view);
        // Waits for both the adapter's items and laid-out rows, since items can be counted before
        // the RecyclerView has laid out any child.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // The no-content text stays hidden once items exist.
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_text).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("01 如何登录", ((TextView) first.findViewById(R.id.item_text)).getText().toString());

        first.performClick();
        // The entry opens in a dialog, so its web view is looked up in the latest dialog and not
        // in the activity.
        WebView content = ShadowDialog.getLatestDialog().findViewById(R.id.help_center_content_web_view);
        assertTrue(loadedPage(content).contains("输入注册的手机号码和密码"));
    }

    @Test
    public void aboutUsShowsTitleAndContent() {
        SettingsAboutUsActivity activity = Robolectric.buildActivity(SettingsAboutUsActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.text_settings_about_us_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("关于我们", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_text).getVisibility());
        WebView web = activity.findViewById(R.id.about_us_web_view);
        assertTrue(loadedPage(web).contains("居家看护"));
    }

    @Test
    public void aboutUsContentWithPercentAndHashIsShownWhole() {
        // Holds both '#' and '%', which data URLs treat specially, so the equality check below
        // shows the body reaching the web view whole.
        String content = "<p style='color:#333'>好评率 100%</p>";
        // Replaces only the next reply for this path, so the activity's first load gets this body.
        server.answerNext("/page/findByLabel", "{\"code\":\"200\",\"data\":[{\"title\":\"关于我们\",\"content\":\"" + content + "\"}]}");
        SettingsAboutUsActivity activity = Robolectric.buildActivity(SettingsAboutUsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.about_us_web_view);
        // Waits until the web view has been given any data before comparing.
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        assertEquals(content, loadedPage(web));
    }

    @Test
    public void suggestionIsKeptThenThanksAndCloses() {
        SettingsSuggestionActivity activity = Robolectric.buildActivity(SettingsSuggestionActivity.class).setup().get();
        type(activity, R.id.text_suggestion, "希望增加夜间模式");
        click(activity, R.id.btn_suggestion_submit);
        waitForToast("提交成功～");
        assertTrue(activity.isFinishing());
        // advice lists the suggestions the server stored for this user.
        assertTrue(server.profiles.advice(PHONE).contains("希望增加夜间模式"));
    }

    @Test
    public void blankOrOverLongSuggestionIsNotSent() {
        SettingsSuggestionActivity activity = Robolectric.buildActivity(SettingsSuggestionActivity.class).setup().get();
        // Count taken before the refused attempts, so the final check proves that only the valid
        // suggestion was stored.
        int kept = server.profiles.advice(PHONE).size();
        type(activity, R.id.text_suggestion, "   ");
        click(activity, R.id.btn_suggestion_submit);
        // Blank input is refused straight away with a toast, so no wait is needed.
        assertEquals("输入为空～", ShadowToast.getTextOfLatestToast());

        // 201 characters is one over the limit; the 200 below is the boundary and is accepted.
        type(activity, R.id.text_suggestion, "长".repeat(201));
        click(activity, R.id.btn_suggestion_submit);
        assertEquals("您输入的字太多啦！～", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.text_suggestion, "长".repeat(200));
        click(activity, R.id.btn_suggestion_submit);
        waitForToast("提交成功～");
        assertEquals(kept + 1, server.profiles.advice(PHONE).size());
    }
}
