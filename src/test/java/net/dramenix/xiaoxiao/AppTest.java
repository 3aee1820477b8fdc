package net.dramenix.xiaoxiao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    /** What ended a thread of the app's, such as the one OkHttp hands a reply to; it crashes the app. */
    private static volatile Throwable crash;

    @Before
    public void pointAtStubServer() throws IOException {
        if (server == null) {
            server = new StubServer(0).start();
        }
        Server.setUrl(server.url(), RuntimeEnvironment.getApplication());
        // Android creates Picasso's provider (its context) when the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    @After
    public void noThreadCrashed() {
        if (crash != null) {
            throw new AssertionError("the app crashed on " + crash, crash);
        }
    }

    /** Runs the main looper until the condition holds, while replies come in on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the app starts, once it does. */
    protected static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Stores a new token of this user, as logging in does. */
    protected static void logIn(String phone) {
        Local.setAccessToken(server.newToken(phone), RuntimeEnvironment.getApplication());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The page last given to loadData, read as WebView reads it: base64, or else URL-encoded up to a '#'. */
    protected static String loadedPage(WebView web) {
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(load.data.split("#", -1)[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
