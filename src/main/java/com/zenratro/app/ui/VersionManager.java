package com.zenratro.app.ui;

import android.content.Context;

/**
 * The stream settings the player connects with, shared by the screens: plain password, channel
 * 0, main (0) or sub (1) stream, data type 2.
 */
public class VersionManager {
    private static VersionManager instance;
    private Context context;
    private boolean ifEnc;
    private int channelNo;
    private int streamType;
    private int dataType;

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void init() {
        ifEnc = false;
        channelNo = 0;
        streamType = 0;
        dataType = 2;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean getIfEnc() {
        return ifEnc;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getDataType() {
        return dataType;
    }
}
