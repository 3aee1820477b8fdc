/*
 * Holds one device command together with its connection. connectToDev opens a glnk channel with
 * the device's login, sendData sends the payload once NetRequest's handler reports authorization,
 * and disconnectDev tears the channel down. The taskExecuted flag behind complete() is what
 * NetRequest's worker waits on.
 */
package com.zenratro.app.protocol;

import android.util.Log;

import com.zenratro.app.model.DeviceModel;
import com.zenratro.app.ui.Encrypt;

import glnk.client.GlnkChannel;

public class ProtocolTask {
    private static final String TAG = "ProtocolTask";
    public long taskId;
    public int taskType;
    public byte[] dataArr;
    public DeviceModel taskDevice;
    public NetRequest.DataSourcListener dataSoureListener;
    public IProtocolResponse callBack;
    private GlnkChannel channel = null;
    private boolean PWD_ENCRY_DOOR = false; // 密码是否加密，默认不加密
    /**
     * Set only by a successful start and cleared by disconnectDev, so complete() is false from a
     * successful start until disconnectDev runs.
     */
    private boolean taskExecuted = false; // 已经执行过，如调用连接命令

    public synchronized void connectToDev() {
        // A channel left over from an earlier run is reused. disconnectDev sets it back to null.
        if (this.channel == null) {
            this.channel = new GlnkChannel(dataSoureListener);
        }

        if (PWD_ENCRY_DOOR) {
            byte[] encry_pwd = Encrypt.getEncryPwdByte(taskDevice.getDevpwd());
            this.channel
                    .setMetaData(taskDevice.getDevno().getBytes(), taskDevice.getDevuser().getBytes(), encry_pwd, 0, 3, 0);
        } else {
            this.channel.setMetaData(taskDevice.getDevno().getBytes(), taskDevice.getDevuser().getBytes(), taskDevice.getDevpwd().getBytes(), 0, 3,
                    0);
        }
        Log.v(TAG, "start to connect device");
        this.channel.setModeChangeable(false);
        // On failure the callback runs here on the worker thread, not through myHandler.
        if (channel.start() == 0) {
            taskExecuted = true;
        } else {
            callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
            disconnectDev();
        }
    }

    public synchronized void disconnectDev() {
        Log.v(TAG, "close connected");
        // Clearing the flag first makes complete() true even when no channel exists. A repeated
        // call only clears the flag again.
        taskExecuted = false;
        if (channel != null) {
            this.channel.stop();
            this.channel.release();
            this.channel = null;
        }
    }

    public synchronized void sendData() {
        if (channel != null) {
            int res;
            // TYPE_BARE_DATA sends dataArr with no command id; for every other type, taskType
            // itself is the command id.
            if (NetRequest.TYPE_BARE_DATA == taskType) {
                res = this.channel.sendManuData(dataArr);
            } else {
                res = this.channel.sendData(taskType, dataArr);
            }
            Log.v(TAG, "start send data");
            // Any non-zero result goes to the caller as the failure code and closes the channel,
            // which lets the worker move on.
            if (res != 0) {
                Log.w(TAG, "send data fail");
                callBack.onFailed(res);
                disconnectDev();
            } else {
                Log.v(TAG, "send data successed");
            }
        } else {
            // Nothing is reported to the caller in this branch.
            Log.w(TAG, "channel is null");
        }

    }

    public void setEncryDoor(boolean encryDoor) {
        this.PWD_ENCRY_DOOR = encryDoor;
    }

    /**
     * 判断是否完成一轮发送
     */
    public boolean complete() {
        return !taskExecuted;
    }

}
