/*
 * Shows the service areas passed in as JSON in an intent extra, one button per area, so the user
 * can pick one. The `PositionAdapter` and each `PositionItemViewHolder` keep a reference to this
 * activity, so a tap reaches `returnSelectedCode`, which hands the area code to
 * `SubmitCurrentPositionRequest`. When `handlePositionCodeSubmit` is called, it posts a
 * `PositionUpdateEvent` on the default EventBus and closes the screen. The Up button closes the
 * screen with `RESULT_OK`.
 */
package net.dramenix.xiaoxiao.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.SubmitCurrentPositionRequest;
import net.dramenix.xiaoxiao.ui.service.request.CurrentPositionRequest;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class PositionSelectActivity extends AppCompatActivity {

    /**
     * The parsed area data; only its `list` feeds the adapter. It stays null when the extra is
     * blank or "null", because `onCreate` returns before parsing.
     */
    CurrentPositionRequest.CallBackPosition inputObject;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_select);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("选择服务区域");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }

        // If the extra is blank, or "null" (a caller whose areas have not loaded yet), only a toast
        // is shown. The screen stays open with no adapter set, so the list stays empty.
        String inputString = getIntent().getStringExtra("positionListString");
        if (StringUtils.isBlank(inputString) || "null".equals(inputString)) {
            Toast.makeText(this, "当前位置信息未初始化～", Toast.LENGTH_LONG).show();
            return;
        }

        // Gson throws `JsonSyntaxException` when the string is not valid JSON for
        // `CallBackPosition`.
        inputObject = MyGson.gson().fromJson(inputString, CurrentPositionRequest.CallBackPosition.class);
        recyclerView = findViewById(R.id.position_item_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this list reference rather than a copy of its own, and `getItemCount`
        // calls `size()` on it, so `list` must be non-null here.
        recyclerView.setAdapter(new PositionAdapter(this, inputObject.list));
    }

    /**
     * Only builds the request with this activity and the chosen code. Nothing here posts an event
     * or finishes the screen.
     */
    private void returnSelectedCode(int positionCode) {
        new SubmitCurrentPositionRequest(this, positionCode);
    }

    /**
     * The event carries no data, so subscribers learn only that the area changed and must read the
     * new value themselves.
     */
    public void handlePositionCodeSubmit(int code, String name) {
        //服务区域更新成功以后：发布更新事件
        PositionUpdateEvent event = new PositionUpdateEvent();
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()  == android.R.id.home) {
            // Up reports `RESULT_OK` even when no area was tapped.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each `ThePair` in the given list to one button row, by index.
     */
    static class PositionAdapter extends RecyclerView.Adapter<PositionItemViewHolder> {

        List<CurrentPositionRequest.ThePair> list;
        PositionSelectActivity activity;

        public PositionAdapter(PositionSelectActivity activity, List<CurrentPositionRequest.ThePair> list) {
            this.list = list;
            this.activity = activity;
        }

        @Override
        public PositionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // `attachToRoot` is false because `RecyclerView` adds item views to itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_position, parent, false);
            return new PositionItemViewHolder(view, activity);
        }

        @Override
        public void onBindViewHolder(PositionItemViewHolder holder, int position) {
            // Binding runs again each time a holder is reused, which replaces its code, text and
            // click listener with the new row's.
            holder.setData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * The root view of `list_item_position` must be a `Button`, because the constructor casts it
     * directly.
     */
    static class PositionItemViewHolder extends RecyclerView.ViewHolder {

        Button button;
        private PositionSelectActivity activity;
        private int positionCode;
        private String positionString;

        PositionItemViewHolder(View view, PositionSelectActivity activity) {
            super(view);
            this.activity = activity;
            this.button = (Button) view;
        }

        private void setData(CurrentPositionRequest.ThePair pair) {
            positionCode = pair.code;
            positionString = pair.name;
            button.setText(positionString);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the `positionCode` field when the button is tapped, so it uses the
                    // pair bound most recently, not the one bound when the listener was created.
                    activity.returnSelectedCode(positionCode);
                }
            });
        }
    }
}
