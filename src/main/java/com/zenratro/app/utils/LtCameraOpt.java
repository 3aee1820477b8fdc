/*
 * Opens a camera of the chosen facing, shows its NV21 preview on a SurfaceHolder and encodes each
 * preview frame with AvcEncoder into the shared h264 buffer. Each raw frame goes to the
 * LtCameraOptCallBack, and when the encoder outputs anything the encoded bytes go to that callback
 * too or, with no callback set, into mFrameQueue for getdata() to take in order. change() flips
 * between front and back cameras by destroying and reinitialising with the saved holder and size,
 * and destroyCamera() stops the preview, closes the encoder and empties the queue.
 */
package com.zenratro.app.utils;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LtCameraOpt {

	private static String TAG = "LtCameraOpt";

	private Camera mCamera = null;

	private int cameraPosition = CameraInfo.CAMERA_FACING_FRONT;
	private int displayOrientation = 90;

	private SurfaceHolder mSurfaceHolder = null;
	private int mWidth = 0;
	private int mHeight = 0;

	private LtCameraOptCallBack mLtCameraOptCallBack = null;

	private AvcEncoder avcEncoder = null;

	private ArrayList<ByteBuffer> mFrameQueue = new ArrayList<ByteBuffer>();

	private FileOutputStream out = null;

	private final static String SAVE_PATH = "/mnt/sdcard/Download";
	private final String SAVE_FILE_PATH = "/mnt/sdcard/Download/codec.yuv";

	private File saveFile = null;

	private FileOutputStream saveFileOut = null;

	public void setLtCameraOptCallBack(LtCameraOptCallBack cb) {

		this.mLtCameraOptCallBack = cb;
	}

	/**
	 * Returns 1 on success, -1 for a null holder or when no camera has the wanted facing, and 0
	 * when any step throws, after releasing the camera if it was opened.
	 */
	public int initCameara(SurfaceHolder holder, int width, int height) {

		if (holder == null) {

			Log.e(TAG, "initCameara fail,hodler is null");

			return -1;
		}

		this.mSurfaceHolder = holder;

		mWidth = width;
		mHeight = height;

		int result = 1;

		try {

			CameraInfo localCameraInfo = new CameraInfo();

			int n = Camera.getNumberOfCameras();
			int i = 0;

			boolean bIsOpen = false;

			while (i < n) {

				Camera.getCameraInfo(i, localCameraInfo);

				if (localCameraInfo.facing == cameraPosition) {

					mCamera = Camera.open(i);
					bIsOpen = true;

					break;
				}

				i++;
			}

			// With no camera of this facing, mCamera stays null, so getdata(), change() and
			// getIsRunning() treat the object as not running.
			if (bIsOpen == false) {

				return -1;

			}

			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.setDisplayOrientation(displayOrientation);

			Camera.Parameters localParameters = mCamera.getParameters();

			for (Size mSize : localParameters.getSupportedPreviewSizes()) {

				Log.e(TAG, mSize.width + "----" + mSize.height);
			}

			localParameters.setPreviewFormat(ImageFormat.NV21);
			localParameters.setPreviewSize(mWidth, mHeight);

			mCamera.setParameters(localParameters);
			mCamera.startPreview();
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();

			avcEncoder = new AvcEncoder(mWidth, mHeight, 10, 921800);

		} catch (Exception e) {

			Log.e("jw", "camera error:" + Log.getStackTraceString(e));

			destroyCamera();

			result = 0;
		}

		return result;

	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (mLtCameraOptCallBack != null) {

				mLtCameraOptCallBack.onCameraYuvNv21CallBack(data);
			}

			int encodedSize = -1;

			try {

				// The encoded frame is written into the shared h264 buffer, and encodedSize is its
				// length. Zero or less means this frame gave no output.
				encodedSize = avcEncoder.offerEncoder(data, h264);

				if (encodedSize > 0) {

					if (mLtCameraOptCallBack != null) {

						mLtCameraOptCallBack.onCameraH264CallBack(h264, encodedSize);

					} else {
						pushFrame(h264, encodedSize);
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	};

	/**
	 * One 1048576-byte buffer is reused for every frame, so a callback receiver must copy the
	 * bytes it keeps before the next frame's encode overwrites them.
	 */
	byte h264[] = new byte[1048576];

	/**
	 * Past 500 queued frames the whole queue is dropped, not just the oldest. Each frame is
	 * copied, and the copy's position is left at nLen, so readers must flip it or use its backing
	 * array.
	 */
	public void pushFrame(byte[] pData, int nLen) {

		if (mFrameQueue.size() > 500) {

			mFrameQueue.clear();

		}

		ByteBuffer data = ByteBuffer.allocate(nLen);
		data.put(pData, 0, nLen);
		mFrameQueue.add(data);
	}

	/**
	 * Returns the oldest queued frame, or null when the camera is closed or nothing is queued.
	 */
	public ByteBuffer getdata() {

		if (mCamera == null) {

			Log.e(TAG, "no open");

			return null;
		}

		if (mFrameQueue.size() > 0) {
			ByteBuffer data = mFrameQueue.get(0);

			mFrameQueue.remove(0);
			return data;
		}

		return null;
	}

	/**
	 * The first call only opens the file for overwrite; later calls write their data to that
	 * stream.
	 */
	private void saveFile(byte[] data) {

		if (data == null) {
			return;
		}

		if (saveFile == null) {

			try {
				saveFile = new File(SAVE_FILE_PATH);

				saveFileOut = new FileOutputStream(saveFile, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();

				Log.e(TAG, "new FileOutputStream fail ......");

			}
		} else {

			try {
				saveFileOut.write(data);

				Log.e(TAG, "FileOutputStream write success ......");
			} catch (IOException e) {
				e.printStackTrace();

				Log.e(TAG, "FileOutputStream write fail ......");

			}

		}

	}

	/**
	 * If no camera of the other facing exists, cameraPosition stays the same and the same camera
	 * is reopened.
	 */
	public void change() {

		if (mCamera == null) {

			Log.e(TAG, "no runing now");

			return;
		}

		CameraInfo localCameraInfo = new CameraInfo();
		int k = 0;

		while (k < Camera.getNumberOfCameras()) {
			Camera.getCameraInfo(k, localCameraInfo);
			if (cameraPosition == CameraInfo.CAMERA_FACING_BACK) {

				if (localCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					displayOrientation = 90;
					cameraPosition = CameraInfo.CAMERA_FACING_FRONT;
					break;
				}
			} else if (localCameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				displayOrientation = 90;
				cameraPosition = CameraInfo.CAMERA_FACING_BACK;
				break;
			}
			k++;
		}

		destroyCamera();
		initCameara(mSurfaceHolder, mWidth, mHeight);

	}

	public void destroyCamera() {

		if (mCamera == null) {
			return;
		}
		// Clearing the callback first keeps frames from arriving while the camera is stopped and
		// released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;

		if (avcEncoder != null) {
			avcEncoder.close();
		}

		mFrameQueue.clear();

	}

	public boolean getIsRunning() {
		return mCamera != null;

	}

}
