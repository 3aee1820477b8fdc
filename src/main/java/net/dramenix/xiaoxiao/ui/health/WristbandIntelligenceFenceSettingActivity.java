/*
 * Screen for intelligence fence settings; it only shows its layout and holds no logic of its own.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;

public class WristbandIntelligenceFenceSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_intelligence_fence_setting);
    }

}
