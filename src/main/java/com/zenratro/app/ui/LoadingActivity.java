/*
 * Startup screen that sets up the Glnk client for one device and then hands off to the play
 * screen. onCreate checks device support, initializes and starts the client singleton, registers
 * this activity as its device status listener and adds the gid from the launching intent. It then
 * copies gid, username and password from the intent into fields and posts a delayed message. The
 * handler reads those fields, opens the play screen with them and closes this one.
 */
package com.zenratro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.func.camera.AddCameraActivity;

public class LoadingActivity extends Activity implements OnDeviceStatusChangedListener{
	public String TAG = "LoadingActivity";
	private String gid="";
	private String username="";
	private String password="";
	
	ArrayList<HashMap<String, Object>> list1 = null;
	
	private FrameLayout frameLayout=null;
	
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Codes for the handler below: 3 opens the play screen and 4 opens the add-camera screen; any
	 * other code falls to the default branch and does nothing.
	 */
	private static final int LOAD_ADD = 4;
	private static final int LOAD_PLAY = 3;
	
	private static boolean bIsGlnkStart = true;
	static
	{
		try {
			Log.e("LoadingActivity-Java", "glnklib syslog sucess");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.e("LoadingActivity-Java", "UnsatisfiedLinkError");
			
			bIsGlnkStart =false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loading);
				
		// An exception from client setup is printed and closes this screen, so no play screen
		// opens with a client that was not set up.
		try {
			// On an unsupported phone a short toast is shown and the screen closes before any
			// client call, so no play message is ever posted.
			if (!GlnkClient.supported()) {
	    		Toast.makeText(this, "暂不支持的手机", Toast.LENGTH_SHORT).show();
	    		finish();
	    		return;
	    	}
		    
			GlnkClient.getInstance().init(this.getApplication(), "YOUR_APP_ID", "YOUR_APP_ID_NO", "YOUR_ACCOUNT_NO", 1, 1);
	    	GlnkClient.getInstance().setStatusAutoUpdate(true);
	    	GlnkClient.getInstance().setAppKey("YOUR_APP_KEY");
	    	GlnkClient.getInstance().setCliLbsType(4);
	   	 	GlnkClient.getInstance().start();
		
		VersionManager.getInstance().init();
		VersionManager.getInstance().setContext(LoadingActivity.this);
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(LoadingActivity.this);
		// This gid is read straight from the intent extra, before the fields below are filled from
		// the same extras.
		GlnkClient.getInstance().addGID(getIntent().getStringExtra("gid"));
		
		} catch (Exception e) {
			System.out.println("Loading Activity" + e );
			finish();
			return;
		}
		
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		System.out.println("gid========"+gid);
		System.out.println("username========"+username);
		// The password value is never printed; only null or a mask shows whether one was passed.
		System.out.println("password========"+(password == null ? null : "****"));
		System.out.println("play==========");		
		// The hand-off runs through the handler at least 100 ms later, after onCreate has
		// returned.
		handler.sendEmptyMessageDelayed(LOAD_PLAY, 100);
		if (bIsGlnkStart) {
			
		}
	}
	
	
	
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case LOAD_PLAY:
				intent = new Intent(LoadingActivity.this,GlnkPlayActivityByZYT.class);
				// Appending an empty string turns a missing gid into the text "null", so the play
				// screen always gets a non-null string under this key.
				intent.putExtra("_gid", gid+"");
				intent.putExtra("_username", username);
				intent.putExtra("_passwd", password);
				LoadingActivity.this.startActivity(intent);
				// Finishing here drops the loading screen from the back stack once the play screen
				// has been started.
				finish();
				break;
				
			case LOAD_ADD:
				intent = new Intent(LoadingActivity.this,AddCameraActivity.class);
				LoadingActivity.this.startActivity(intent);
				finish();
				break;
				
			default:
				break;
			}

		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
     	System.out.println("load destory========");
	}
	
	@Override
	public void onResume() {

		super.onResume();

	}
	
	

	@Override
	public void onChanged(String devId, int status) {
		Message msg = new Message();
		// Status changes are posted with code 1, which matches no case in the handler, so they are
		// dropped there.
		msg.what= 1;
		msg.obj = devId;
		msg.arg1 = status;
		handler.sendMessage(msg);
	}
	
	
	@Override
	public void onDevFunInfo(String devId, String sDevFunInfo) {
		Log.e("onDevFunInfo  ", devId + "," + "sDevFunInfo," +sDevFunInfo);
		
	}

	@Override
	public void onDevStVersion(String devId, int version) {
		
	}

	@Override
	public void onStDevList(String account, String list) {
		
	}

	@Override
	public void onDevVersion(String devId, String version) {
		
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		
	}

	@Override
	public void onPushSvrInfo(String host, String token, int port) {
		
	}

	@Override
	public void onStAuthResult(String token) {
		
	}

	@Override
	public void onDevDoorDellWebDomain(String devId, String domain, int port) {
		
	}

	@Override
	public void onDevLbsSvrTimeStamp(String devId, int time) {
		
	}

	@Override
	public void onDevNewLbs(String devId, int lbs) {
		
	}
	
}
