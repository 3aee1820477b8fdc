package net.dramenix.xiaoxiao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void pointAtStubServer() throws IOException {
        if (server == null) {
            server = new StubServer(0).start();
        }
        Server.setUrl(server.url(), RuntimeEnvironment.getApplication());
        // Android creates Picasso's provider (its context) when the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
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

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
