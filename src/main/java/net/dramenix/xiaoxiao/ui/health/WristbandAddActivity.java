/*
 * Screen for registering a new wristband. The user enters a device code and a name, and tapping
 * submit checks both before handing them to WristbandAddRequest. The request reports success by
 * posting WristbandResponseOkEvent on EventBus. This activity is registered only between onStart
 * and onStop, and on that event it posts WristbandRefreshEvent so other listeners can reload, then
 * closes. If it is stopped when the success event is posted, the event is not delivered and the
 * screen stays open.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WristbandAddActivity extends AppCompatActivity {
    private static final String title = "添加设备";
    private EditText editWristbandName;
    private EditText editWristbandImei;
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_add);
        // getSupportActionBar returns null when the theme has no action bar, so all setup here is
        // skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            // The up button shows a clear (X) icon; pressing it reaches onOptionsItemSelected as
            // android.R.id.home and just finishes.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }

        editWristbandName = findViewById(R.id.edit_wristband_name);
        editWristbandImei = findViewById(R.id.edit_wristband_imei);
        buttonSubmit = findViewById(R.id.btn_wristband_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imei = editWristbandImei.getText().toString();
                String name = editWristbandName.getText().toString();
                // The code is checked before the name, so with both empty only the code message
                // appears. StringUtils.isEmpty rejects only null or "", so whitespace-only input
                // passes.
                if (StringUtils.isEmpty(imei)) {
                    Toast.makeText(WristbandAddActivity.this, "设备码不能为空～", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isEmpty(name)) {
                    Toast.makeText(WristbandAddActivity.this, "设备名称不能为空～", Toast.LENGTH_LONG).show();
                } else {
                    // The object is not kept: it sends itself from its constructor, and the result
                    // comes back only as an event.
                    new WristbandAddRequest(WristbandAddActivity.this, imei, name);
                }
            }
        });
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread, so finish() runs on the UI thread and
     * never inside the poster's own call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWristbandResponseOkEvent(WristbandResponseOkEvent wristbandResponseOkEvent) {
        EventBus.getDefault().post(new WristbandRefreshEvent());
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach this activity only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
