package net.dramenix.xiaoxiao.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Wi-Fi names, over the caller's own list.
 */
public class WifiListAdapter extends ArrayAdapter<String> {
    public WifiListAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
