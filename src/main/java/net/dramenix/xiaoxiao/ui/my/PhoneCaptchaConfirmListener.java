/*
 * Confirm-button handler for a phone change dialog: it checks that the phone is exactly 11
 * characters and the captcha exactly 6, and a toast reports the first failure, after which it
 * returns. Only when both pass does it write the phone into textBindPhone on the activity, which
 * the completion button then submits.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

class PhoneCaptchaConfirmListener implements DialogInterface.OnClickListener {
    final MyInfoEditActivity activity;
    final TextView inputPhone;
    final TextView captchaView;

    PhoneCaptchaConfirmListener(MyInfoEditActivity activity, TextView inputPhone, TextView captcha){
        this.activity = activity;
        this.inputPhone = inputPhone;
        this.captchaView = captcha;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String phone = inputPhone.getText().toString();
        if(StringUtils.isEmpty(phone)){
            Toast.makeText( activity, "您输入的手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty phone gets its own message before the length checks; a 10-character number
        // lands in this branch.
        if(phone.length()<11){
            Toast.makeText( activity, "您输入的手机号码不够11位", Toast.LENGTH_SHORT).show();
            return;
        }
        if(phone.length()>11){
            Toast.makeText( activity, "您输入的手机号码超过了11位", Toast.LENGTH_SHORT).show();
            return;
        }

        String captcha = captchaView.getText().toString();
        // Only the captcha's length is checked here; its content is never compared with anything.
        if(StringUtils.isEmpty(captcha) || captcha.length()!=6){
            Toast.makeText( activity, "您输入的验证码错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // textBindPhone is package-private on the activity, which is why this same-package
        // listener can set it directly.
        activity.textBindPhone.setText(phone);
        dialog.dismiss();

    }
}
