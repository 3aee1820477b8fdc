/*
 * Entry screen for adding a camera: the audio, ap and hand buttons each start a different
 * add-camera activity, and the action-bar home item closes this screen.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

public class AddCameraActivity extends AppCompatActivity {

    ImageButton audio;
    ImageButton ap;
    ImageButton hand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);

        audio = findViewById(R.id.audio);
        ap = findViewById(R.id.ap);
        hand = findViewById(R.id.hand);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar==null){
            return;
        }

        ActivityUtils.customActionBarTitle(this, actionBar, "添加摄像头");

        audio.setOnClickListener(v -> byAudio());
        ap.setOnClickListener(v -> byAp());
        hand.setOnClickListener(v -> byHand());

    }

    /**
     * This screen is not finished, so it stays on the back stack and Back from the chosen flow
     * returns here.
     */
    private void byAudio() {
        Intent intent = new Intent(this, AddCameraFirstActivity.class);
        startActivity(intent);
    }

    private void byAp() {
        Intent intent = new Intent(this, AddCameraByApStep0Activity.class);
        startActivity(intent);
    }

    private void byHand() {
        Intent intent = new Intent(this, AddCameraByHandActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the action-bar up item; finishing returns to whatever started this screen, and
        // other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
