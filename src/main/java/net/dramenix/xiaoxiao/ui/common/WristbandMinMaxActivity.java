/*
 * Edits one alarm range (heart rate, systolic or diastolic pressure) on a `Wristband` passed in as
 * JSON. The type extra picks which min/max pair is labelled and written. Submit checks both
 * fields, stores them on the wristband object and builds a `WristbandMaxMinRequest`.
 * `handleUpdateSuccess` returns `RESULT_CHANGED` and closes the screen, `handleUpdateError` only
 * logs, and Up returns `RESULT_CANCEL`.
 */
package net.dramenix.xiaoxiao.ui.common;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.WristbandMaxMinRequest;
import net.dramenix.xiaoxiao.ui.health.Wristband;

import org.apache.commons.lang3.StringUtils;

public class WristbandMinMaxActivity extends AppCompatActivity {

    public static final String PARAM_WRISTBAND = "wristband";
    public static final String PARAM_TYPE = "type";
    public static final int TYPE_HEARTBEAT = 1;
    public static final int TYPE_SBP = 2;
    public static final int TYPE_DBP = 3;
    /**
     * These values are distinct from the platform codes: `RESULT_CANCELED` is 0 and `RESULT_OK` is
     * -1. Pressing system Back without a result set yields 0, not `RESULT_CANCEL`.
     */
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_CHANGED = 2;

    Wristband wristband;
    Button btnSubmit;
    TextView editMin, editMax;
    TextView textMin, textMax;
    /**
     * It is set after the click listener is attached, which works because the listener reads it
     * only at tap time.
     */
    int inputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_min_max);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }
        // A missing or empty extra closes the screen at once.
        String wristbandString = getIntent().getStringExtra(PARAM_WRISTBAND);
        if (StringUtils.isEmpty(wristbandString)) {
            finish();
            return;
        }

        wristband = MyGson.gson().fromJson(wristbandString, Wristband.class);
        textMin = findViewById(R.id.text_min);
        textMax = findViewById(R.id.text_max);
        editMin = findViewById(R.id.edit_min);
        editMax = findViewById(R.id.edit_max);
        btnSubmit = findViewById(R.id.btn_max_min_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input passes this check. It then trims to "" and fails in
                // `parseInt`, so it shows the same toast.
                if (StringUtils.isEmpty(editMin.getText()) || StringUtils.isEmpty(editMax.getText())) {
                    Toast.makeText(WristbandMinMaxActivity.this, "请输入正确的最大值或最小值", Toast.LENGTH_LONG).show();
                    return;
                }
                int min, max;
                try {
                    // Negative numbers parse, and values outside the int range throw
                    // `NumberFormatException`.
                    min = Integer.parseInt(editMin.getText().toString().trim());
                    max = Integer.parseInt(editMax.getText().toString().trim());
                } catch (NumberFormatException exp) {
                    Toast.makeText(WristbandMinMaxActivity.this, "请输入正确的最大值或最小值", Toast.LENGTH_LONG).show();
                    return;
                }
                // The range must be strictly increasing. For example, min 60 with max 60 is
                // rejected, while 60 with 100 passes.
                if (max <= min) {
                    Toast.makeText(WristbandMinMaxActivity.this, "最大值必须大于最小值，请检查～", Toast.LENGTH_LONG).show();
                    return;
                }

                // The fields are written into the wristband in place before sending. After a
                // failed update, the object keeps the new values and a retry sends them again.
                try {
                    switch (inputType) {
                        case TYPE_HEARTBEAT:
                            wristband.heartRateMin = min;
                            wristband.heartRateMax = max;
                            break;
                        case TYPE_SBP:
                            wristband.systolicPressureMin = min;
                            wristband.systolicPressureMax = max;
                            break;
                        case TYPE_DBP:
                            wristband.diastolicPressureMin = min;
                            wristband.diastolicPressureMax = max;
                            break;
                        // An unknown type sends nothing.
                        default: {
                            return;
                        }
                    }

                    new WristbandMaxMinRequest(WristbandMinMaxActivity.this, wristband);
                } catch (Exception exp) {
                    // Any exception from the switch or from building the request closes the screen
                    // without setting a result, so the caller gets `RESULT_CANCELED`.
                    Log.e("ERROR", exp.toString());
                    finish();
                }
            }
        });

        // The default of 0 matches no type, so a missing extra reaches the `finish()` in the
        // default branch below.
        inputType = getIntent().getIntExtra(PARAM_TYPE, 0);

        switch (inputType) {
            case TYPE_HEARTBEAT: {
                setTitleChecked("心率报警值设置");
                textMin.setText("心率最小值(次/分钟)");
                textMax.setText("心率最大值(次/分钟)");
                break;
            }
            case TYPE_SBP: {
                setTitleChecked("收缩压报警值设置");
                textMin.setText("收缩压最小值(mmHg)");
                textMax.setText("收缩压最大值(mmHg)");
                break;
            }
            case TYPE_DBP: {
                setTitleChecked("舒张压报警值设置");
                textMin.setText("舒张压最小值(mmHg)");
                textMax.setText("舒张压最大值(mmHg)");
                break;
            }
            // `finish()` does not stop `onCreate`; it simply ends here since no code follows.
            default: finish();
        }
    }

    /**
     * The null check covers themes that provide no action bar.
     */
    private void setTitleChecked(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void handleUpdateSuccess(Object response) {
        // The response object is not read; only the result code tells the caller that the values
        // changed.
        setResult(RESULT_CHANGED);
        finish();
    }

    public void handleUpdateError() {
        Log.e("ERROR", "update error !!!");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCEL);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
