/*
 * Feeds the fragment's wristband list to a Spinner. Each wristband appears as its name in a
 * centred black text view, and BaseAdapter's default drop-down reuses getView, so the closed
 * spinner and its drop-down look alike.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class WristbandNameSpinAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Held by reference, not copied, so changes the owner makes in place show up after
     * notifyDataSetChanged.
     */
    List<WristbandDto> list;

    public WristbandNameSpinAdapter(List<WristbandDto> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled view is reused only when it is a TextView; the text size is in sp and the
        // padding in pixels.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(parent.getContext());
        }

        textView.setText(list.get(position).wristband.name);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(20, 20, 20, 20);

        return textView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
