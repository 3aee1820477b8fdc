/*
 * Lists help articles. onCreate attaches a PageAdapter that shares this activity's list object,
 * and every onStart calls HelpCenterRequest with the argument 1, whose reply comes back through
 * handleResult. handleResult refills the shared list in place and notifies the adapter. Tapping a
 * row opens a dialog that renders that article's content in a web view.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.WebViewUtils;

import org.apache.commons.collections4.CollectionUtils;

public class SettingsHelpCenterActivity extends AppCompatActivity {

    RecyclerView helpCenterView;

    PageAdapter adapter;
    /**
     * The adapter holds this same list object, so results must be copied into it rather than
     * assigned to the field, or the adapter would keep showing the old items.
     */
    List<PageObject> list = new ArrayList<>();
    TextView noContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help_center);
        if (getSupportActionBar() != null) {
            ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "帮助中心");
        }
        helpCenterView = findViewById(R.id.help_center_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        helpCenterView.setLayoutManager(layoutManager);
        adapter = new PageAdapter(this, list);
        helpCenterView.setAdapter(adapter);

        this.noContentText = this.findViewById(R.id.no_content_text);
        this.noContentText.setText("暂时没有帮助内容～");
    }

    public void handleResult(List<PageObject> result) {
        // Null and empty results both show the placeholder.
        if (CollectionUtils.isEmpty(result)) {
            noContentText.setVisibility(View.VISIBLE);
        } else {
            noContentText.setVisibility(View.GONE);
        }
        this.list.clear();
        this.list.addAll(result);
        // The whole list is replaced, so every row is rebound.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, so the list is fetched again each time the screen becomes visible.
        HelpCenterRequest.request(this, this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    static class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        /**
         * Typed as Activity because the dialog needs an activity window and getLayoutInflater.
         */
        Activity context;
        List<PageObject> list;

        PageAdapter(Activity context, List<PageObject> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_help_center_item, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            // Title and content are read at bind time and captured by the click listener, so the
            // dialog shows the article bound to this row at that moment.
            String title = list.get(position).title;
            String content = list.get(position).content;
            holder.setItemTitle(title);
            //点击事件
            holder.itemView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                //获取dialog布局
                @SuppressLint("InflateParams") View view = context.getLayoutInflater().inflate(R.layout.layout_help_center_item_content, null);
                WebViewUtils.loadData(view.findViewById(R.id.help_center_content_web_view), content);
                builder.setTitle(title)
                        .setView(view)
                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).create().show();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {

        PageViewHolder(View v) {
            super(v);
        }

        void setItemTitle(String title) {
            // The text view is looked up on every call instead of being cached in the holder.
            TextView itemText = itemView.findViewById(R.id.item_text);
            itemText.setText(title);
        }
    }
}
