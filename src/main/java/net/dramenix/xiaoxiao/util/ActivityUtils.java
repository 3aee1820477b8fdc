/*
 * Static helpers for activities: one returns to MainActivity, and one replaces an action bar's
 * title with a centred custom TextView.
 */
package net.dramenix.xiaoxiao.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;

import net.dramenix.xiaoxiao.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class ActivityUtils {
    public static void returnToMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity already runs in the task, the activities
        // above it are finished so that it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void customActionBarTitle(Context context, ActionBar actionBar, String title) {
        // A null action bar, a null context, or a title that is null, empty or only whitespace
        // leaves the action bar unchanged.
        if (actionBar == null) return;
        if (context == null) return;
        if (StringUtils.isBlank(title)) return;

        // This replaces all display options with DISPLAY_SHOW_CUSTOM, which hides the default
        // title. The two calls below then turn the home-as-up option back on, so the bar shows
        // both the up arrow and the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //自定义一个显示在actionBar的TextView
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(title);
        textView.setTextColor(Color.BLACK);
        //实例化ActionBar.LayoutParams
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        actionBar.setCustomView(textView, layoutParams);
    }
}
