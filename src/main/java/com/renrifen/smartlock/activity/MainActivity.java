/*
 * Main screen of the lock app: it hosts a home fragment that shows the user's devices and a "me"
 * fragment, and turns button clicks into launches of user-management, lock-setting, log, web and
 * device-adding screens. In onCreate it requests permissions, reads the cached user, binds the
 * link service through toLinkActivityIml and binds the video-call service. Device data reaches it
 * in two ways: from refreshDevice responses, and from server pushes handled in onPush. Both write
 * into the cached UserInfo and into deviceslist, then post codes to handler, which refreshes the
 * fragment and enables or disables buttons by the selected device's role. The shared index
 * MainFragment.pos picks the selected device, and static flags set by other screens are read and
 * cleared in onResume.
 */
package com.renrifen.smartlock.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.zhengxi.inf.IPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.NetworkConnectChangedReceiver;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.Utils.TimerrefreshUtil;
import com.renrifen.smartlock.activity.proxy.ToLinkActivityIml;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.bean.VersionInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.dialog.IInputCallback;
import com.renrifen.smartlock.dialog.Network_refresh;
import com.renrifen.smartlock.service.UpdateApkService;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.CommandCodes;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.wifi.NetWorkState;
import com.renrifen.smartlock.wifi.NetworkControl;
import com.renrifen.smartlock.wifi.WifiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity implements ToLinkActivityIml.LinkServiceListener,IPushMessage<ResponseTask>,MainFragment.ButtonListener, Network_refresh,NetWorkState{
	
	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * All three permissions are requested together in onCreate with request code 17 when any one
	 * of them is denied.
	 */
	private static String[] PERMISSION = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Message codes for handler. The handler is also given to MainFragment and
	 * NetworkConnectChangedReceiver, so these public values must stay distinct from each other.
	 */
	public static final int REFRESH_ELECTRIC = 1;
	public static final int GETDEVICEDATA = 2;
	public static final int REFRESHDEVICE = 3;
	public static final int GETROLE = 4;
	public static final int DISCONNECT = 5;
	public static final int DISMISS = 6;
	public static final int NOTIFI = 7;

	private ToLinkActivityIml toLinkActivityIml = new ToLinkActivityIml();
	private SlidingMenu menu;
	private TextView nameView;
	private ImageView headIcon;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult acts only on 2 and 3.
	 */
	private int REQUEST_CODE_SELECT_DEVICE = 1;
	private int REQUEST_CODE_PERSONAL_CENTER = 2;
	private int REQUEST_CODE_LOCK_SETTING = 3;
	/**
	 * Time of the last first press in exit(). With 0 the difference to the current time is always
	 * above 2000 ms, so the first call only shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * Set to true in onDestroy when a home fragment existed.
	 */
	public  static boolean isdest =false;
	/**
	 * This class only ever sets it to true, on a pushed device add or delete, and passes it to
	 * homeFragment.setRefreshPowerView on GETDEVICEDATA.
	 */
	public  static boolean isadd = false;
	private AnyChatService anyChatService;
	/**
	 * Becomes true once the video-call connection has been unbound, whether by unbindAnyChat or by
	 * onDestroy, and stops onDestroy from unbinding it again.
	 */
	private boolean isBound = false;
	private TextView logsBtn,deviceSettingBtn,userManagerBtn;
	private TableLayout deviceOperation;
	private FragmentTransaction transaction;
	private MainFragment homeFragment;
	private MenuFragment meFragment;
	private ImageView device_Image;
	private LinearLayout mai_ll;
	private View meBtn;
	private int height;
	private NetworkControl networkControl;
	private int deviceposition;
	private List<Device> deviceslist;
	private NetworkConnectChangedReceiver networkConnectChangedReceiver;
	String time;
	/**
	 * Formatted time of a disconnection; the DISCONNECT dialog shows it next to time.
	 */
	String newtime;
	private UserInfo user;
	private SharedPreferences sp;

	/**
	 * Both are filled in onResume: the current Wi-Fi SSID, and the password last saved under that
	 * SSID in the DOOR-LOCK preferences, or "" if none was saved. The Wi-Fi password dialog is
	 * prefilled with pwd.
	 */
	private String wifiSSID;
	private String pwd;

	/**
	 * Hold the last device-type button and the last configuration button pressed. The
	 * password-input callback reads them later, so the add-device flow depends on these fields
	 * still holding those clicks.
	 */
	private int selectDeviceType;
	private int currentConfigType;
	/**
	 * Connection to the video-call service. It is bound in initAnyChat and unbound in
	 * unbindAnyChat or onDestroy.
	 */
	ServiceConnection connect = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service is set up only when a cached user exists. Without one, anyChatService is
			// still stored, so unbindAnyChat and onDestroy will unbind it.
			anyChatService = ((AnyChatService.AnyChatBinder)service).getService();
			UserInfo user = CacheManager.getInstance().getUserInfo();

			if(user!=null){

				anyChatService.initSdk();
				anyChatService.connect("cloud.anychat.cn", 8906);
				// The login id falls back to the user id when getSigId() is 0. For example, sigId
				// 0 and userId 42 logs in with 42, while sigId 9 logs in with 9.
				anyChatService.loginEx(user.getMobile(),
						user.getSigId()==0 ? user.getUserId():user.getSigId(),
						user.getSig(), user.getSigTime());
				// RingCall is the activity class handed to the service for video calls.
				anyChatService.setVideoActivityClass(RingCall.class);
			}

		}
	};
	/**
	 * One listener serves every button in this layout and the buttons of the DialogUtils dialogs
	 * opened here (device type, config item, Wi-Fi input), dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.menuHome:
					// The first drawable goes on menuMe and the second on menuHome, so here the
					// home tab shows its pressed icon.
					setDrawTop(R.mipmap.main_menu_me, R.mipmap.main_menu_home_press);
					if(homeFragment==null){
						homeFragment = new MainFragment();
					}
					// Fragment data is set again each time because the same fragment instance is
					// reused across tab switches.
					homeFragment.setfragmentData(MainActivity.this,MainActivity.this,handler);
					setFragment(homeFragment);
					break;
				case R.id.addDeviceBtn:
					DialogUtils.showSelectDeviceType(
							MainActivity.this, clickListener);
					break;
				case R.id.menuMe:
					setDrawTop(R.mipmap.main_menu_me_press, R.mipmap.main_menu_home);
					if(meFragment==null){
						meFragment = new MenuFragment();
					}
					meFragment.setMenuFragmentData(MainActivity.this,MainActivity.this);
					setFragment(meFragment);
					break;
				case R.id.userManager:
					Log.e("devices.size()","："+deviceslist.size());
					// Device-specific actions need at least one device and use the device at
					// MainFragment.pos. After a launch, the operation panel is hidden and the
					// fragment is told it closed.
					if(deviceslist.size() !=0){

						Intent intent1 = new Intent(MainActivity.this, UserManager.class).putExtra("serial", deviceslist.get(MainFragment.pos).getSerial());
						startActivityByAnim(intent1);
						deviceOperation.setVisibility(View.GONE);
						homeFragment.onOperationClose(true);
					}else {
						DialogUtils.showToast(MainActivity.this,getString(R.string.invite_add_device),Toast.LENGTH_SHORT);
					}
					break;
				case R.id.lockSetting:

					if(deviceslist.size()!=0){
						Intent settingintent = new Intent(MainActivity.this, LockSetting.class).putExtra("serial", deviceslist.get(MainFragment.pos ).getSerial());
						// Started for a result so that onActivityResult
						// (REQUEST_CODE_LOCK_SETTING) reloads the device list from the cache.
						startActivityByAnimForResult(settingintent,REQUEST_CODE_LOCK_SETTING);
						deviceOperation.setVisibility(View.GONE);
						homeFragment.onOperationClose(true);
					}else {
						DialogUtils.showToast(MainActivity.this,getString(R.string.invite_add_device),Toast.LENGTH_SHORT);
					}
					break;
				case R.id.logs:
					if(deviceslist.size() != 0){
						goActivityBySerial(Logs.class);
						deviceOperation.setVisibility(View.GONE);
						homeFragment.onOperationClose(true);
					}else {
						DialogUtils.showToast(MainActivity.this,getString(R.string.invite_add_device),Toast.LENGTH_SHORT);
					}

					break;
				case R.id.productCenter:
					// These three buttons differ only in the activity_type extra sent to
					// WebActivity: 1, 2 or 3.
					startActivityByAnim(new Intent(MainActivity.this, WebActivity.class)
							.putExtra("activity_type", 1));
					break;
				case R.id.serviceCenter:
					startActivityByAnim(new Intent(MainActivity.this, WebActivity.class)
							.putExtra("activity_type", 2));
					break;
				case R.id.shop:
					startActivityByAnim(new Intent(MainActivity.this, WebActivity.class)
							.putExtra("activity_type", 3));
					break;
				case R.id.closeOperation:
					homeFragment.onOperationClose(true);
					deviceOperation.setVisibility(View.GONE);
					break;
				// Types Y04, Y06 and Y07 go straight to code scanning with the type as a decimal
				// string in the "serial" extra. Y05 opens a configuration choice whose buttons
				// come back here as configSmart or configQRCode.
				case R.id.deviceY4:
					selectDeviceType = Constants.DEVICE_TYPE.Y04;
					intent.setClass(MainActivity.this,
							CodeScanActivity.class);
					intent.putExtra("serial", selectDeviceType + "");
					MainActivity.this.startActivity(intent);
					break;
				case R.id.deviceY5:
					selectDeviceType = Constants.DEVICE_TYPE.Y05;
					DialogUtils.showConfigItem(MainActivity.this, clickListener, selectDeviceType);
					break;
				case R.id.deviceY6:
					selectDeviceType = Constants.DEVICE_TYPE.Y06;
					intent.setClass(MainActivity.this,
							CodeScanActivity.class);
					intent.putExtra("serial", selectDeviceType + "");
					MainActivity.this.startActivity(intent);
					break;
				case R.id.deviceY7:
					selectDeviceType = Constants.DEVICE_TYPE.Y07;
					intent.setClass(MainActivity.this,
							CodeScanActivity.class);
					intent.putExtra("serial", selectDeviceType + "");
					MainActivity.this.startActivity(intent);
					break;
				case R.id.configSmart:
				case R.id.configQRCode:
					currentConfigType = v.getId();
					// Both configuration ways need the phone on Wi-Fi; otherwise only a hint
					// dialog is shown. The SSID comes from onResume, and sp is also created there.
					if (WifiUtil.isNetConnected(MainActivity.this) && WifiUtil
							.getNetType(MainActivity.this) == ConnectivityManager.TYPE_WIFI) {
						DialogUtils.showInput(MainActivity.this, pwd,getString(R.string.hint_input_wifi_password), wifiSSID,
								new IInputCallback() {
									@Override
									public void onInputString(
											String text) {
										Log.e("onInputString", "onInputString" + MainActivity.this.selectDeviceType);
										UserInfo userInfo =
												CacheManager
														.getInstance()
														.getUserInfo();
										// Smart config passes the encoded SSID and password plus
										// the type to AddDevice. The QR branch only acts for Y05
										// and builds fields joined by '&': encoded SSID, encoded
										// password, user id, type and the current millis. For SSID
										// S, password P and user 7 the data reads
										// enc(S)&enc(P)&7&type&millis.
										if (currentConfigType
												== R.id.configSmart) {
											Intent intent = new Intent();
											intent.setClass(
													MainActivity.this,
													AddDevice.class);
											intent.putExtra("ssid",
													WifiUtil.encodePassword(wifiSSID));
											intent.putExtra(
													"password",
													WifiUtil.encodePassword(text));
											intent.putExtra("type",
													selectDeviceType);
											startActivity(intent);
										} else {
											if (currentConfigType
													== R.id.configQRCode) {
												if(selectDeviceType==Constants.DEVICE_TYPE.Y05){
													StringBuffer data = new StringBuffer();
													data.append(
															WifiUtil.encodePassword(
																	wifiSSID));
													data.append('&');
													data.append(
															WifiUtil.encodePassword(
																	text));
													data.append('&');
													data.append(userInfo.getUserId());
													data.append('&');
													data.append(
															selectDeviceType);
													data.append('&');
													data.append(
															System.currentTimeMillis());

													Intent intent = new Intent();
													intent.setClass(
															MainActivity.this,
															QRCode.class);
													intent.putExtra("data", data.toString()
													);
													startActivity(intent);
												}

											}
										}
										// The typed password is saved under the SSID key in both
										// branches, so the next dialog for the same network is
										// prefilled with it.
										sp.edit().putString(wifiSSID,
												text).commit();
									}
								}, true, clickListener);
					}else {
						DialogUtils.showDialog(MainActivity.this, getResources().getString(R.string.mobile_connect_wifi),null);
					}
					// This runs whether or not the Wi-Fi check passed. Each method's help image is
					// shown once, the first time it is chosen, and then its first_config_ flag is
					// stored as false.
					if (currentConfigType == R.id.configSmart) {
						if (sp.getBoolean("first_config_smart", true)) {
							showConfigDetail(MainActivity.this,
									R.mipmap.config_smart_detail);
							sp.edit().putBoolean("first_config_smart", false)
									.commit();
						}
					} else {
						if (sp.getBoolean("first_config_bluetooth", true)) {
							showConfigDetail(MainActivity.this,
									R.mipmap.config_bluetooeh_detail);
							sp.edit().putBoolean("first_config_bluetooth", false)
									.commit();
						}
					}
					break;
				case R.id.configBtn:
					// Shows the help image again on demand, choosing it by the last configuration
					// button pressed.
					showConfigDetail(MainActivity.this,
							currentConfigType == R.id.configSmart ? R.mipmap.config_smart_detail
									: R.mipmap.config_bluetooeh_detail);
					break;
				case R.id.peopleIcon:

					startActivityForResult(new Intent(MainActivity.this, PersonalCenter.class), REQUEST_CODE_PERSONAL_CENTER);
					break;
				case R.id.helpCenter:
					startActivity(new Intent(MainActivity.this, HelpCenter.class));
					break;
				case R.id.aboutUs:
					startActivity(new Intent(MainActivity.this, AboutUs.class));
					break;
				case R.id.softUpdate:
					startActivity(new Intent(MainActivity.this, SoftUpdate.class));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Bounds are set from the minimum size because setCompoundDrawables, unlike
	 * setCompoundDrawablesWithIntrinsicBounds, needs bounds already set to draw anything.
	 */
	private void setDrawTop(int resId, int resId2) {
		Drawable userDrawable = getResources().getDrawable(resId);
		userDrawable.setBounds(0, 0, userDrawable.getMinimumWidth(), userDrawable.getMinimumHeight());
		Drawable homeDrawable = getResources().getDrawable(resId2);
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
		((TextView)findViewById(R.id.menuMe)).setCompoundDrawables(null,userDrawable,null,null);
		((TextView) findViewById(R.id.menuHome)).setCompoundDrawables(null,homeDrawable,null,null);
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Messages from background callbacks therefore land on the thread that owns the views.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case REFRESH_ELECTRIC://重新绑定视频服务
					// The service is rebound only when it is flagged isshow and the network is up.
					// The flag is then cleared, so repeated messages do not bind again.
					if(AnyChatService.isshow && NetworkConnectChangedReceiver.isNetworkConnected){

						Log.e("REFRESH_ELECTRIC","REFRESH_ELECTRIC");
						initAnyChat();
						AnyChatService.isshow = false;
					}
					break;
				case GETDEVICEDATA://获取设备信息
					// Uses the homeFragment created in initView.
					homeFragment.setRefreshPowerView(isadd);
					break;
				case REFRESHDEVICE://刷新设备信息
					if(user != null){
						refreshDevice(user);
					}
					break;
				case GETROLE://获取用户权限
					// The role of the device at MainFragment.pos decides the three operation
					// buttons. NORMAL_USER gets disabled icons and disabled buttons; every other
					// role gets the pressable drawables and enabled buttons. An empty or null list
					// leaves the buttons unchanged.
					if(deviceslist != null && deviceslist.size() >0){
						UserRole userRole = deviceslist.get(MainFragment.pos).getRole();
						Drawable drawable = getResources().getDrawable(userRole == UserRole.NORMAL_USER?R.mipmap.main_user_manager_disable:R.drawable.press_main_user_manager);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						userManagerBtn.setCompoundDrawables(null,drawable,null,null);
						userManagerBtn.setEnabled(userRole != UserRole.NORMAL_USER);
						Drawable settingDrawable = getResources().getDrawable(userRole == UserRole.NORMAL_USER?R.mipmap.main_setting_disable:R.drawable.press_main_setting);
						settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight());
						deviceSettingBtn.setCompoundDrawables(null,settingDrawable,null,null);
						deviceSettingBtn.setEnabled(userRole != UserRole.NORMAL_USER);
						Drawable logsDrawable = getResources().getDrawable(userRole == UserRole.NORMAL_USER?R.mipmap.main_logs_disable:R.drawable.press_main_logs);
						logsDrawable.setBounds(0, 0, logsDrawable.getMinimumWidth(), logsDrawable.getMinimumHeight());
						logsBtn.setCompoundDrawables(null,logsDrawable,null,null);
						logsBtn.setEnabled(userRole != UserRole.NORMAL_USER);
					}
					break;
				case DISCONNECT://设备断开
					// The date pattern includes Chinese date characters. The dialog pairs the
					// start time with the moment of disconnection, and its click listener does
					// nothing.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					newtime = formatter.format(curDate);
					DialogUtils.showHintDialog(MainActivity.this,"开始:"+time,"断线:"+newtime,false,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					break;
				case DISMISS:
					if(homeFragment!=null){
						homeFragment.dismissDevicePopupWindow();
					}
					break;
				case NOTIFI:
					if(homeFragment!=null){
						homeFragment.notifi();
					}
					break;
					default:break;
			}
		}
	};

	private final void setFunction(boolean isCreate) {

	}

	/**
	 * Replaces the content only when the fragment is not already added, so pressing the current
	 * tab again starts no transaction. commit() applies the change asynchronously.
	 */
	private void setFragment(Fragment fragment) {
		if(!fragment.isAdded()){
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction  = fm.beginTransaction();
			transaction.replace(R.id.fragmentContent,fragment);
			transaction.commit();
		}
	}

	/**
	 * Opens the given screen with the serial of the selected device. Callers check that
	 * deviceslist is not empty first.
	 */
	private void goActivityBySerial(Class<?> _class){
		startActivityByAnim(new Intent(MainActivity.this, _class)
				.putExtra("serial", deviceslist.get(MainFragment.pos).getSerial()));
	}


	/**
	 * Only forwards the result to the superclass; nothing here reacts to a denied permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 在锁屏上显示并保持屏幕常亮
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Runtime permissions exist only from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this, PERMISSION, 17);
			}
		}
		// The user is read again in onResume, so the cached value is fresh each time the screen
		// returns.
		user = CacheManager.getInstance().getUserInfodata(handler);
		// Once bound, the link service reports to this activity both through onLinkService (the
		// listener) and through onPush (push messages).
		toLinkActivityIml.bindService(this);
		toLinkActivityIml.setListener(this);
		toLinkActivityIml.setPushMessage(this);
		initAnyChat();
		initView();
		// Handled after onCreate returns, with a 700 ms delay, once the buttons from initView
		// exist.
		handler.sendEmptyMessageDelayed(GETROLE, 700);
		networkControl = NetworkControl.getControl();
		networkControl.setNetWorkState(this);
		// The receiver gets the handler and this activity, whose networkconnect posts
		// REFRESHDEVICE. It is unregistered in onDestroy, logOut or on a repeat login. The last
		// two also set it to null so onDestroy does not unregister it a second time.
		networkConnectChangedReceiver = new NetworkConnectChangedReceiver(handler,this);
		networkConnectChangedReceiver.register();

		// 获取推送注册ID
		String rid = JPushInterface.getRegistrationID(getApplicationContext());
		String getRegId = MiPushClient.getRegId(getApplicationContext());
		Log.e("getRegistrationID","rid:"+rid+"getRegId:"+getRegId);
	}





	@Override
	protected void onResume() {
		super.onResume();
		user = CacheManager.getInstance().getUserInfodata(handler);
		wifiSSID = WifiUtil.getCurrentWifiSSID(this);
		// sp is created here, so the configuration path in clickListener and the refreshDevice
		// cache rely on onResume having run.
		sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
		pwd = sp.getString(wifiSSID, "");
		AnyChatService.isvideocall = true;
		deviceposition= SharedPreferencesUtil.getdeviceposition(MainActivity.this);
		// Static flags raised by other screens are consumed here and reset, so each event is
		// handled once per raise. The portrait flag stays set until meFragment exists.
		if(PersonalCenter.isselectpicture){
			if(meFragment != null){
				meFragment.refreshportrait();
				PersonalCenter.isselectpicture = false;
			}

		}
		if(CodeScanActivity.isrefresh){
			refresh(true,true);
			CodeScanActivity.isrefresh = false;
		}
		// After a delete or an add, the list is fetched at once, GETDEVICEDATA redraws right away,
		// and REFRESHDEVICE fetches the list again 700 ms later.
		if(LockSetting.deleterefresh || AddDevice.isaddSuccess){
			LockSetting.deleterefresh = false;
			AddDevice.isaddSuccess = false;
			refreshDevice(user);
			handler.sendEmptyMessage(GETDEVICEDATA);
			handler.sendEmptyMessageDelayed(REFRESHDEVICE,700);
		}
		if(MenuFragment.isLoggingOut){
			returnHome(true);
			MenuFragment.isLoggingOut = false;
		}
		Log.e("startActivity","onResume");
	}
	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; the login happens in
	 * connect.onServiceConnected. Called from onCreate and from the REFRESH_ELECTRIC message.
	 */
	public void initAnyChat(){
		Log.e("getConnectionType","initAnyChat注册");
		Intent intentservice = new Intent(MainActivity.this, AnyChatService.class);
		this.bindService(intentservice,connect, Context.BIND_AUTO_CREATE);
	}
	public void unbindAnyChat(){
		// Unbinds only after the service has connected.
		if(anyChatService != null){
			Log.e("getConnectionType","unbindAnyChat注销");
			isBound = true;
			this.unbindService(connect);
		}
	}
	private void initView() {
		findViewById(R.id.addDeviceBtn).setOnClickListener(clickListener);
		deviceSettingBtn = (TextView) findViewById(R.id.lockSetting);
		deviceSettingBtn.setOnClickListener(clickListener);
		userManagerBtn = (TextView) findViewById(R.id.userManager);
		userManagerBtn.setOnClickListener(clickListener);
		logsBtn = (TextView) findViewById(R.id.logs);
		logsBtn.setOnClickListener(clickListener);
		findViewById(R.id.productCenter).setOnClickListener(clickListener);
		findViewById(R.id.serviceCenter).setOnClickListener(clickListener);
		findViewById(R.id.shop).setOnClickListener(clickListener);
		deviceOperation = (TableLayout) findViewById(R.id.deviceOperation);
		findViewById(R.id.menuMe).setOnClickListener(clickListener);
		findViewById(R.id.menuHome).setOnClickListener(clickListener);
		findViewById(R.id.closeOperation).setOnClickListener(clickListener);
		device_Image = (ImageView) findViewById(R.id.device_Image);
		mai_ll = (LinearLayout) findViewById(R.id.mai_ll);
		// With no cached user, deviceslist stays null and the fragment gets no device data here.
		if(user != null){
			deviceslist = user.getDevices();
		}
		FragmentManager fm = getFragmentManager();
		// This initial transaction is kept in the transaction field; later tab switches use
		// setFragment instead.
		transaction = fm.beginTransaction();
		homeFragment = new MainFragment();
		homeFragment.setButtonListener(this);
		homeFragment.setfragmentData(this,this,handler);
		transaction.replace(R.id.fragmentContent,homeFragment);
		transaction.commit();
		if (deviceslist != null) {

			homeFragment.setDeviceData(deviceslist,user);
		}

		// The listener is not removed, so it stores the height on every pre-draw pass, and
		// returning true lets the draw go ahead. For example, a measured height of 1200 px stores
		// 1187.
		ViewTreeObserver vto = mai_ll.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				height = mai_ll.getMeasuredHeight();
				SharedPreferencesUtil.setheight(MainActivity.this,height - 13);
				return true;
			}
		});
		Log.e("startActivity","onCreate");
	}

	/**
	 * Teardown order: the link service is unbound, then the device popup is closed, the video
	 * service is unbound if still needed, the timer is stopped and the network receiver is
	 * unregistered, before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		Log.e("startActivity","onDestroy");
		toLinkActivityIml.unbindService();
		if(homeFragment!=null){
			isdest = true;
			homeFragment.dismissDevicePopupWindow();
		}
		// Unbinds only if the service actually connected and unbindAnyChat has not already
		// released it.
		if (connect !=null && anyChatService !=null && ! isBound) {
			this.unbindService(connect);
			isBound = true;
		}
		new TimerrefreshUtil().stop();
		if(networkConnectChangedReceiver != null){
			networkConnectChangedReceiver.unregister();
		}
		super.onDestroy();
	}

	/**
	 * Every server command goes through the link service here. The response callbacks in this
	 * class switch to the UI thread with runOnUiThread before touching fields or views.
	 */
	public void executorTask(CmdTask task) {

		Log.e("executorTask","发送:"+task);
		toLinkActivityIml.executorTask(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless they are RESULT_OK and not for REQUEST_CODE_SELECT_DEVICE.
		if(resultCode == RESULT_OK && REQUEST_CODE_SELECT_DEVICE != requestCode){
			if(REQUEST_CODE_LOCK_SETTING == requestCode){
				if(CacheManager.getInstance().getUserInfo() != null){
					deviceslist = CacheManager.getInstance().getUserInfo().getDevices();
					// The fragment gets the list newly read from the cache together with the
					// activity's user field.
					homeFragment.setDeviceData(deviceslist, user);
					handler.sendEmptyMessage(GETDEVICEDATA);
				}
			}else if(REQUEST_CODE_PERSONAL_CENTER == requestCode){
				//更新头像与昵称
				nameView = (TextView) findViewById(R.id.name_tv);
				headIcon = (ImageView) findViewById(R.id.peopleIcon);
				setHeadImage();
				UserInfo user = CacheManager.getInstance().getUserInfo();
				// Shows the nickname, or the user name when the nickname is empty.
				nameView.setText(TextUtils.isEmpty(user.getNickName())?user.getUserName():user.getNickName());
			}
		}
	}

	/**
	 * Called once the link service is available. With a cached user it refreshes the devices;
	 * without one it closes this screen and opens Login.
	 */
	@Override
	public void onLinkService() {
		UserInfo user = CacheManager.getInstance().getUserInfo();
		if(user != null){
			refreshDevice(user);
		}else{
			finish();
			startActivity(new Intent(MainActivity.this, Login.class));
		}
	}
	/**
	 * Requests the user's devices. A null response clears the cached list and returns false.
	 * Otherwise, on the UI thread, the raw response is stored under "User_" plus the id (user 42
	 * gives key "User_42"), parsed with BeanFactory.devices, put into the user and deviceslist and
	 * the fragment, and GETDEVICEDATA is posted; true is returned.
	 */
	private void refreshDevice(final UserInfo user) {
		executorTask(OperationSet.Device.getDevices(user.getUserId(), new ResponseTask.ResponseCallbackIml() {
			@Override
			public boolean onSuccessed(final String obj) {
				if(obj == null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CacheManager.getInstance().getUserInfo().setDevices(null);
							setFunction(false);
						}
					});
					return false;
				}else{
					Log.e("deviceslist", "refreshDevice外");
					if(user != null){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								SharedPreferences sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
								sp.edit().putString("User_" + user.getUserId(), obj).commit();
								List<Device> devices = BeanFactory.devices(obj);
								user.setDevices(devices);
								deviceslist = user.getDevices();
								Log.e("deviceslist", "refreshDevice");
								if (homeFragment != null) {

									homeFragment.setDeviceData(deviceslist,user);
								}
								handler.sendEmptyMessage(GETDEVICEDATA);
								if(user.getDevices().size() >= 0){
								}
							}
						});
					}
					return true;
				}
			}
		}));
	}

	/**
	 * Each of these helpers calls overridePendingTransition right after starting the activity,
	 * because the platform applies the transition only when it is called immediately after
	 * startActivity.
	 */
	public void startActivityByAnim(Class<?> _class){
		Intent intent = new Intent(MainActivity.this, _class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
	}

	public void startActivityByAnim(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
	}

	public void startActivityByAnimForResult(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
	}

	/**
	 * Static helper that shows a help image in a dialog whose close button dismisses it. The width
	 * is the display width when the context is an Activity and MATCH_PARENT otherwise, and a touch
	 * outside also cancels the dialog. The dialog is returned to the caller.
	 */
	public static Dialog showConfigDetail(Context context,
                                          int resId) {
		final Dialog dialog = new Dialog(context, R.style.NobackDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_config_detail, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.configDetail);
		imageView.setImageResource(resId);
		view.findViewById(R.id.config_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			width = display.getWidth();
		}
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	/**
	 * Loads the head image URL asynchronously and puts the bitmap on headIcon when it completes; a
	 * failed or cancelled load leaves the old image. headIcon must already be looked up, which
	 * onActivityResult does just before calling this.
	 */
	public void setHeadImage(){
		UserInfo user = CacheManager.getInstance().getUserInfo();
		if(user != null){
			ImageLoader.getInstance().loadImage(user.getHeadUrl(),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					headIcon.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
		}
	}
	/**
	 * The cached user is cleared at once after the logout request is sent, without waiting for the
	 * reply. A successful reply then unregisters the receiver, unbinds the video service, opens
	 * Login and finishes this screen.
	 */
	private void logOut(){
		UserInfo user = CacheManager.getInstance().getUserInfo();
		if(user != null){
			executorTask(OperationSet.Users.logout(user.getUserId(), new ResponseTask.ResponseCallbackIml() {
				@Override
				public boolean onSuccessed(String obj) {
					if (networkConnectChangedReceiver != null) {
						Log.e("getConnectionType","退出注销被调用:");
						networkConnectChangedReceiver.unregister();
						networkConnectChangedReceiver = null;
					}
					unbindAnyChat();
					startActivity(new Intent(MainActivity.this, Login.class));
					finish();
					return true;
				}
			}));
		}
		CacheManager.getInstance().setUserInfo(null);
	}
	/**
	 * Every push is handled on the UI thread because it updates views and the cached user.
	 */
	@Override
	public void onPush(final ResponseTask message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserInfo user = CacheManager.getInstance().getUserInfo();
				switch (message.getCmdCode()) {
				// There is no break here, so after the toast the 8193 handling below also runs:
				// the device is added again from the response, GETDEVICEDATA is sent twice, and
				// GETROLE is posted at both 650 and 700 ms.
				case CommandCodes.Push.APP_PUSH_ADD_SUB_USER://主用户绑定，继续按绑定成功处理
					Toast.makeText(MainActivity.this, R.string.push_add_sub_user, Toast.LENGTH_SHORT).show();
					Log.e("deviceslist","管理员添加成功");
					handler.sendEmptyMessage(GETDEVICEDATA);
					handler.sendEmptyMessageDelayed(GETROLE,650);
					case CommandCodes.Push.APP_ADD_DEVICE://绑定成功
						// The device is built from the response, given the current user id and
						// added to the cached user. A broadcast is sent, isadd is set, the
						// fragment refreshes, and GETROLE is posted after 700 ms so the buttons
						// follow the new device's role.
						Device device = BeanFactory.device(message.getResponse());
						device.setUserId(user.getUserId());
						user.addNewDevice(device);
						Intent intent = new Intent();
						intent.setAction("com.manya.add.device.success");
						sendBroadcast(intent);
						isadd = true;
						handler.sendEmptyMessage(GETDEVICEDATA);
						if(homeFragment!= null){
							homeFragment.RefreshDevice();
						}
						handler.sendEmptyMessageDelayed(GETROLE,700);
						Log.e("deviceslist","绑定成功");
						break;
					case CommandCodes.Push.RESTORE_FACTORY_SETTINGS://恢复出厂设置
						Toast.makeText(MainActivity.this, R.string.restory_succ, Toast.LENGTH_SHORT).show();
						break;
				case CommandCodes.Push.APP_DEVICE_ONLINE_STATE://设备离线状态
					if(message.getResponse() != null){
						// The response is split into fields: the first is a serial, the second the
						// online flag. "1" sets online true; any other number, such as "0", sets
						// false. Unknown serials and missing fields are skipped, but GETDEVICEDATA
						// is still posted.
						Iterator<String> items = BeanFactory.splitField(message.getResponse()).iterator();
						if(items.hasNext() && user != null){
							Device device1 = user.getDeviceBySerial(items.next().trim());
							if(items.hasNext() && device1 != null){
								// A second field that is not a number makes Integer.valueOf throw
								// NumberFormatException.
								device1.setOnline(Integer.valueOf(items.next().trim()) == 1);
							}
						}
						handler.sendEmptyMessage(GETDEVICEDATA);
						Log.e("deviceslist","设备离线状态");
					}
					break;
				case CommandCodes.Push.APP_DEVICE_SYNCHRONOUS_BATTERY://电量变化
					if(message.getResponse() != null){
						Iterator<String> items = BeanFactory.splitField(message.getResponse()).iterator();
						if(items.hasNext() && user != null){
							Device device1 = user.getDeviceBySerial(items.next().trim());
							if(items.hasNext() && device1 != null){
								// As with the online state, the second field is parsed as the new
								// power level of the device whose serial comes first.
								device1.setPower(Integer.valueOf(items.next().trim()));
							}
						}
						handler.sendEmptyMessage(GETDEVICEDATA);
						Log.e("deviceslist","获取电量");
					}
					break;
					// The response is the serial of the removed device. MainFragment.pos moves
					// back by one so it still points inside the shorter list; it never goes below
					// 0. A serial that is not in the list changes nothing.
					case CommandCodes.Push.APP_PUSH_DELETE_SUB_USER://主用户删除
						Device delDevice = user.removeDeviceBySerial(message.getResponse().trim());
						if(delDevice == null){
							break;
						}
					Toast.makeText(MainActivity.this, String.format(getString(R.string.push_delete_sub_user), delDevice.getName()), Toast.LENGTH_SHORT).show();
						MainFragment.pos = MainFragment.pos>0?MainFragment.pos-1:0;
					isadd =true;
					handler.sendEmptyMessage(GETDEVICEDATA);
					if(homeFragment!= null){
						homeFragment.RefreshDevice();
					}
						Log.e("deviceslist","被管理员删除");
						break;
					case CommandCodes.Push.APP_REPEAT_LOGIN://重复登录
						// A repeat login logs out of and stops the video service, clears the
						// cached user, unbinds, unregisters the receiver, and opens Login with
						// REPEAT_LOGIN set to true before finishing.
						anyChatService.logout();
						anyChatService.stopSelf();
						Log.e("startActivity","重复登录");
						CacheManager.getInstance().setUserInfo(null);
						unbindAnyChat();
						if(networkConnectChangedReceiver != null){
							Log.e("getConnectionType","重复登录注销被调用:");
							networkConnectChangedReceiver.unregister();
							networkConnectChangedReceiver = null;
						}
						startActivity(new Intent(MainActivity.this, Login.class).putExtra(Constants.ExtraKey.REPEAT_LOGIN, true));
						finish();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background and is consumed here, so the screen stays.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){//点击了返回键
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查是否需要更新
	 */
	public void checkUpdate(){
		// Sends the installed versionCode to the server. Level 0 shows a dialog whose OK starts
		// UpdateApkService with the download URL and whose other button finishes this screen;
		// level 1 only starts the download on OK. Any other level or an empty reply shows nothing.
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			executorTask(OperationSet.Users.checkVersion(versionCode, new ResponseTask.ResponseCallbackIml() {
				@Override
				public boolean onSuccessed(final String obj) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!TextUtils.isEmpty(obj)){
								final VersionInfo versionInfo = BeanFactory.getVersion(obj);
								switch (versionInfo.getLevel()){
									case 0:
										DialogUtils.showDialog(MainActivity.this, getString(R.string.update), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(v.getId() == R.id.dialogOk){
													startService(new Intent(MainActivity.this, UpdateApkService.class).putExtra("DownloadUrl", versionInfo.getUrl()));
												}else{
													finish();
												}
											}
										});
										break;
									case 1:
										DialogUtils.showDialog(MainActivity.this, getString(R.string.update), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(v.getId() == R.id.dialogOk){
													startService(new Intent(MainActivity.this, UpdateApkService.class).putExtra("DownloadUrl", versionInfo.getUrl()));
												}
											}
										});
										break;
								}
							}
						}
					});


					return true;
				}
			}));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always posts GETROLE first. With isrefresh set it fetches the devices again. Otherwise
	 * device_Image gets a top margin equal to the stored image height and is hidden when isstop is
	 * true, or shown when it is false.
	 */
	@Override
	public void refresh(boolean isrefresh,boolean isstop) {
		handler.sendEmptyMessage(GETROLE);
		if(isrefresh){
			UserInfo user = CacheManager.getInstance().getUserInfo();
			if(user != null){
				refreshDevice(user);
				Log.e("startActivity","refresh:"+user);
			}
		}else {
			int getimagheight = SharedPreferencesUtil.getimagheight(MainActivity.this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(device_Image.getLayoutParams());
			lp.setMargins(0, getimagheight, 0, 0);
			device_Image.setLayoutParams(lp);
			device_Image.setVisibility(isstop ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Does the same as the menuHome click: highlights the home tab and shows the home fragment.
	 */
	@Override
	public void returnHome(boolean isclose) {
		setDrawTop(R.mipmap.main_menu_me, R.mipmap.main_menu_home_press);
		if(homeFragment==null){
			homeFragment = new MainFragment();
		}
		homeFragment.setfragmentData(MainActivity.this,MainActivity.this,handler);
		setFragment(homeFragment);
	}

	@Override
	public void logout() {

		logOut();
	}

	/**
	 * true shows the device operation panel and false hides it.
	 */
	@Override
	public void onMoreBtnClick(boolean isclose) {
		deviceOperation.setVisibility(isclose ? View.VISIBLE : View.GONE);
	}
	/**
	 * Quits only when called twice within 2000 ms. A call at 10000 ms shows the toast; another at
	 * 11500 ms gives 1500, which is not above 2000, so the app finishes and the process ends. A
	 * call at 12500 ms instead would give 2500 and show the toast again.
	 */
	public  void exit(){
		if(System.currentTimeMillis() - exitTime > 2000){
			Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}else{
			finish();
			System.exit(0);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.e("startActivity","onPause");
	}

	/**
	 * A regained connection refetches the device list 700 ms later, unless the activity is already
	 * finishing.
	 */
	@Override
	public void networkconnect() {
		if (handler != null && !isFinishing()){
			Log.e("getConnectionType","networkconnect");
			handler.sendEmptyMessageDelayed(REFRESHDEVICE,700);
		}
	}

	/**
	 * Losing the connection triggers no action here.
	 */
	@Override
	public void networkdisconnect() {
	}
}
