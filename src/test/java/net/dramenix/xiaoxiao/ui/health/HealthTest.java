package net.dramenix.xiaoxiao.ui.health;

import android.view.View;
import android.widget.TextView;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;

import org.robolectric.Robolectric;

import java.util.UUID;

/** Logs in a new user of its own, so the tests' wristbands don't meet. */
public abstract class HealthTest extends AppTest {
    protected String phone;

    protected void login() {
        phone = "139" + String.format("%08d", Math.floorMod(UUID.randomUUID().hashCode(), 100_000_000));
        logIn(phone);
    }

    /** A new wristband of the logged-in user, with a fresh IMEI. */
    protected String addWristband(String name) {
        String imei = "86" + String.format("%013d", Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 10_000_000_000_000L));
        server.wristbands.add(phone, imei, name);
        return imei;
    }

    /** MainActivity on the health tab, once the wristband list has come. */
    protected MainActivity openHealthTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.tab_health);
        waitFor(() -> activity.findViewById(R.id.text_no_wristband).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.heart_rate_blood_pressure).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected static TextView card(MainActivity activity, int card, int id) {
        return activity.findViewById(card).findViewById(id);
    }
}
