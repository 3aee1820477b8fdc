/*
 * Shows the activity_zhao layout and nothing more; callers open it through the static helper,
 * which builds an explicit intent from whichever activity they pass in.
 */
package net.dramenix.xiaoxiao.v3.zhao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;

/**
 * The screen the v3 home page's first service slot opens.
 */
public class ZhaoActivity extends AppCompatActivity {
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ZhaoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhao);
    }
}
