/*
 * Keeps one KeepLongConnItem per gid in a map behind a lazily created singleton: addGid starts and
 * stores an item, the getters look it up by gid, and freeByGid and releaseAll forward to the
 * items. test() and endTest() run a separate list of sixteen items, one per channel, that the gid
 * lookups never see.
 */
package com.zenratro.app.utils;

import glnk.client.DataChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeepLongConnMgr {

	public static String TAG = "KeepLongConnMgr";

	private Map<String, KeepLongConnItem> mKeepLongConnItemMap = null;

	private ArrayList<KeepLongConnItem> mTestItems = new ArrayList<KeepLongConnItem>();

	private static KeepLongConnMgr mInstance = null;

	public static KeepLongConnMgr getInstance() {
		if (mInstance == null) {
			mInstance = new KeepLongConnMgr();
		}
		return mInstance;
	}

	private KeepLongConnMgr() {
		mKeepLongConnItemMap = new HashMap<String, KeepLongConnItem>();
	}

	/**
	 * Stops and drops every test item and returns true, or returns false when there are none,
	 * which is what lets test() toggle.
	 */
	public boolean endTest() {

		if (mTestItems != null && mTestItems.size() > 0) {

			KeepLongConnItem item = null;
			int i = 0;
			int nSize = mTestItems.size();

			for (i = 0; i < nSize; i++) {
				item = mTestItems.get(i);

				item.stop();
			}

			LogMgr.printLog(TAG, "stop all conn now");

			mTestItems.clear();

			return true;
		}

		return false;
	}

	/**
	 * Calling it while test items run only stops them; the next call starts 16 new items on
	 * channels 0 to 15 with fixed credentials.
	 */
	public void test(String sGid) {

		if (endTest()) {
			return;
		}

		KeepLongConnItem item = null;

		for (int i = 0; i < 16; i++) {

			item = new KeepLongConnItem();
			item.setGid(sGid);
			item.setUserName("admin");
			item.setPasswd("");
			item.setChannelNo(i);
			item.setStreamType(0);
			item.setDataType(2);

			item.setId(i);
			item.start();

			mTestItems.add(item);
		}

	}

	/**
	 * Null or empty gids and gids already in the map are ignored; the item is stored only if
	 * start() returned 0.
	 */
	public void addGid(String sGid, String sUserName, String sPwd) {

		if (sGid == null || sGid.isEmpty()) {
			LogMgr.printLog(TAG, "gid is exist now");
			return;
		}

		if (mKeepLongConnItemMap.containsKey(sGid)) {
			LogMgr.printLog(TAG, "gid is exist now");
			return;
		}

		KeepLongConnItem item = new KeepLongConnItem();
		item.setGid(sGid);
		item.setUserName(sUserName);
		item.setPasswd(sPwd);
		item.setChannelNo(0);
		item.setStreamType(0);
		item.setDataType(2);

		if (item.start() < 0) {
			LogMgr.printLog(TAG, "start fail");

			return;
		}

		mKeepLongConnItemMap.put(sGid, item);
	}

	public void releaseAll() {
		KeepLongConnItem item = null;
		Set<String> set = mKeepLongConnItemMap.keySet();
		for (String key : set) {
			item = mKeepLongConnItemMap.get(key);
			item.stop();

			item = null;
		}

		mKeepLongConnItemMap.clear();

	}

	public void freeByGid(String sGid) {

		KeepLongConnItem item = mKeepLongConnItemMap.get(sGid);
		if (item == null) {

			LogMgr.printLog(TAG, "freeByGid gid = " + sGid + ",is no exist");

			return;
		}

		item.freeByGid();

		LogMgr.printLog(TAG, "freeByGid gid = " + sGid + ",success");
	}

	public DataChannel getDataChannel(String sGid) {

		KeepLongConnItem item = mKeepLongConnItemMap.get(sGid);
		if (item == null) {

			LogMgr.printLog(TAG, "gid keep long is no exist");

			return null;
		}

		return item.getDataChannel();
	}

	/**
	 * A gid not in the map gives -100, the same value as an item that has no login result yet.
	 */
	public int getLoginResult(String sGid) {

		KeepLongConnItem item = mKeepLongConnItemMap.get(sGid);
		if (item == null) {

			LogMgr.printLog(TAG, "gid keep long is no exist");

			return -100;
		}

		return item.getLoginResult();

	}
}
