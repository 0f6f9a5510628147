/*
 * Runs Wi-Fi provisioning and server binding for a lock. When the intent carries a non-empty SSID
 * and password, a message posted one second later creates a ToLinkWifiConfig, starts a scan and
 * arms a 60 s timeout. The config callbacks move the NodeProgress through nodes 0 to 3 and report
 * each outcome by broadcast. The device's info string arrives through binding(), is split into ten
 * fields and uploaded with y05bindingdevice. The upload result is posted back to configHandler,
 * which cancels the timeout and shows the final dialog.
 */
package com.renrifen.smartlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmeria.widgetlibrary.NodeProgress;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.wifi.IWifiConfigListener;
import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.ToLinkWifiConfig;
import com.renrifen.smartlock.wifi.realtek.Y05binding;

/**
 * Implements both listener interfaces so that the provisioning object created in BROADCASTBIND can
 * report Wi-Fi, discovery and binding progress to this one activity.
 */
public class AddDevice extends BaseActivity implements IWifiConfigListener, Y05binding {
	
	private NodeProgress nodeProgress;
	private LinearLayout close_adddevice_ll;
	public static final String SSID = "ssid";
	public static final String PWD = "password";
	public static final String TYPE = "type";
	public static final String height="height";
	private String ssid = "";
	private String password = "";
	private ToLinkWifiConfig config;
	/**
	 * what codes handled by configHandler; the timeout, binding, result and start messages all
	 * share this one handler queue.
	 */
	public static final int ADDTIMEOUT = 1;
	public static final int Y05BINDING = 2;
	public static final int Y05BINDSUCCESS = 3;
	public static final int Y05BINDFAILED = 4;
	public static final int BROADCASTBIND = 5;
	/**
	 * Static flags, so they are readable outside this instance; isbinding lets only the first
	 * usable binding string through, and isAddingDevice is true from onCreate until onDestroy.
	 */
	public static boolean isaddSuccess=false;
	public static boolean isbinding=true;
	public static boolean isAddingDevice=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		
		nodeProgress = (NodeProgress) findViewById(R.id.nodeProgress);
		close_adddevice_ll  = (LinearLayout) findViewById(R.id.close_adddevice_ll);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.manya.add.device.send.info");
		intentFilter.addAction("com.manya.add.device.success");
		registerReceiver(broadcastReceiver, intentFilter);
		isbinding=true;
		isAddingDevice=true;
		ssid = getIntent().getStringExtra(SSID);
		password = getIntent().getStringExtra(PWD);
		getIntent().getIntExtra(TYPE, 0);
		int getheight=SharedPreferencesUtil.getheight(AddDevice.this);
		close_adddevice_ll.setMinimumHeight(getheight);
		close_adddevice_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		// With an empty SSID or password, no scan and no timeout are scheduled, and the screen
		// stays until closed; with both present it also stops a touch outside the window from
		// finishing the activity.
		if(!TextUtils.isEmpty(ssid)&&!TextUtils.isEmpty(password)){
			configHandler.sendEmptyMessageDelayed(BROADCASTBIND, 1000);
			setFinishOnTouchOutside(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending handler messages are removed here so that the delayed provisioning start, the
		// 60 s timeout or a result dialog cannot fire on a destroyed activity.
		if(config != null){
			// config exists only after BROADCASTBIND has run, so it is null if the activity closes
			// within the first second.
			config.exit();
		}
		unregisterReceiver(broadcastReceiver);
		configHandler.removeMessages(ADDTIMEOUT);
		configHandler.removeMessages(BROADCASTBIND);
		// Restores the gate so that a later launch accepts a binding string again.
		isbinding=true;
		isAddingDevice=false;
		DialogUtils.stopdialog();
		if (configHandler != null && configHandler.hasMessages(ADDTIMEOUT)) {
			configHandler.removeMessages(ADDTIMEOUT);
		}
		if (configHandler != null && configHandler.hasMessages(Y05BINDING)) {
			configHandler.removeMessages(Y05BINDING);
		}
		if (configHandler != null && configHandler.hasMessages(Y05BINDSUCCESS)) {
			configHandler.removeMessages(Y05BINDSUCCESS);
		}
		if (configHandler != null && configHandler.hasMessages(Y05BINDFAILED)) {
			configHandler.removeMessages(Y05BINDFAILED);
		}
		super.onDestroy();
	}
	
	@Override
	public void onConfigFailed() {
		sendErrorBroadcast(getString(R.string.config_wifi_failed));
	}

	@Override
	public void onConfigSuccess() {
		Log.e("sendErrorBroadcast", "onConfigSuccess  0");
		nodeProgress.setNode(0);
	}
	
	@Override
	public void onDiscoverFailed() {
		sendErrorBroadcast(getString(R.string.discover_device_failed));
	}

	@Override
	public void onDiscoverSuccess() {
		nodeProgress.setNode(1);
	}
	


	@Override
	public void onDeviceBinding() {
		nodeProgress.setNode(2);
	}
	

	@Override
	public void onDeviceBindSuccess() {
		nodeProgress.setNode(3);
		sendErrorBroadcast(getString(R.string.add_device_success));
		isaddSuccess=true;
	}
	

	@Override
	public void onDeviceBinded() {
		
		sendErrorBroadcast(getString(R.string.add_device_binded));
	}
	
	@Override
	public void onError() {
		sendErrorBroadcast(getString(R.string.add_device_failed));
	}
	
	/**
	 * Despite the name, success messages also go through here; the work is posted to the UI thread
	 * so that it can be called from any thread, and it closes any DialogUtils dialog after
	 * broadcasting the text as error_info.
	 */
	private void sendErrorBroadcast(final String errorTxt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("com.manya.smart.config.error");
				intent.putExtra("error_info", errorTxt);
				sendBroadcast(intent);
				DialogUtils.stopdialog();
			}
		});
	}
	
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so it runs on
	 * the main thread's looper and every case below can touch views.
	 */
	private Handler configHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Fired 60 s after the scan starts, or at once for upload error 20000; after the
			// broadcast, the OK button of the hint dialog closes the activity.
			case ADDTIMEOUT:
				sendErrorBroadcast(getString(R.string.add_device_failed));
				if (!isFinishing()) {
					DialogUtils.showHintDialog(AddDevice.this, "", getString(R.string.add_device_failed), false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AddDevice.this.finish();
						}
					});
				}
				break;

			case Y05BINDING:
				onDeviceBinding();
				String rcvd = (String)msg.obj;
				 // Expects at least ten fields, in the order read below; a string with fewer parts
				 // makes the indexing throw ArrayIndexOutOfBoundsException.
				 String[] info = rcvd.split(SystemArgument.getInstance().Y05SEGMENTATION);
			    	String serial=info[0].toString();		
			    	final String deviceName=info[1].toString();
			    	String deviceType=info[2].toString();
			    	String A33FirmwareVersion=info[3].toString();
			    	String  McuVersion=info[4].toString();
			    	String A33AppVersion=info[5].toString();
			    	String HardwareVersionNumber=info[6].toString();
			    	String WifiName=info[7].toString();
			    	String Timestamp=info[8].toString();
			    	String Electric=info[9].toString();
			    	// Each '&' in the Wi-Fi name becomes a backspace character before upload, e.g.
			    	// "A&B" is sent as "A\bB".
			    	if (WifiName.indexOf("&") != -1 ){
			    		 Log.d("","contains  &");
			    		 WifiName=WifiName.replace("&", "\b");
			        }else{
			             Log.d("", "not contains");
			        }
			    	Log.e("sendUserInfo", "序列号:"+serial+  "(设备名称:"+deviceName+"(设备类型:"+deviceType+"(A33固件版本号"+A33FirmwareVersion+"(mcu版本号:"+McuVersion+"(a33的app版本号:"+A33AppVersion+"(硬件版本号:"+HardwareVersionNumber+"(Wifi名称"+WifiName+"(时间戳:"+Timestamp+"(电量:"+Electric);
					// 发送到家用锁服务器
					   String DeviceType = String.valueOf(Constants.DEVICE_TYPE.Y05);
	
					 // The device type is always sent as the Y05 constant, whatever deviceType the
					 // device reported.
					 executorTask(OperationSet.Users.y05bindingdevice(serial,deviceName,DeviceType,
							 A33FirmwareVersion,McuVersion,A33AppVersion,HardwareVersionNumber,
							 WifiName,Timestamp,Electric,
							 new ResponseTask.ResponseCallbackIml() {
								
										@Override
										public boolean onSuccessed(String obj) {
											Log.e("onInputunlockingString", "onSuccessed:");
											AddDevice.this.onDeviceBindSuccess();
											Message message = new Message();
											message.obj=deviceName;
											message.what=Y05BINDSUCCESS;
											configHandler.sendMessage(message);
											return false;
								
										}

										@Override
										public boolean onFailed(int errorId) {
											// Error 20000 skips the specific error dialog: the
											// pending timeout is dropped and fired immediately, so
											// the generic failure path runs once instead of twice.
											if (errorId == 20000) {
												configHandler.removeMessages(ADDTIMEOUT);
												configHandler.sendEmptyMessage(ADDTIMEOUT);
											} else {
												AddDevice.this.onConfigFailed();
												Message message = new Message();
												// errorId is boxed as an Integer here and unboxed in
												// Y05BINDFAILED.
												message.obj=errorId;
												message.what=Y05BINDFAILED;
												configHandler.sendMessage(message);
												Log.e("onInputunlockingString", "onFailed:"+errorId);
											}
											return false;
										}
									}));
				
				break;
			case Y05BINDSUCCESS:
				// Cancels the 60 s timeout so that a failure dialog cannot follow the success
				// dialog.
				if (configHandler!=null&&configHandler.hasMessages(ADDTIMEOUT)) {
					configHandler.removeMessages(ADDTIMEOUT);
				}

				
				String devicename=(String)msg.obj;
				if (!isFinishing()) {
					DialogUtils.showHintDialog(AddDevice.this, devicename, getString(R.string.successed_bind), false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AddDevice.this.finish();
						}
					});
				}
				break;
				
			case Y05BINDFAILED:
				if (configHandler!=null&&configHandler.hasMessages(ADDTIMEOUT)) {
					configHandler.removeMessages(ADDTIMEOUT);
				}
				int errorId=(Integer) msg.obj;
				
				if (!isFinishing()) {
					ErrorToasts.showbindresultDialog(AddDevice.this, errorId, AddDevice.this);
				}
				break;
				
			case BROADCASTBIND:
				// The timeout is armed only after the scan starts, so the 60 s window covers
				// provisioning, discovery and the server upload together.
				config = new ToLinkWifiConfig(AddDevice.this, android.R.attr.type, AddDevice.this);
				config.addListeners(AddDevice.this);
				config.scanDevice(ssid, password);
				configHandler.sendEmptyMessageDelayed(ADDTIMEOUT, 60000);
				break;
			
			}
		}
	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the success action is acted on; the send.info action is registered in onCreate
			// but falls through here with no effect.
			if("com.manya.add.device.success".equals(intent.getAction())){
				nodeProgress.setNode(3);
				DialogUtils.stopdialog();
			}
			
		}
	};

	@Override
	public void binding(String json) {
		// Strings of length 0 or 1 are ignored, and after one accepted string isbinding stays
		// false, so repeated reports from the device start only one upload.
		if (json.length() > 1&&isbinding) {
			Message message = new Message();
			message.obj=json;
			message.what=Y05BINDING;
			configHandler.sendMessage(message);
			Log.e("sendUserInfo", "configHandler:"+json);
			isbinding=false;
		}
	}

	@Override
	public void bindFailed(int error) {
		// Closing the activity lets onDestroy stop the config and clear the pending messages.
		finish();
	}
}
