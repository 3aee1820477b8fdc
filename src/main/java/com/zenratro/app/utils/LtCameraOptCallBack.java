/*
 * Receives raw NV21 preview frames and encoded H.264 frames with lengths.
 */
package com.zenratro.app.utils;

public interface LtCameraOptCallBack {

	public void onCameraYuvNv21CallBack(byte[] data);
	
	public void onCameraH264CallBack(byte[] data,int nLen);
	
}
