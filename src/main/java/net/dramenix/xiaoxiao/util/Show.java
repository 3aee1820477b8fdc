/*
 * Shows the text as a short Toast from the given context.
 */
package net.dramenix.xiaoxiao.util;

import android.content.Context;
import android.widget.Toast;

public class Show {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
