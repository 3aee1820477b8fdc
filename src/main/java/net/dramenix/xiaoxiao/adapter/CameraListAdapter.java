package net.dramenix.xiaoxiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.dramenix.xiaoxiao.model.CameraSsidGid;

/**
 * Camera hotspots by SSID, over the caller's own list.
 */
public class CameraListAdapter extends ArrayAdapter<CameraSsidGid> {
    public CameraListAdapter(Context context, List<CameraSsidGid> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getSsid());
        return view;
    }
}
