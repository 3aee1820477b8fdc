/*
 * Keeps one long-lived device connection: setters fill in the id, credentials, channel and stream
 * options, start() copies them into a new DataChannel with a MyLiveDataSource listener and a
 * JNIDataAdapter and starts it, and stop() stops and releases both. Login results reach
 * nLoginResult from onAuthorized or from Handler message 18, where result -10 posts message 70 to
 * run start() again a second later. freeByGid rebuilds only the adapter on the open channel.
 */
package com.zenratro.app.utils;

import android.os.Handler;
import android.os.Message;

import glnk.client.DataChannel;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkClient;
import glnk.client.JNIDataAdapter;

public class KeepLongConnItem {

	public static String TAG = "KeepLongConnItem";

	// 基本参数
	private String sGid = null;
	private String sUserName = null;
	private String sPasswd = null;
	private int nChannelNo = 0;
	private int nStreamType = 0;
	private int nDataType = 2; // default type
	private int nId = -1;

	/**
	 * -100 means no result has arrived yet; KeepLongConnMgr returns the same value for a gid it
	 * does not hold.
	 */
	private int nLoginResult = -100;
	private int nErrCode = -100;

	private boolean bIsUsed = false;
	private DataChannel mChannel = null;

	private JNIDataAdapter dataAdapter = null;
	private MyLiveDataSource liveSource = null;

	public void setId(int nId) {
		this.nId = nId;
	}

	public void setGid(String sGid) {
		this.sGid = sGid;
	}

	public void setUserName(String sUserName) {
		this.sUserName = sUserName;
	}

	public void setPasswd(String sPasswd) {
		this.sPasswd = sPasswd;
	}

	public void setChannelNo(int nChannelNo) {
		this.nChannelNo = nChannelNo;
	}

	public void setStreamType(int nStreamType) {
		this.nStreamType = nStreamType;
	}

	public void setDataType(int nDataType) {
		this.nDataType = nDataType;
	}

	public int getLoginResult() {
		return this.nLoginResult;
	}

	public int getErrCode(){
		return this.nErrCode;
	}
	
	public KeepLongConnItem() {

	}

	/**
	 * Returns -1 if the gid, user name or password is null and 0 otherwise; 0 only means the
	 * channel was started, since the login result arrives later through onAuthorized or message
	 * 18.
	 */
	public int start() {

		if (sGid == null) {
			LogMgr.printLog(TAG, "gid is null");
			return -1;
		}

		if (sUserName == null) {
			LogMgr.printLog(TAG, "gid is null");
			return -1;
		}

		if (sPasswd == null) {
			LogMgr.printLog(TAG, "gid is null");
			return -1;
		}

		// A restart tears down the previous channel first; overwriting mChannel without stop()
		// would leave that channel running with nothing left to stop it.
		if (mChannel != null) {
			LogMgr.printLog(TAG, "channel is no null,stop it now");
			stop();
		}

		liveSource = new MyLiveDataSource();
		mChannel = new DataChannel(GlnkClient.getInstance(),
				608714);

		dataAdapter = new JNIDataAdapter(liveSource, mChannel);

		mChannel.setMetaData(this.sGid.getBytes(), this.sUserName.getBytes(),
				sPasswd.getBytes(), nChannelNo,
				nStreamType,
				nDataType);

		// Reset before start so that a result left from the previous connection is not read as this
		// one's, and this one's, which may come at once, is kept.
		nLoginResult = -100;

		mChannel.start();

		LogMgr.printLog(TAG, "start gid = " + sGid);

		return 0;
	}

	public DataChannel getDataChannel() {
		bIsUsed = true;
		return mChannel;
	}

	/**
	 * Keeps the channel running and only releases and rebuilds the data adapter, reusing the
	 * existing listener, then marks the item as not in use.
	 */
	public void freeByGid() {

		if (dataAdapter != null) {
			dataAdapter.release();
			dataAdapter = null;
		}

		if (liveSource == null) {
			liveSource = new MyLiveDataSource();
		}

		dataAdapter = new JNIDataAdapter(liveSource, mChannel);

		LogMgr.printLog(TAG, "freeByGid gid = " + this.sGid + ",success");

		bIsUsed = false;

	}

	public void stop() {

		// start() sets mChannel and dataAdapter together, so the adapter is released here only
		// alongside the channel; nulling mChannel makes a second stop() do nothing.
		if (mChannel != null) {

			mChannel.stop();
			mChannel.release();

			dataAdapter.release();
			dataAdapter = null;

			mChannel = null;
		}

	}

	class MyLiveDataSource extends DataSourceListener2 {

		public void onKeepliveResp(int result) {
			super.onKeepliveResp(result);

			LogMgr.printLog(TAG, "onKeepliveResp result = " + result
					+ ",gid = " + sGid);

			hanlder.sendEmptyMessage(0);

		}

		public void onPermision(int permission) {

		}

		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);

			LogMgr.printLog(TAG, "[" + nId + "]onConnected  mode = " + mode
					+ ",ip = " + ip + ",port = " + port);

		}

		public void onAuthorized(int result) {
			super.onAuthorized(result);
			nLoginResult = result;
			LogMgr.printLog(TAG, "[" + nId + "]onAuthorized = " + nLoginResult);

		}

		public void onVideoData(byte[] data, int video_len, int timeStamp,
				boolean isKeyFrame) {
			super.onVideoData(data, video_len, timeStamp, isKeyFrame);

		}

		public void onAudioData(byte[] data, int len) {
			super.onAudioData(data, len);
		}

		public void onDisconnected(int reason) {
			super.onDisconnected(reason);
		}

	}

	/**
	 * A Handler built with no arguments handles messages on the Looper of the thread that created
	 * this item.
	 */
	public Handler hanlder = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 18:

				nLoginResult = msg.arg1;

				// retry the connection a second later
				if (nLoginResult == -10) {

					hanlder.sendEmptyMessageDelayed(70, 1000);
				}

				break;

			case 20:

				nErrCode = msg.arg1;

				break;

			case 70:

				start();

				break;

			default:
				break;
			}

		};

	};

}
