/*
 * Shows a live camera stream in a full-screen activity and lets the user steer the camera, listen,
 * talk and switch stream quality. onCreate reads the device id and credentials from the intent,
 * builds the video view and two control pages, and posts LAYOUT_INIT and VIDEO_PLAY to the
 * handler, which starts playback through play or playByAddress. The data-source and renderer
 * callbacks mostly package their arguments into messages, so UI updates and most of the connection
 * log in infoBuffer happen in handleMessage on the main thread. The player field is the shared
 * state: the stream controls check it for null, stopPlayer clears it, and a new stream can only
 * start after that. Sensor readings and the full-screen buttons switch orientation, and
 * changeLayout then hides or shows the controls and refits the picture through initMatrix.
 */
package com.zenratro.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.adapter.CameraControlPageAdapter;
import net.dramenix.xiaoxiao.external.CirclePageIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for the renderer's size changes, the data source's connection
 * events, clicks and touches, and the accelerometer and magnetometer.
 */
public class GlnkPlayActivityByZYT extends Activity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
		View.OnTouchListener, View.OnLongClickListener, View.OnClickListener, SensorEventListener {

	/**
	 * Message codes for the handler; the data-source callbacks also post raw codes 15 to 30 into
	 * the same switch, so a new code must not collide with those.
	 */
	private static final int LAYOUT_INIT = 1;
	private static final int VIDEO_PLAY = 2;
	private static final int VIDEO_GETCUR_TIME = 3;
	private static final int TALK_OPENED = 10;
	private static final int TALK_OPEN_TIMEOUT = 14;

	private HashMap<String, Object> dev = null;
	private GlnkPlayer player = null;
	private VideoRenderer renderer;
	private int screenWidth, screenHeight;
	private Rect rect = new Rect();
	private RelativeLayout videoWindow = null;
	private AView mVideoView = null;
	/**
	 * Zero-length array used only as a monitor, so the listen and talk click handlers run one at a
	 * time.
	 */
	private byte[] lock = new byte[0];
	private final String TAG = "zhu";

	/**
	 * Filled from the intent extras in onCreate; getStringExtra gives null for a missing extra,
	 * which the "" + concatenations later turn into the text null.
	 */
	private String _gid = "";
	private String _username = "";
	private String _password = "";
	/**
	 * Set only when the gid holds a colon; VIDEO_PLAY then connects by this address and port
	 * instead of by gid.
	 */
	private String sDevIp = "";
	private int nDevPort = 0;
	private ImageView ivBack;

	private SensorManager mSensorManager;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorMagnetometer;
	/**
	 * Latest accelerometer and magnetometer readings; each handled event replaces only its own
	 * sensor's array, so the rotation matrix combines a fresh reading with the last one kept for
	 * the other sensor.
	 */
	private float[] mAccelerometerData = new float[3];
	private float[] mMagnetometerData = new float[3];
	/**
	 * Time of the last handled sensor event, used to process at most one event per second.
	 */
	private long prevTimeStamp = System.currentTimeMillis();
	private Display mDisplay;
	View cameraController;

	// 用于申请动态权限
	final int mAudioRequestCode = 100;
	int state = 2;
	/**
	 * Last video size reported through message 15; both stay zero until the first report, and
	 * initMatrix then leaves the matrix reset.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private CheckBox checkBoxListen, checkBoxTalk;
	private ImageButton btnCameraMic;
	ImageView cameraImageSoundInput;

	CirclePageIndicator circlePageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_glnk_play_by_zyt);
		// On API 23 and above, collects the permissions not yet granted; if any are missing the
		// whole list is requested under mAudioRequestCode, and the answer arrives in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO,
					Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
			List<String> list = new ArrayList<>();
			for (int i = 0; i < mPermissionList.length; i++) {
				if (ContextCompat.checkSelfPermission(this, mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
					list.add(mPermissionList[i]);
				}
			}
			if (list.size() > 0) {
				ActivityCompat.requestPermissions(this, mPermissionList, mAudioRequestCode);
			}
		}
		videoWindow = findViewById(R.id.video_window0_custom);
		// The AView is added in code to the video window at wrap-content size, and each renderer
		// built in play or playByAddress draws into it.
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		Log.d(TAG, "addView");
		videoWindow.addView(mVideoView, params);

		ivBack = findViewById(R.id.back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		_gid = intent.getStringExtra("_gid");
		_username = intent.getStringExtra("_username");
		_password = intent.getStringExtra("_passwd");

		Log.d("debug", "playGID========" + _gid);
		Log.d("debug", "playUsername========" + _username);

		// The goosvr address is only written to the connection log.
		String goosvr = GlnkClient.getInstance().getGoosvrIp("" + _gid);
		Log.d(TAG, "lbs time = " + GlnkClient.getInstance().getDevLbsSvrTime("" + _gid));
		
		// A gid with text before a colon and a number after it sets sDevIp and nDevPort; anything
		// after a second colon is ignored, and a non-numeric second part makes parseInt throw.
		String[] split = ("" + _gid).split(":");
		if (split.length>1) {
			sDevIp = split[0];
			nDevPort = Integer.parseInt(split[1]);
		}
		Log.d(TAG, "sDevIp = " + sDevIp);
		infoBuffer.append(String.format("\ngoosvr[%s]", goosvr));
		Log.d(TAG, infoBuffer.toString());
		// Both messages run on the handler after onCreate returns, layout first; renderer is still
		// null then, so this layout pass refits nothing, and the picture is fitted when message 15
		// reports a size.
		handler.sendEmptyMessage(LAYOUT_INIT);
		handler.sendEmptyMessageDelayed(VIDEO_PLAY, 0);
		ViewPager viewPager = findViewById(R.id.camera_view_pager);
		LayoutInflater inflater = getLayoutInflater();
		ArrayList<View> pageViews = new ArrayList<>();
		View firstPage = inflater.inflate(R.layout.camera_control_page_first, viewPager, false);
		pageViews.add(firstPage);
		View secondPage = inflater.inflate(R.layout.camera_control_page_second, viewPager, false);
		pageViews.add(secondPage);

		// Page one holds the direction, debug, resolution and full-screen buttons; page two holds
		// listen, talk and the push-to-talk mic.
		CameraControlPageAdapter adapter = new CameraControlPageAdapter(pageViews);
		viewPager.setAdapter(adapter);
		checkBoxListen = secondPage.findViewById(R.id.checkBox30_zyt);
		checkBoxListen.setOnClickListener(this);
		checkBoxTalk = secondPage.findViewById(R.id.checkBox31_zyt);
		checkBoxTalk.setOnClickListener(this);

		firstPage.findViewById(R.id.control_up).setOnClickListener(v -> {
			moveUp();
		});
		firstPage.findViewById(R.id.control_down).setOnClickListener(v -> {
			moveDown();
		});
		firstPage.findViewById(R.id.control_left).setOnClickListener(v -> {
			moveLeft();
		});
		firstPage.findViewById(R.id.control_right).setOnClickListener(v -> {
			moveRight();
		});

		btnCameraMic = secondPage.findViewById(R.id.camera_mic);
		// The mic button stays disabled until TALK_OPENED reports a successful talk start.
		btnCameraMic.setEnabled(false);
		btnCameraMic.setVisibility(View.VISIBLE);
		btnCameraMic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Push-to-talk: down unmutes, and up or cancel mutes. Other actions are not
				// consumed.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					if (player != null) {
						player.setMicrophoneMute(false);
						cameraImageSoundInput.setVisibility(View.VISIBLE);
						Log.e(TAG, "ACTION_DOWN .............");
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (player != null) {
						Log.e(TAG, "ACTION_UP .............");
						player.setMicrophoneMute(true);
						cameraImageSoundInput.setVisibility(View.INVISIBLE);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					Log.e(TAG, "ACTION_CANCEL .............");
					if (player != null) {
						player.setMicrophoneMute(true);
					}
					cameraImageSoundInput.setVisibility(View.INVISIBLE);
					break;
				}
				default: {
					return false;
				}
				}
				return true;
			}
		});

		debugLeft = firstPage.findViewById(R.id.debug_left);
		debugUp = firstPage.findViewById(R.id.debug_up);
		debugRight = firstPage.findViewById(R.id.debug_right);
		debugDown = firstPage.findViewById(R.id.debug_down);
		// Debug buttons shift the renderer's matrix by 100 pixels; the shift lasts only until the
		// next initMatrix call resets the matrix.
		debugLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (renderer != null) {
					((AViewRenderer) renderer).getMatrix().postTranslate(-100, 0);
				}
			}
		});
		debugUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (renderer != null) {
					((AViewRenderer) renderer).getMatrix().postTranslate(0, -100);
				}
			}
		});
		debugRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (renderer != null) {
					((AViewRenderer) renderer).getMatrix().postTranslate(100, 0);
				}
			}
		});
		debugDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (renderer != null) {
					((AViewRenderer) renderer).getMatrix().postTranslate(0, 100);
				}
			}
		});

		circlePageIndicator = this.findViewById(R.id.circle_page_indicator);
		circlePageIndicator.setViewPager(viewPager);
		circlePageIndicator.setCentered(true);

		debugScreen = firstPage.findViewById(R.id.debug_full_screen);
		debugScreen.setOnClickListener(v -> {
			toFullScreen();
		});

		// Either sensor may be null on a device without it; onStart registers only the ones that
		// exist.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		cameraController = findViewById(R.id.camera_controller);

		textChangeResolution = firstPage.findViewById(R.id.text_change_resolution);
		textCurrentResolution = firstPage.findViewById(R.id.text_current_resolution);
		textChangeResolution.setOnClickListener(v -> {
			toChangeResolution();
		});
		initTextResolutionGroup();

		textFullScreen = firstPage.findViewById(R.id.text_full_screen);
		textFullScreen.setOnClickListener(v -> {
			toFullScreen();
		});

		GestureDetector gestureDetector = new GestureDetector(GlnkPlayActivityByZYT.this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// The axis with the larger speed wins and must exceed 500 pixels per
						// second: velocityX -800 with velocityY 300 picks X and calls moveLeft,
						// while 400 with 100 moves nothing.
						float absX = Math.abs(velocityX);
						float absY = Math.abs(velocityY);
						if (absY > absX) {
							if (absY > 500) { // velocityY > 0 表示向下滑动，  velocityY<0 表示向上滑动
								if (velocityY > 0) {
									moveDown();
								} else {
									moveUp();
								}
							}
						} else {
							if (absX > 500) { // velocityX > 0 表示向右滑动, velocityX < 0 表示向左滑动
								if (velocityX > 0) {
									moveRight();
								} else {
									moveLeft();
								}
							}
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}
				});
		videoWindow.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

		cameraImageSoundInput = secondPage.findViewById(R.id.image_camera_sound_input);
		cameraImageSoundInput.setImageResource(R.drawable.ic_camera_mic_sound);
		cameraImageSoundInput.setVisibility(View.INVISIBLE);
		// Applies the starting orientation once, hiding the controls if the activity opens in
		// landscape.
		changeLayout(getResources().getConfiguration());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events within 1000 ms of the last handled one are dropped whatever sensor sent them, so
		// with both sensors registered some readings of each are skipped.
		long curTimestamp = System.currentTimeMillis();
		if (curTimestamp - prevTimeStamp < 1000) {
			return;
		}
		prevTimeStamp = curTimestamp;
		// Only landscape is handled, so tilt can return to portrait or request sensor landscape,
		// but does nothing while in portrait.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				mAccelerometerData = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagnetometerData = event.values.clone();
				break;
			default:
				return;
		}
		float[] rotationMatrix = new float[9];
		// If the matrix cannot be computed, orientationValues stays all zero and none of the
		// branches below fires.
		boolean rotationOK = SensorManager.getRotationMatrix(rotationMatrix, null, mAccelerometerData, mMagnetometerData);
		float[] mRotationMatrix = rotationMatrix.clone();
		float orientationValues[] = new float[3];
		if (rotationOK) {
			SensorManager.getOrientation(mRotationMatrix, orientationValues);
		}
		float azimuth = orientationValues[0];
		float pitch = orientationValues[1];
		float roll = orientationValues[2];

		// Pitch and roll come in radians, so 0.7 is about 40 degrees. Strong pitch while the
		// display is rotated 90 or 270 forces portrait; strong roll requests sensor landscape when
		// it is positive at 90 or negative at 270.
		if (Math.abs(pitch) > 0.7f   && (mDisplay.getRotation() == Surface.ROTATION_90 || mDisplay.getRotation() == Surface.ROTATION_270)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (Math.abs(roll) > 0.7f && mDisplay.getRotation() == Surface.ROTATION_90 && roll > 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (Math.abs(roll) > 0.7f && mDisplay.getRotation() == Surface.ROTATION_270 && roll < 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onPortrait() {
		cameraController.setVisibility(View.VISIBLE);
	}

	private void onLandScape() {
		cameraController.setVisibility(View.GONE);
	}

	/**
	 * Refits the renderer's matrix with the stored videoWidth and videoHeight; does nothing before
	 * play or playByAddress has created a renderer.
	 */
	private void setVideoWidthHeight(int width, int height) {
		if (renderer != null) {
			initMatrix(((AViewRenderer)renderer).getMatrix(), videoWidth, videoHeight);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so tilt handling only runs while the
		// activity is visible.
		if (mSensorAccelerometer != null) {
			mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (mSensorMagnetometer != null) {
			mSensorManager.registerListener(this, mSensorMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	Button debugLeft, debugUp, debugRight, debugDown;
	private Button debugScreen;
	TextView textChangeResolution, textCurrentResolution, textFullScreen;

	@Override
	public void onClick(View v) {
		// Handles only the listen and talk check boxes; other views given this listener fall
		// through the switch.
		switch (v.getId()) {
		case R.id.checkBox30_zyt: {
			synchronized (lock) {
				boolean bTrack = ((CheckBox) v).isChecked();
				if (player != null) {
					GlnkDataSource source = (GlnkDataSource) player.getDataSource();
					if (bTrack) {
						// A return of -20 from startTracking unchecks the box again; other results
						// leave it checked.
						int ret = source.startTracking();
						if (ret == -20) {
							checkBoxListen.setChecked(false);
						}
					} else {
						source.stopTracking();
					}
				}
				break;
			}
		}
		case R.id.checkBox31_zyt: {
			synchronized (lock) {
				boolean bTalk = ((CheckBox) v).isChecked();
				if (player != null) {
					btnCameraMic = findViewById(R.id.camera_mic);
					GlnkDataSource source = (GlnkDataSource) player.getDataSource();
					if (bTalk) {

						// A return of -20 resets the box and shows a toast asking to turn
						// listening off; 0 locks the box and starts the 8 second
						// TALK_OPEN_TIMEOUT, which TALK_OPENED removes when onTalkingResp answers.
						int nRet = source.startTalking();
						if (nRet == -20) {
							checkBoxTalk.setClickable(true);
							checkBoxTalk.setChecked(false);
							Toast.makeText(GlnkPlayActivityByZYT.this, "不支持全双工,请关闭监听", Toast.LENGTH_SHORT).show();
							return;
						} else {
							System.out.println("startTalking: " + nRet);
						}
						if (nRet == 0) { // 禁用
							checkBoxTalk.setClickable(false);
							handler.sendEmptyMessageDelayed(TALK_OPEN_TIMEOUT, 8000);
						}

					} else {
						// Turning talk off disables the push-to-talk button again.
						source.stopTalking();
						btnCameraMic.setEnabled(false);
					}
				}
			}
		}
		}
	}

	/**
	 * 动态权限申请结果的回调：只要有被拒绝的权限，就跳转到本应用的设置界面
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == mAudioRequestCode) {
			boolean isOK = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isOK = false;
				}
			}
			if (!isOK) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", getPackageName(), null));
				} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Does nothing and returns false while a player exists, so callers must stopPlayer first to
	 * reconnect. The stream settings are read from VersionManager on every call, which is how a
	 * resolution change takes effect.
	 */
	private boolean play() {
		System.out.println("onplay===========");
		if (player == null) {
			// A renderer left from an earlier stream is released before a new one is bound to the
			// same AView.
			if (renderer != null) {
				renderer.release();
			}
			renderer = new AViewRenderer(GlnkPlayActivityByZYT.this, mVideoView);
			System.out.println("listern===========");
			renderer.setOnVideoSizeChangedListener(this);
			System.out.println("listern===========");
			boolean ifEnc = VersionManager.getInstance().getIfEnc();
			int channelNo = VersionManager.getInstance().getChannelNo();
			int streamId = VersionManager.getInstance().getStreamType();
			int typeId = VersionManager.getInstance().getDataType();
			VersionManager.getInstance().getStreamType();
			GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
			// With encryption off the password is sent as text; with it on, as the bytes returned
			// by Encrypt.getEncryPwdByte.
			if (!ifEnc) {
				source.setMetaData("" + _gid, "" + _username, "" + _password, channelNo, streamId, typeId);
			} else {
				byte[] pktPwd = Encrypt.getEncryPwdByte(_password);
				source.setMetaData(_gid, _username, pktPwd, channelNo, streamId, typeId);
			}

			source.setGlnkDataSourceListener(this);
			source.setTalkVolue(1.0);
			source.setTrackVole(1.0);
			// The player is prepared, given its source and renderer, then started; from then on
			// the listener callbacks report progress through the handler.
			player = new GlnkPlayer();
			player.prepare();
			player.setDataSource(source);
			player.setDisplay(renderer);
			player.start();
			return true;
		}
		return false;
	}

	/**
	 * Same steps as play, but connects to sDevIp and nDevPort through setMetaData2 and always
	 * passes the password as text; returns false without doing anything while a player exists.
	 */
	private boolean playByAddress() {
		if (player == null) {
			if (renderer != null) {
				renderer.release();
			}
			renderer = new AViewRenderer(GlnkPlayActivityByZYT.this, mVideoView);
			renderer.setOnVideoSizeChangedListener(this);
			VersionManager.getInstance().getIfEnc();
			int channelNo = VersionManager.getInstance().getChannelNo();
			int streamId = VersionManager.getInstance().getStreamType();
			int typeId = VersionManager.getInstance().getDataType();
			VersionManager.getInstance().getStreamType();

			GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
			source.setMetaData2(sDevIp, nDevPort, "" + _username, "" + _password, channelNo, streamId, typeId);
			Log.e(TAG, "sDevIp = " + sDevIp + ":" + nDevPort);
			source.setGlnkDataSourceListener(this);
			source.setTalkVolue(1.0);
			player = new GlnkPlayer();
			player.prepare();
			player.setDataSource(source);
			player.setDisplay(renderer);
			player.start();
			return true;
		}
		return false;
	}

	/**
	 * Stops the source's stream before stopping and releasing the player, then clears player so
	 * play can build a new one; a second call finds player null and does nothing.
	 */
	private void stopPlayer() {

		if (player != null) {
			GlnkDataSource source = (GlnkDataSource) player.getDataSource();
			source.stopStream();
			player.stop();
			player.release();
			player = null;
			Log.e(TAG, "stopp .........." );
		}
	}

	/**
	 * Removes any pending position poll, then runs stopPlayer on a new thread so the caller does
	 * not wait for the stream to close; player is cleared from that thread.
	 */
	private void stopPlayerInBackground() {
		handler.removeMessages(VIDEO_GETCUR_TIME);
		new Thread() {
			@Override
			public void run() {
				super.run();
				stopPlayer();
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing VIDEO_PLAY first keeps a queued start, such as the one toChangeResolution
		// posts, from building a player after teardown.
		handler.removeMessages(VIDEO_PLAY);
		stopPlayerInBackground();
		if (renderer != null) {
			renderer.release();
		}
		GlnkClient.getInstance().release();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Claims the down so the up arrives; on up it sends PTZ command 0, 0 through the source's
		// channel and reports a click.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			return true;
		}
		case MotionEvent.ACTION_UP: {
			if (player != null) {
				GlnkDataSource source = (GlnkDataSource) player.getDataSource();
				source.getGlnkChannel().sendPTZCmd(0, 0);
			}
			return v.performClick();
		}
		default: {
			break;
		}
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * 设置控件显示画面大小logic
	 * 
	 */
	private void initVideoWindowLayout() {
		// The screen size is only read and logged; the refit itself works from the video window's
		// own size.
		System.out.println("initLayout========");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		Log.d("screenWH",
				String.format("screenWidth:%d, screenHeight:%d", screenWidth, screenHeight));
		setVideoWidthHeight(screenWidth, screenHeight);
	}

	/**
	 * Fits the video inside the window keeping its aspect ratio and centres it. For a 1280x720
	 * video in a 1080x1920 window: sx 0.84375, sy about 2.667, scale 0.84375, the picture becomes
	 * 1080x607.5, so dx is 0 and dy 656.25. If any size is zero, as before layout or before the
	 * first size report, the matrix stays identity.
	 */
	private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
		matrix.reset(); // 每次改变都重置一下
		int viewWidth = videoWindow.getWidth();
		int viewHeight = videoWindow.getHeight();
		Log.e("screenWH", "videoWidth = " + videoWidth + ",videoHeight = " + videoHeight);
		Log.e("screenWH", "winWidth = " + viewWidth + ",winHeight = " + viewHeight);
		if(videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
			float sx = (float) viewWidth / videoWidth;
			float sy = (float) viewHeight / videoHeight;
			float scale = Math.min(sx, sy);

			// 居中显示: 平移
			float dx = (viewWidth - scale * videoWidth) / 2;
			float dy = (viewHeight - scale * videoHeight) / 2;

			matrix.postScale(scale, scale);
			matrix.postTranslate(dx, dy);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the control pager and portrait shows it; any other orientation changes
	 * neither, but the picture is refit in every case through LAYOUT_INIT.
	 */
	private void changeLayout(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(TAG, "横屏");
			onLandScape();
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e(TAG, "竖屏");
			onPortrait();
		}
		handler.sendEmptyMessage(LAYOUT_INIT);
	}

	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINESE);
	/**
	 * Connection log that the handler and onOpenVideoProcess only append to and write to logcat;
	 * it grows for the life of the activity.
	 */
	private StringBuffer infoBuffer = new StringBuffer();

	/**
	 * Created with the activity on the main thread, so every message, including those posted by
	 * the listener callbacks, is handled there; the callbacks only build messages and the view
	 * work happens here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LAYOUT_INIT: {
				initVideoWindowLayout();
				break;
			}
			case VIDEO_PLAY: {
				// sDevIp keeps its initial value unless onCreate split a host:port pair out of the
				// gid. In that case playByAddress connects by address instead of by gid.
				if (sDevIp != "") {
					playByAddress();
					System.out.println("play2==========");
				} else {
					play();
					System.out.println("play==========");
				}
				break;
			}
			// Polls every 500 ms, starting after a successful authorization. The loop ends by
			// itself once player is null. stopPlayerInBackground also removes any pending poll.
			case VIDEO_GETCUR_TIME: {
				if (player != null) {
					player.getCurrentPosition();
					handler.sendEmptyMessageDelayed(VIDEO_GETCUR_TIME, 500);
				}
				break;
			}
			// Runs when no talk response arrived within 8 seconds: unchecks talk, makes the box
			// clickable and keeps the mic button disabled.
			case TALK_OPEN_TIMEOUT: {
				checkBoxTalk.setChecked(false);
				checkBoxTalk.setClickable(true);
				btnCameraMic.setEnabled(false);
				Toast.makeText(getBaseContext(), "开启对讲超时", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case TALK_OPENED: {
				int nResult = msg.arg1;
				// Result 1 enables push-to-talk with the mic muted, so sound goes out only while
				// the mic button is held; any other result resets the box and shows the code.
				// Either way the pending timeout is removed.
				if (nResult == 1) {
					Toast.makeText(GlnkPlayActivityByZYT.this, "对讲打开成功", Toast.LENGTH_LONG).show();
					checkBoxTalk.setClickable(true);
					btnCameraMic.setEnabled(true);
					if (player != null) {
						player.setMicrophoneMute(true);
					}
				} else {
					checkBoxTalk.setChecked(false);
					checkBoxTalk.setClickable(true);
					Toast.makeText(GlnkPlayActivityByZYT.this, "对讲失败,错误码:  " + nResult, Toast.LENGTH_LONG).show();
				}
				handler.removeMessages(TALK_OPEN_TIMEOUT);
				break;
			}
			// Posted by onVideoSizeChanged; the size is stored for later refits and the matrix is
			// refit at once.
			case 15: {
				int nWidth = msg.arg1; // 视频宽度
				int nHeight = msg.arg2; // 视频高度
				videoWidth = nWidth;
				videoHeight = nHeight;

				Log.e(TAG, "video size change nWidth = " + nWidth + ",nHeight = " + nHeight);

				if (renderer != null) {
					initMatrix(((AViewRenderer)renderer).getMatrix(), nWidth, nHeight);
					System.out.println("renderer==========");
				}
				infoBuffer.append(
						String.format("\n[%s]onDisplay: %dx%d", dateFormat.format(new Date()), nWidth, nHeight));
				Log.d("infobuffer", infoBuffer.toString());
				break;
			}
			case 16: { // 连接
				infoBuffer.append(String.format("\n[%s]onConnecting", dateFormat.format(new Date())));
				Log.d("infobuffer", infoBuffer.toString());
				break;
			}
			case 17: { // p2p/fwd连接成功
				Bundle bundle = msg.getData();
				int nport = bundle.getInt("port");
				String sIp = bundle.getString("ip");
				int mode = bundle.getInt("mode");
				// A port of 0 logs the ip argument as a state text instead of the mode, address
				// and port.
				if (nport == 0 ) {
					infoBuffer.append(String.format("\nonState: %s", sIp));
					Log.d("infobuffer", infoBuffer.toString());
					Log.e(TAG, "port == 0 .............");
				}else{
					infoBuffer.append(String.format("\n[%s]onConnected\nmode: %d, ip: %s, port: %d",
							dateFormat.format(new Date()), mode, sIp, nport));
					Log.d("infobuffer", infoBuffer.toString());
					Log.e(TAG, "port != 0 .............");
				}
				Log.e(TAG, "onconected .............");
				break;
			}
			case 18: {
				int nResult = msg.arg1;
				Log.e(TAG, "on auth ............. result = " + nResult);
				String tipsStr = ErrorCodeToStr.getAuthErrStrByErrcode(nResult);
				if (tipsStr != null) {
					infoBuffer.append(String.format("\n[%s]onAuthorized\nresult: %s [%d]",
							dateFormat.format(new Date()), tipsStr, nResult));
				} else {
					infoBuffer.append(String.format("\n[%s]onAuthorized\nresult: %d", dateFormat.format(new Date()),
							nResult));
				}
				Log.d("infobuffer", infoBuffer.toString());
				// Only result 1 starts the 500 ms position poll.
				if (nResult == 1) {
					handler.sendEmptyMessageDelayed(VIDEO_GETCUR_TIME, 500);
				}
				break;
			}
			case 19: {
				int nRate = msg.arg1;
				break;
			}
			case 20: { // 断开
				int result = msg.arg1;
				String tipsStr = ErrorCodeToStr.getConnErrStrByErrcode(result);
				if (tipsStr != null) {
					infoBuffer.append(String.format("\n[%s]onDisconnected\nresult:%s [%d]",
							dateFormat.format(new Date()), tipsStr, result));
				} else {
					infoBuffer.append(String.format("\n[%s]onDisconnected\nresult: %d",
							dateFormat.format(new Date()), result));
				}
				Log.d("infobuffer", infoBuffer.toString());
				break;
			}
			case 21: {
				Bundle bundle = msg.getData();
				int nport = bundle.getInt("port");
				String sIp = bundle.getString("ip");
				int mode = bundle.getInt("mode");
				infoBuffer.append(String.format("\n[%s]onModeChanged\nmode: %d, ip: %s, port: %d",
						dateFormat.format(new Date()), mode, sIp, nport));
				Log.d("infobuffer", infoBuffer.toString());
				break;
			}
			case 22: {
				infoBuffer.append(String.format("\n[%s]onReConnecting", dateFormat.format(new Date())));
				Log.d("infobuffer", infoBuffer.toString());
				break;
			}
			case 23: {
				Bundle bundle = msg.getData();
				int nCommandId = bundle.getInt("type");
				byte[] buffer = bundle.getByteArray("data");
				break;
			}
			case 24: {
				Bundle bundle = msg.getData();
				byte[] buffer = bundle.getByteArray("data");
				break;
			}
			// Carries the JSON bytes from onJsonDataRsp, turned into text with the platform
			// default charset.
			case 30: {
				Bundle bundle = msg.getData();
				byte[] jsonStrR = bundle.getByteArray("data");
				String sJson = new String(jsonStrR);
				parseVideoReqJson(sJson);
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * Only type 7 is recognised, and for it versionMajor is read; other types are logged, and
	 * malformed JSON or a missing key ends in a printed stack trace.
	 */
	public void parseVideoReqJson(String sJson) {
		Log.e(TAG, "sJson = " + sJson);
		try {
			JSONObject jsonObject = new JSONObject(sJson);
			int nIOType = jsonObject.getInt("type");
			if (nIOType == 7) {
				int versionMajor = jsonObject.getInt("versionMajor");


			} else {
				Log.e(TAG, "unknow type = " + nIOType + ",json = " + sJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener callbacks below copy their arguments into a Message or Bundle and post it under
	 * the codes 15 to 30 that handleMessage switches on.
	 */
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int nWidth, int nHeight) {
		System.out.println("画面===========");
		Message msg = new Message();
		msg.what = 15;
		msg.arg1 = nWidth;
		msg.arg2 = nHeight;
		handler.sendMessage(msg);
	}

	@Override
	public void onConnecting() {
		handler.sendEmptyMessage(16);
	}

	@Override
	public void onConnected(int mode, String ip, int port) {
		System.out.println("连接成功=======");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		bundle.putString("ip", ip);
		bundle.putInt("port", port);
		msg.setData(bundle);
		msg.what = 17;
		handler.sendMessage(msg);
	}

	@Override
	public void onAuthorized(int result) {
		System.out.println("验证成功=======");
		Message msg = new Message();
		msg.arg1 = result;
		msg.what = 18;
		handler.sendMessage(msg);
		Log.e(TAG, "onAuthorized = " + result);
	}

	@Override
	public void onDataRate(int rate) {
		Message msg = new Message();
		msg.arg1 = rate;
		msg.what = 19;
		handler.sendMessage(msg);
	}

	@Override
	public void onDisconnected(int result) {
		Message msg = new Message();
		msg.arg1 = result;
		msg.what = 20;
		handler.sendMessage(msg);
	}

	@Override
	public void onModeChanged(int mode, String ip, int port) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		bundle.putString("ip", ip);
		bundle.putInt("port", port);
		msg.setData(bundle);
		msg.what = 21;
		handler.sendMessage(msg);
	}

	@Override
	public void onReConnecting() {
		handler.sendEmptyMessage(22);
	}

	@Override
	public void onIOCtrl(int type, byte[] buffer) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putByteArray("data", buffer);
		msg.setData(bundle);
		msg.what = 23;
		handler.sendMessage(msg);
	}

	@Override
	public void onIOCtrlByManu(byte[] buffer) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", buffer);
		msg.setData(bundle);
		msg.what = 24;
		handler.sendMessage(msg);
	}

	@Override
	public void onTalkingResp(int result) {
		Message msg = new Message();
		msg.arg1 = result;
		msg.what = TALK_OPENED;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAppVideoFrameRate(int rate) {

	}

	@Override
	public void onEndOfFileCtrl(int ctrl) {

	}

	@Override
	public void onGetFwdAddr(int result, String ip, int port) {

	}

	@Override
	public void onPermision(int permission) {
		Log.e(TAG, "onPermision arg0 = " + permission);
	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onLocalFileOpenResp(int result, int duration) {

	}

	@Override
	public void onLocalFilePlayingStamp(int stamp) {

	}

	@Override
	public void onOpenVideoProcess(int step) {
		String value = "";
		if (step == 1) {
			value = "启动 p2p udp";
		} else if (step == 2) {
			value = "启动 p2p tcp";
		} else if (step == 3) {
			value = "启动conn fwdsvr流程";
		} else if (step == 4) {
			value = "开始连接goosvr获取fwdsvr地址";
		} else if (step == 5) {
			value = "开始连接fwdsvr";
		} else if (step == 6) {
			value = "未从lbs获取到 goosvr addr";
		} else if (step == 7) {
			value = "已连接到goosvr,开始请求fwd地址";
		} else if (step == 8) {
			value = "连接goosvr 失败";
		} else if (step == 9) {
			value = "已连接到goosvr,等待数据返回失败，重新连接goosvr";
		} else if (step == 10) {
			value = "断开fwd连接";
		} else if (step == 11) {
			value = "fwd已连接，开始发送登录设备请求";
		} else if (step == 13) {
			value = "请求fwd连接失败";
		}
		if (value != "") {
			infoBuffer.append(String.format("\n[%s]ProState: %s ", dateFormat.format(new Date()), value));
			Log.d("debug", infoBuffer.toString());
		}
	}

	@Override
	public void onJsonDataRsp(byte[] data) {
		Log.e(TAG, "onJsonDataRsp 000");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		msg.setData(bundle);
		msg.what = 30;
		handler.sendMessage(msg);
		Log.e(TAG, "onJsonDataRsp 111");
	}

	@Override
	public void onRemoteFileCtrlResp2(int result, int ctrl) {

	}

	@Override
	public void onRemoteFileEOF() {

	}

	@Override
	public void onRemoteFileResp(int result, int a, int b) {

	}

	@Override
	public void onVideoFrameRate(int rate) {

	}

	/**
	 * Each direction sends its own command code through the source's channel, all four with the
	 * same second argument 4; without a player the press is ignored.
	 */
	private void moveUp() {
		if (player == null) return;
		GlnkDataSource source = (GlnkDataSource) player.getDataSource();
		source.getGlnkChannel().sendPTZCmd(9, 4);
	}

	private void moveDown() {
		if (player == null) return;
		GlnkDataSource source = (GlnkDataSource) player.getDataSource();
		source.getGlnkChannel().sendPTZCmd(10, 4);
	}

	private void moveLeft() {
		if (player == null) return;
		GlnkDataSource source = (GlnkDataSource) player.getDataSource();
		source.getGlnkChannel().sendPTZCmd(11, 4);
	}

	private void moveRight() {
		if (player == null) return;
		GlnkDataSource source = (GlnkDataSource) player.getDataSource();
		source.getGlnkChannel().sendPTZCmd(12, 4);
	}

	/**
	 * Flips between portrait and sensor landscape; the new configuration then reaches changeLayout
	 * through onConfigurationChanged or through a recreated onCreate.
	 */
	private void toFullScreen() {
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		}
	}

	/**
	 * Toggles stream type between 0 and 1 in VersionManager, tears the stream down and queues
	 * VIDEO_PLAY after 800 ms, when play reads the new type. stopPlayer runs on this thread, so
	 * player is already null when VIDEO_PLAY arrives. Any other type is kept, but the stream still
	 * restarts.
	 */
	private void toChangeResolution() {
		int streamType = VersionManager.getInstance().getStreamType();
		switch (streamType) {
		case 0:
			VersionManager.getInstance().setStreamType(1);
			break;
		case 1:
			VersionManager.getInstance().setStreamType(0);
			break;
		}
		stopPlayer();
		handler.sendEmptyMessageDelayed(VIDEO_PLAY, 800);
		initTextResolutionGroup();
	}

	/**
	 * Labels the current and target quality for types 0 and 1; other types leave both texts
	 * unchanged. Returns early if the views have not been found yet.
	 */
	private void initTextResolutionGroup() {
		if (textChangeResolution == null || textCurrentResolution == null) {
			return;
		}
		int streamType = VersionManager.getInstance().getStreamType();
		switch (streamType) {
		case 0:
			textCurrentResolution.setText(R.string.camera_resolution_high_current);
			textChangeResolution.setText(R.string.camera_resolution_to_low);
			break;
		case 1:
			textCurrentResolution.setText(R.string.camera_resolution_low_current);
			textChangeResolution.setText(R.string.camera_resolution_to_high);
			break;
		}
	}
}
