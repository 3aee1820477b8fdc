/*
 * Drives one GlnkChannel session with a device reached over its access point: it asks the device
 * for the Wi-Fi networks it sees and sends it a network name and password. startConnect opens the
 * channel with the gid from setGid. The listener's connect and data callbacks are turned into
 * Handler messages, so the Toasts, the list consumer and the success callback run on the Handler's
 * thread. Once connected, it can send a search request and it starts a keep-alive loop that runs
 * until destroy calls stopConnect. Callers set the gid and callbacks before start.
 */
package net.dramenix.xiaoxiao.external;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.zenratro.app.utils.TLV_V_WifiConfigRequest;
import com.zenratro.app.utils._TLV_V_WifiSearchResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.List;

public class WifiConfigByAp {

    private Context context;
    private Handler handler;
    private _TLV_V_WifiSearchResponse response;
    private List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> wifiinfoList;
    /**
     * Receives the device's network list, and only when that list is non-empty.
     */
    private Consumer<List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo>> consumer;
    private String gid;
    /**
     * Set by start; when false, the connected step skips the search request but still starts
     * keep-alives.
     */
    private boolean flagSendWifiRequest;
    private Runnable onSuccessConfigured;
    /**
     * Written by the listener's connect and disconnect callbacks and read by sendWifiRequest.
     */
    private boolean isConnected = false;
    private GlnkChannel mChannel;
    
    /**
     * Type codes passed to sendData for requests and compared with the type that onIOCtrl reports
     * for responses.
     */
    private final int TLV_T_WIFISEARCH_REQ = 0x1B1;
    private final int TLV_T_WIFISEARCH_RSP = 0x1B2;
    private final int TLV_T_WIFICONFIG_REQ = 0x1B3;
    private final int TLV_T_WIFICONFIG_RSP = 0x1B4;
    

    public WifiConfigByAp(Context context) {
        this.context = context;
        // Created without a Looper argument, so it binds to the constructing thread's Looper;
        // construct this object on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Posted by onIOCtrl with the raw payload under "data" and its type under
                    // "type"; types other than the two responses are ignored.
                    case 23:
                        Bundle bundle = msg.getData();
                        byte[] deviceData = bundle.getByteArray("data");
                        int deviceType = bundle.getInt("type");

                        if (deviceType == TLV_T_WIFISEARCH_RSP) {
                            response = new _TLV_V_WifiSearchResponse();
                            response.deserilize(deviceData);

                            wifiinfoList = response.WifiinfoList;
                            int wifiNums = 0;
                            // A null or empty list leaves wifiNums at 0 and skips the consumer,
                            // but the count Toast is still shown.
                            if(wifiinfoList!=null && wifiinfoList.size() > 0)
                            {
                                wifiNums = wifiinfoList.size();
                                if (consumer != null) {
                                    consumer.accept(wifiinfoList);
                                }
                            }
                            Toast.makeText(context, "设备返回WiFi列表,"+wifiNums+"个", Toast.LENGTH_SHORT).show();
                        }
                        else if(deviceType == TLV_T_WIFICONFIG_RSP)
                        {
                            Toast.makeText(context, "配置WiFi成功", Toast.LENGTH_SHORT).show();
                            if (onSuccessConfigured != null) {
                                onSuccessConfigured.run();
                            }
                        }
                        break;

                    case 17:

                        if(flagSendWifiRequest)
                        {
                            Toast.makeText(context, "连接设备成功,发送WiFi列表请求", Toast.LENGTH_SHORT).show();
                            byte[] mBuffer = "\0".getBytes();
                            mChannel.sendData(TLV_T_WIFISEARCH_REQ, mBuffer);
                        }

                        // Starts the keep-alive loop whether or not a search was sent.
                        sendEmptyMessageDelayed(25, 5000);

                        break;

                    // Message 25 sends a keep-alive and reposts itself every 5000 ms while
                    // mChannel is set. stopConnect removes pending 17s and 25s and clears mChannel,
                    // which ends the loop.
                    case 25:

                        if(mChannel != null)
                        {
                            mChannel.keepliveReq();
                            sendEmptyMessageDelayed(25, 5000);
                        }

                        break;
                }
            }
        };
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Stores the flag before connecting because the connected message reads it later; a channel
     * that is already running is torn down and replaced.
     */
    public void start(boolean flagSendWifiRequest) {
        this.flagSendWifiRequest = flagSendWifiRequest;
        startConnect();
    }

    public void setOnDataReturn(Consumer<List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo>> consumer) {
        this.consumer = consumer;
    }

    /**
     * Packs the three strings with getByte and sends them as a config request, returning true only
     * when sendData returns 0. If packing throws, the trace is printed and nothing is sent. The
     * device's answer arrives later as a config response, handled in message 23.
     */
    public boolean sendWifiPassword(String gid,
                                    String wifi,
                                    String password) {
        byte[] mBuffer = null;
        try {
            mBuffer = getByte(gid,wifi, password);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mBuffer!=null)
        {
            int result = mChannel.sendData(TLV_T_WIFICONFIG_REQ, mBuffer);
            if(result==0){
                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                return true;
            }
            else {
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Reads gid, so setGid must be called first. Any earlier channel is stopped first so that its
     * pending messages and keep-alive loop do not carry over to the new one.
     */
    private void startConnect() {
        if(mChannel != null) {
            stopConnect();
        }
        isConnected = false;

        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(this.gid, " ", " ", 0, 3,0);
        mChannel.setAuthMode(0);

        mChannel.start();
    }

    /**
     * Pending connect and keep-alive messages are removed before the channel is released, so
     * neither reaches a released channel.
     */
    private void stopConnect() {
        handler.removeMessages(17);
        handler.removeMessages(25);
        if(mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    /**
     * Listener handed to each new GlnkChannel; it records the connection state and forwards
     * connections and data to the Handler.
     */
    class MyGlnkDataSource extends DataSourceListener2 {

        @Override
        public void onAuthorized(int i) {
        }

        @Override
        public void onPermision(int i) {
        }

        @Override
        public void onDisconnected(int i) {
            super.onDisconnected(i);
            isConnected = false;
        }

        @Override
        public void onConnected(int type, String rip, int rport) {
            super.onConnected(type, rip, rport);
            isConnected = true;
            handler.sendEmptyMessage(17);
        }

        public void onRecvDevRecVersion(int recVersion, int maxkbps) {
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            // Copies type and payload into a Bundle so that message 23 can read them by key.
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            b.putInt("type", type);
            Message msg = new Message();
            msg.setData(b);
            msg.what = 23;
            handler.sendMessage(msg);
        }
    }

    /**
     * Re-runs the connected step after one second, but only once onConnected has fired and no
     * disconnect has followed. The search request goes out only if start was called with true.
     */
    public void sendWifiRequest() {
        if(isConnected) {
            handler.sendEmptyMessageDelayed(17, 1000);
        }
    }

    public void setOnWifiSuccessConfigured(Runnable onSuccessConfigured) {
        this.onSuccessConfigured = onSuccessConfigured;
    }

    /**
     * Builds the config request by copying each string's default-charset bytes into fixed fields
     * ending in a zero: at most 31 bytes for name and SSID, and 127 for the password. For example,
     * "home" fills ssid[0..3] and sets ssid[4] to 0. A 40-byte name keeps only its first 31 bytes
     * and sets name[31] to 0. Longer strings are cut silently, which can split a multi-byte
     * character.
     */
    public byte[] getByte(String deviceName,
                          String wifiName,
                          String wifiPassword) throws IOException {
        TLV_V_WifiConfigRequest mRequest = new TLV_V_WifiConfigRequest();

        int i = 0;
        byte[] tmp = deviceName.getBytes();
        for (i = 0; i < tmp.length && i < 31; ++i)
            mRequest.name[i] = tmp[i];
        mRequest.name[i] = 0;
        tmp = null;

        tmp = wifiName.getBytes();
        for (i = 0; i < tmp.length && i < 31; ++i) {
            mRequest.ssid[i] = tmp[i];
        }
        mRequest.ssid[i] = 0;
        tmp = null;

        tmp = wifiPassword.getBytes();
        for (i = 0; i < tmp.length && i < 127; ++i) {
            mRequest.password[i] = tmp[i];
        }
        mRequest.password[i] = 0;
        tmp = null;

        return mRequest.serialize();
    }

    /**
     * Call this when done; otherwise the keep-alive loop keeps reposting and the channel stays
     * open.
     */
    public void destroy() {
        stopConnect();
    }
}
