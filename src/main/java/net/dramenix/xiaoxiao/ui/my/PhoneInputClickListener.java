/*
 * Click handler that checks the entered phone is non-empty and exactly 11 characters, with a toast
 * reporting the first failure, and only then calls sendUpdateUserPhoneCaptcha on the activity.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

class PhoneInputClickListener implements View.OnClickListener {

    final MyInfoEditActivity activity;
    final TextView inputPhone;

    PhoneInputClickListener(MyInfoEditActivity activity, TextView inputPhone){
        this.activity = activity;
        this.inputPhone = inputPhone;
    }

    @Override
    public void onClick(View v) {
        String phone = inputPhone.getText().toString();
        if(StringUtils.isEmpty(phone)){
            Toast.makeText( activity, "您输入的手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // These are the same three checks as in PhoneCaptchaConfirmListener, so a number accepted
        // here also passes the phone checks there.
        if(phone.length()<11){
            Toast.makeText( activity, "您输入的手机号码不够11位", Toast.LENGTH_SHORT).show();
            return;
        }
        if(phone.length()>11){
            Toast.makeText( activity, "您输入的手机号码超过了11位", Toast.LENGTH_SHORT).show();
            return;
        }
        //发送验证码
        activity.sendUpdateUserPhoneCaptcha();
    }
}
