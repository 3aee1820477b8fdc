/*
 * Dialog button listener that cancels the dialog it belongs to; the stored activity is not
 * consulted when clicked.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MyInfoEditActivity activity;

    CancelClickListener(MyInfoEditActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
