/*
 * Builds the lock commands for a device and hands them to NetRequest. Each method packs its
 * arguments into a RequestBean struct and queues it with the matching request id. The caller's
 * IResultCallBack is wrapped: a reply with the expected response id is parsed by ResponseBean and
 * reported as success only when its result is 1. Failures from NetRequest, such as timeouts or
 * connection errors, are passed on unchanged. The Context given to getInstanse is kept for the
 * clock format check.
 */
package com.zenratro.app.protocol;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenratro.app.model.DeviceModel;

import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * protolcol request
 */
public class Request {
    private static volatile Request singleton;
    private Context mContext;

    public static Request getInstanse(Context mContext) {
        if (singleton == null) {
            synchronized (Request.class) {
                if (singleton == null) {
                    singleton = new Request();
                }
            }
        }
        // Each call replaces the stored Context, so SendSyncTimeCommand uses the one from the
        // latest call.
        singleton.mContext = mContext;
        return singleton;
    }


    /**遥控开门*/
    public void SendUnlockCommand(DeviceModel device, String password, final IResultCallBack callBack) {

        /**密码*/
        byte[] pwdBuffer = new byte[32];
        byte[] pwdbytes = password.getBytes();
        // The password must be non-null. Its default-charset bytes are copied into a zeroed
        // 32-byte field and cut off at 32. For example, "1234" gives four bytes followed by 28
        // zeros.
        System.arraycopy(pwdbytes, 0, pwdBuffer, 0, pwdbytes.length > pwdBuffer.length ? pwdBuffer.length : pwdbytes.length);

        RequestBean._TLV_V_Lock_Req lockReq = new RequestBean._TLV_V_Lock_Req();
        lockReq.deviceId = 0;
        lockReq.action = 1;
        lockReq.channel = 0xA;
        lockReq.delayTime = 5;
        lockReq.lockPwd = pwdBuffer;
        lockReq.reverse = new byte[2];
        byte[] bytes = lockReq.serialize();

        NetRequest.getInstanse().ProtocolSendData(IProtocolResponse.TLV_T_LOCK_REQ, device, bytes, new IProtocolResponse() {

            @Override
            public void onSuccessed(int type, Object obj) {
                // A reply of any other type is ignored, and the caller gets no callback from it.
                if (type == IProtocolResponse.TLV_T_LOCK_RSP) {
                    byte[] bytes = (byte[]) obj;
                    ResponseBean._TLV_V_Lock_Rsp lockRsp = new ResponseBean._TLV_V_Lock_Rsp(bytes);
                    Log.i("", "result = " + lockRsp.result);
                    // Only result 1 counts as success. Any other result reaches onFailed as the
                    // code, in the same channel as NetRequest's own codes.
                    if (lockRsp.result == 1) {
                        callBack.onSuccessed(lockRsp);
                    } else {
                        callBack.onFailed(lockRsp.result);
                    }
                }
            }

            @Override
            public void onFailed(int code) {
                callBack.onFailed(code);
            }
        });
    }

    /**修改遥控密码*/
    public void SendEditPwdCommand(DeviceModel device, String oldPassword, String newPassword, final IResultCallBack callBack) {

        byte[] oldpwdBuffer = new byte[32];
        byte[] oldpwdbytes = oldPassword.getBytes();
        // Same 32-byte zero-padded truncation as the unlock password, done once for each password;
        // both must be non-null.
        System.arraycopy(oldpwdbytes, 0, oldpwdBuffer, 0, oldpwdbytes.length > oldpwdBuffer.length ? oldpwdBuffer.length : oldpwdbytes.length);

        byte[] newpwdBuffer = new byte[32];
        byte[] newpwdbytes = newPassword.getBytes();
        System.arraycopy(newpwdbytes, 0, newpwdBuffer, 0, newpwdbytes.length > newpwdBuffer.length ? newpwdBuffer.length : newpwdbytes.length);

        RequestBean._TLV_V_EDIT_PWD_Req edit_pwd_req = new RequestBean._TLV_V_EDIT_PWD_Req();
        edit_pwd_req.newPwd = newpwdBuffer;
        edit_pwd_req.oldPwd = oldpwdBuffer;
        edit_pwd_req.reserve = new byte[2];
        byte[] bytes = edit_pwd_req.serialize();
        NetRequest.getInstanse().ProtocolSendData(IProtocolResponse.TLV_T_RENEW_GLOCKPWD_REQ, device, bytes, new IProtocolResponse() {

            @Override
            public void onSuccessed(int type, Object obj) {
                if (type == IProtocolResponse.TLV_T_RENEW_UNGLKPWD_RSP) {
                    byte[] bytes = (byte[]) obj;
                    ResponseBean._TLV_V_EDIT_PWD_Rsp edit_pwd_Rsp = new ResponseBean._TLV_V_EDIT_PWD_Rsp(bytes);
                    if (edit_pwd_Rsp.result == 1) {
                        callBack.onSuccessed(edit_pwd_Rsp);
                    } else {
                        callBack.onFailed(edit_pwd_Rsp.result);
                    }
                }
            }

            @Override
            public void onFailed(int code) {
                callBack.onFailed(code);
            }
        });
    }

    /**时钟同步*/
    public void SendSyncTimeCommand(DeviceModel device, final IResultCallBack callBack) {
        RequestBean._TLV_V_TIMESYNREQ timesynreq = new RequestBean._TLV_V_TIMESYNREQ();

        //是否为12小时制,24小时制(0x00) 12小时制(0x01)
        timesynreq.istwelve = (byte) (DateFormat.is24HourFormat(mContext) ? 0x00 : 0X01);

        //时区
        timesynreq.timezone = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 1000;

        //夏令时
        TimeZone zone = TimeZone.getDefault();
        // Filled only while daylight time is in effect right now, for example 3600 for a one-hour
        // shift. Otherwise dst keeps its default of 0.
        if (zone.inDaylightTime(new Date(System.currentTimeMillis()))) {
            timesynreq.dst = zone.getDSTSavings() / 1000;
        }

        //UTC时间
        // One clock read gives both, so the 0–999 ms belong to the same second as sec.
        long now = System.currentTimeMillis();
        // sec holds whole seconds and usec holds the leftover milliseconds. For example, now =
        // 5123 gives sec 5 and usec 123.
        timesynreq.sec = Integer.parseInt(now / 1000 + "");
        timesynreq.usec = Integer.parseInt(now % 1000 + "");

        byte[] bytes = timesynreq.serialize();

        NetRequest.getInstanse().ProtocolSendData(IProtocolResponse.TLV_T_TIMESYNREQ, device, bytes, new IProtocolResponse() {

            @Override
            public void onSuccessed(int type, Object obj) {
                if (type == IProtocolResponse.TLV_T_TIMESYNRSP) {
                    byte[] bytes = (byte[]) obj;
                    ResponseBean._TLV_V_TIMESYNRSP timesynrsp = new ResponseBean._TLV_V_TIMESYNRSP(bytes);
                    if (timesynrsp.result == 1) {
                        callBack.onSuccessed(timesynrsp);
                    } else {
                        callBack.onFailed(timesynrsp.result);
                    }
                }
            }

            @Override
            public void onFailed(int code) {
                callBack.onFailed(code);
            }
        });

    }

}
