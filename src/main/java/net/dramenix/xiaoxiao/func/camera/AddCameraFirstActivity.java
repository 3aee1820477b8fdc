/*
 * Shows the first screen of a camera-adding flow. Its button opens AddCameraSecondActivity, and
 * the action bar's home button closes this screen.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

public class AddCameraFirstActivity extends AppCompatActivity {

    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_first);

        btnNext = findViewById(R.id.btnNextInFirstActivity);
        // Each tap starts a new AddCameraSecondActivity while this screen stays on the back stack
        // underneath it.
        btnNext.setOnClickListener(view -> {
            startActivity(new Intent(this, AddCameraSecondActivity.class));
        });

        ActionBar actionBar = getSupportActionBar();
        // Returning early here skips only the custom title, because the button is already wired.
        if (actionBar == null) {
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "声波模式添加摄像头");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
