/*
 * Writes every message to Android's log at error level.
 */
package com.zenratro.app.utils;

import android.util.Log;

public class LogMgr {
	
	public static void printLog(String tag,String content){
		
		Log.e(tag, content);
	}

}
