/*
 * Records and asks for the user's consent to the privacy terms, keeping one boolean in a private
 * SharedPreferences file. isPrivacyAgreed reads that flag and setPrivacyAgreed writes it.
 * showPrivacy shows a dialog that cannot be cancelled, in which only the agree button sets the
 * flag to true: the open button starts ServiceAgreementActivity and the close button ends the
 * process. Both accessors are synchronized on the class, so reads and writes from different
 * threads do not interleave.
 */
package net.dramenix.xiaoxiao.func.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.ui.common.ServiceAgreementActivity;

public class PrivacyFirstShow {

    private static final String SP_NAME = "PrivacyFirstShow";
    private static final String SP_KEY_AGREED = "PrivacyFirstShowKey";

    /**
     * Returns false when the key was never written, so a fresh install counts as not agreed.
     */
    public static synchronized boolean isPrivacyAgreed(final Context context){
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, 0);
        if(sharedPreferences.contains(SP_KEY_AGREED)){
            return sharedPreferences.getBoolean(SP_KEY_AGREED, false);
        } else {
            return false;
        }
    }

    /**
     * A null context is ignored silently and nothing is stored.
     */
    public static synchronized void setPrivacyAgreed(final Context context, final boolean agreed) {
        if(context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, 0);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later isPrivacyAgreed in this process already sees the new value.
            sharedPreferences.edit().putBoolean(SP_KEY_AGREED, agreed).apply();
        }
    }

    public static void showPrivacy(final Context context){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.privacy_title);
        builder.setPositiveButton(R.string.privacy_option_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ServiceAgreementActivity.startActivity(context, false);
            }
        });
        builder.setNegativeButton(R.string.privacy_option_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setPrivacyAgreed(context, true);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.privacy_option_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Terminates the whole process rather than finishing one activity.
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
