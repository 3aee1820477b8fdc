package net.dramenix.xiaoxiao;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The debug screen, opened by five quick taps on the login logo.
 */
public class DebugActivity extends AppCompatActivity {
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }
}
