/*
 * Shows the incoming-call screen for a lock: it rings, lights and unlocks the phone, then carries
 * the answered call as AnyChat video with remote-open, call-transfer and manager menus. onCreate
 * reads the intent, builds the views, starts the looping ringtone and a 55-second close timer, and
 * binds AnyChatService. The rest of the wiring waits for onServiceConnected: it sets up the SDK,
 * installs the lock-message listener and, for push calls, sends the opening message. SDK callbacks
 * then drive the call from start to room entry, video binding and end. The flags isPush, isAnswer,
 * isVideo and isY07 carry the call's state between these callbacks.
 */
package com.renrifen.smartlock.activity;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;
import com.fenmeria.anychat.task.P2PTask;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.CallTransferAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.CallTransferUser;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.core.RemotePassword;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.dialog.IInputCallback;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives video-call and base events from the SDK. Its own ICommandListener methods are separate
 * from the anonymous listener that the service actually uses for lock messages.
 */
public class RingCall extends BaseActivity implements AnyChatVideoCallEvent, AnyChatBaseEvent, ICommandListener {
    /**
     * Set true in onCreate and false in onDestroy, so while this screen exists any code can read
     * that a call screen is open.
     */
    public static boolean isExist = false;
    private AnyChatService anyChatService;
    /**
     * Keeps the listener built in onServiceConnected so that onRestart can install it on the
     * service again.
     */
    private ICommandListener commandListener;
    /**
     * Taken from the service in initSdk. It stays null until then, and stays null for good when no
     * user is cached.
     */
    private AnyChatCoreSDK anychat;
    private P2PCmdFunction p2PCmdFunction;

    private Device device;
    private String serial;
    private UserInfo user;

    private TextView nameView;
    private ImageView deviceView;
    /**
     * Set true by call event 3 and cleared when the call ends or is hung up. It decides whether
     * onDestroy sends videoCallControl(4, ...) and whether onRestart rebinds the remote view.
     */
    private boolean isVideo = false;
    private AudioManager audioManager = null;
    // 视频显示布局
    private SurfaceView mSurfaceRemote;
    private SurfaceView mMyView;
    /**
     * Comes from the "call_by_push" extra. When it is true, remoteId comes from "remote_id", and
     * the connection path sends the 25856 message itself instead of answering through replyVideo.
     */
    private boolean isPush = false;
    private int remoteId = 0;
    /**
     * Toggled by the audio button and passed to setSpeakEnable. Each screen starts it at false.
     */
    private boolean hasAudio;
    /**
     * Set only when answer is tapped on a push call. A later 25862 message then gets a 25857
     * reply.
     */
    private boolean isAnswer = false;
    /**
     * Set in onResume for Y07 devices. It turns on local preview setup in initSdk, binding of the
     * local view, and closing the camera in onDestroy.
     */
    private boolean isY07 = false;
    private boolean isshow = false;

    private ImageView switchover_tv;
    private PopupWindow callTransferView;
    private PopupWindow managerView;

    private View acceptLayout;
    private View videoLayout;
    /**
     * Built for this serial in onCreate. It decides whether remote open must ask for a password
     * and checks what is typed.
     */
    private RemotePassword remotePassword;
    private View remoteOpenBtn;
    private View audioBtn;
    private MediaPlayer mMediaPlayer;
    /**
     * Obtained in wakeUpAndUnlock and re-enabled in onDestroy, so the lock screen comes back when
     * the call screen goes.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * 55秒后自动关闭
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    /**
     * True means the remote-open button asks for a password before sending the open command.
     */
    private boolean isNeedOpenPassword() {
        return remotePassword.isRemoteOpen();
    }


    @Override
    public void onSuccess(JSONObject result) {

        try {
            int command = result.getInt("command");
            if(command== CommandSet.MODIFY_SWITCHOVER_VIDEO.getCommandValue()){
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int error, JSONObject result) {

    }

    /**
     * Bound in onCreate and unbound in onDestroy. The service is only reachable after binding, so
     * all service wiring happens in onServiceConnected.
     */
    ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for the local binder that AnyChatService returns within the same
            // process.
            anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
            Log.d("asdf", anyChatService == null ? "anycharService is null" : anyChatService.toString());
            // Created here and used later by openDoorByRemote to send the open command through the
            // service.
            p2PCmdFunction = new P2PCmdFunction(RingCall.this, anyChatService);
            // Must run after anyChatService is set, because initSdk takes the SDK handle from the
            // service or sets it up through the service.
            initSdk();
            anyChatService.setBaseEvent(RingCall.this);
            // Replaces the service's listener with one that reacts to lock messages. The same
            // object is saved in commandListener for onRestart.
            anyChatService.setListener(commandListener = new ICommandListener() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        Log.e("anyChatService", "COMMAND:" + result.getInt("command"));
                        isshow = true;
                        // 25858 and 25860 close the screen. 25862 first sends a 25857 reply if a
                        // push call was answered, then closes the screen if its "error" is 440.
                        // Other commands are ignored. A missing "error" key throws and is printed.
                        switch (result.getInt("command")) {
                            case 25858:
                            case 25860:
                                // finish only schedules the close, so stopRingTone still runs
                                // right away. onDestroy calling it again does nothing, because the
                                // player is by then null.
                                finish();
                                stopRingTone();
                                break;
                            case 25862:

                                if (isPush) {
                                    if (isAnswer) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("command", 25857);
                                        jsonObject.put("error", 0);
                                        anyChatService.sendTransData(jsonObject);
                                    }
                                }

                                // Runs for every 25862 message, whether or not the call was
                                // answered.
                                if (result.getInt("error") == 440) {
                                    finish();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int error, JSONObject result) {

                }
            });
            // For push calls the service is given the caller's id and the serial, then a 25856
            // message with error 0 goes out. If no SDK handle could be made, for example with no
            // cached user, nothing is sent.
            if (isPush && anychat != null) {
                anyChatService.setCallTargetUserId(remoteId);
                anyChatService.setSerial(serial);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", 25856);
                    jsonObject.put("error", 0);
                    anyChatService.sendTransData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Nulling the player makes later calls do nothing, so answer, deny, call end and onDestroy can
     * all call this without stopping twice.
     */
    private void stopRingTone() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 远程开门
     */
    public void openDoorByRemote() {
        // Sends to whatever target id the service holds. For push calls that is the remoteId set
        // in onServiceConnected.
        Log.e("openDoor", "userId:" + anyChatService.getCallTargetUserId());
        p2PCmdFunction.openDoor(anyChatService.getCallTargetUserId());
    }

    //	初始化SDK
    private void initSdk() {
        // 初始化sdk entity对象
        if (anychat == null) {
            anychat = anyChatService.getAnychat();
            if (anychat == null) {
                UserInfo user = CacheManager.getInstance().getUserInfo();
                if (user != null) {
                    anyChatService.initSdk();
                    anyChatService.connect("cloud.anychat.cn", 8906);
                    anyChatService.loginEx(user.getMobile(), user.getUserId(), user.getSig(), user.getSigTime());
                    anyChatService.setVideoActivityClass(RingCall.class);
                    anychat = anyChatService.getAnychat();
                }
            }
        }
        Log.d("asdf", anychat == null ? "anychat is null" : anychat.toString());
        // With no SDK, no video-call callback is registered, so call events do not reach this
        // screen.
        if (anychat == null) {
            return;
        }
        // 设定音视频相关事件回调函数，根据需求实现部分接口函数
        anychat.SetVideoCallEvent(this);
        anychat.mSensorHelper.InitSensor(getApplicationContext());
        AnyChatCoreSDK.mCameraHelper.SetContext(getApplicationContext());
        if (isY07) {
            // 本地视频采集驱动为 3 时，由 mCameraHelper 接管本地预览
            if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
                // Lets the camera helper follow the local surface's lifecycle, so preview starts
                // and stops with that view.
                mMyView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
            }
            // Keeps the small local preview drawn above the remote video surface.
            mMyView.setZOrderOnTop(true);

            // 选择前置摄像头
            if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
                if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                    AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(AnyChatCoreSDK.mCameraHelper.CAMERA_FACING_FRONT);
                }
            } else {
                // With another capture driver, the front camera is found by name: the first device
                // whose name contains "Front" is chosen. It only searches when there is more than
                // one device. The return ends initSdk, which has nothing after this loop.
                String[] strVideoCaptures = anychat.EnumVideoCapture();
                if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                    for (int i = 0; i < strVideoCaptures.length; i++) {
                        String strDevices = strVideoCaptures[i];
                        if (strDevices.indexOf("Front") >= 0) {
                            anychat.SelectVideoCapture(strDevices);
                            return;
                        }
                    }
                }
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        serial = getIntent().getStringExtra("serial");
        user = CacheManager.getInstance().getUserInfo();
        if (user == null) {
            // finish only schedules the close, so the rest of onCreate still runs. With no user,
            // initView leaves device null.
            finish();
        }

        isPush = getIntent().getBooleanExtra("call_by_push", false);
        if (isPush) {
            remoteId = getIntent().getIntExtra("remote_id", 0);
        }

        Log.e("remotePassword", "isPush:" + remoteId + "|" + isPush);
        // Built before binding, so the password check is ready as soon as the buttons are.
        remotePassword = new RemotePassword(this, serial);
        Intent intent = new Intent(this, AnyChatService.class);
        // Binding is asynchronous, so anyChatService and p2PCmdFunction stay null until
        // onServiceConnected runs.
        bindService(intent, connect, Context.BIND_AUTO_CREATE);
        isExist = true;
        isVideo = false;
        hasAudio = false;
        initView();
        wakeUpAndUnlock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            if(device.getRole()==UserRole.NORMAL_USER){
                findViewById(R.id.remoteManager).setVisibility(View.GONE);
            }
            nameView.setText(device.getName());
            remoteOpenBtn.setEnabled(device.isRemoteOpen());
            if(!device.isRemoteOpen()){
            }
            switch (device.getType()) {
                case Constants.DEVICE_TYPE.Y07:
                    deviceView.setImageResource(R.mipmap.y07);
                    // Setting isY07 here is what later turns on local preview, local view binding
                    // and closing the camera.
                    isY07 = true;
                    break;
                case Constants.DEVICE_TYPE.Y04:
                    deviceView.setImageResource(R.mipmap.y04);
                    break;
                case Constants.DEVICE_TYPE.Y05:
                    deviceView.setImageResource(R.mipmap.y06);
                    break;
                case Constants.DEVICE_TYPE.Y06:
                    deviceView.setImageResource(R.mipmap.y06);
                    break;
            }

        }
        Log.e("remotePassword", "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on top: take the lock's notices again from the screen this one opened.
        anyChatService.setListener(commandListener);
        // Only while a call is active. When SDK option 83 equals 5, the remote surface is bound
        // again to the service's target user, since the surface may have been recreated while
        // another screen was on top.
        if (isVideo) {
            // 获取远程视频显示窗口
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
                anychat.mVideoHelper.SetVideoUser(index, anyChatService.getCallTargetUserId());
            }
        }
        Log.e("remotePassword", "onRestart");
    }

    /**
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.activity_ring_call);
        if (user != null) {
            device = user.getDeviceBySerial(serial);
        }
        //		拒绝接听
        findViewById(R.id.denyBtn).setOnClickListener(listener);
//		接听
        findViewById(R.id.answerBtn).setOnClickListener(listener);
        nameView = (TextView) findViewById(R.id.deviceName);
        nameView.setOnClickListener(listener);
        deviceView = (ImageView) findViewById(R.id.deviceImg);
        mSurfaceRemote = (SurfaceView) findViewById(R.id.remoteVideoView);
        mMyView = (SurfaceView) findViewById(R.id.localVideoView);

//		音频
        audioBtn = findViewById(R.id.audioBtn);
        audioBtn.setOnClickListener(listener);
        audioBtn.setSelected(hasAudio);
//挂断
        findViewById(R.id.callClose).setOnClickListener(listener);
        remoteOpenBtn = findViewById(R.id.remoteOpen);
        remoteOpenBtn.setOnClickListener(listener);

        findViewById(R.id.callTransfer).setOnClickListener(listener);

        findViewById(R.id.remoteManager).setOnClickListener(listener);
        acceptLayout = findViewById(R.id.ringCallLayout);
        acceptLayout.setVisibility(View.VISIBLE);
        acceptLayout.setOnClickListener(listener);
        videoLayout = findViewById(R.id.videoLayout);
        videoLayout.setVisibility(View.INVISIBLE);

        //播放铃声
        final String select = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE).getString("call_prompt_tome", null);
        Uri uri = null;
        if (select == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        } else {
            uri = Uri.parse(select);
        }

        // prepare is synchronous. Any of the four caught exceptions is only printed, so the call
        // screen still opens, just without sound.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // 55 * 1000 = 55000 ms. The what value 1 matches removeMessages(1) in the answer branch.
        timeoutHandler.sendEmptyMessageDelayed(1, 55 * 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isVideo) {
            anyChatService.videoCallControl(4, 0, 0, user.getUserId(), "");
        }
        stopRingTone();
        keyguardLock.reenableKeyguard();
        if (anyChatService != null) {
            anyChatService.cancelChat();
        }
        unbindService(connect);
        isExist = false;

//		关闭摄像头采集
        if (isY07)
            AnyChatCoreSDK.mCameraHelper.CloseCamera();

        Log.e("remotePassword", "onDestroy");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("remotePassword", "onPause");
    }


    /**
     * 点击监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remoteOpen:
                    // With a password set, the door command is sent only after remotePassword
                    // accepts the typed text. A wrong password only shows a toast.
                    if (isNeedOpenPassword()) {
                        DialogUtils.showInput(RingCall.this, "", getString(R.string.remote_open_password_hint), new IInputCallback() {
                            @Override
                            public void onInputString(String text) {
                                if (remotePassword.checkPassword(text)) {
                                    openDoorByRemote();
                                } else {
                                    Toast.makeText(RingCall.this, R.string.error_check_remote_open_password, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, true);
                    } else {
                        openDoorByRemote();
                    }
                    break;
                case R.id.callTransfer:
                    if (serial != null) {
                        // The transfer list is fetched for this serial. The callback moves to the
                        // UI thread through runOnUiThread before it parses the users and shows the
                        // popup under the button.
                        executorTask(OperationSet.Device.getCallTransferUsers(serial, new ResponseTask.ResponseCallbackIml() {

                            @Override
                            public boolean onSuccessed(final String obj) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        List<CallTransferUser> users = BeanFactory.getCallTransferUsers(obj);
                                        createCallTransferPopWindow(v, users);
                                    }
                                });
                                return true;
                            }
                        }));

                    } else {
                        Toast.makeText(RingCall.this, "序列号能为空", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.audioBtn:
                    // Flips speaking on or off and mirrors the state in the button's selected
                    // look.
                    hasAudio = !hasAudio;
                    anyChatService.setSpeakEnable(hasAudio);
                    audioBtn.setSelected(hasAudio);
                    break;
                case R.id.callClose:
                    if (isVideo) {
                        // Clearing isVideo before the call means onDestroy does not send the same
                        // end control a second time.
                        isVideo = false;
                        anyChatService.videoCallControl(4, 0, 0, user.getUserId(), "");
                    }

                    finish();
                    break;
                case R.id.remoteManager:
                    createManagerPopWindow(v);
                    break;
                case R.id.denyBtn:
                    try {
                        //上报拒绝接听
                        JSONObject obj = new JSONObject();
                        obj.put("command", 25856);
                        obj.put("error", 100103);
                        anyChatService.sendTransData(obj);
//                        取消通话
                        anyChatService.videoCallControl(2, 100103, 0, user.getUserId(), "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    stopRingTone();
                    finish();
                    break;
                case R.id.answerBtn: {
                    // 切换到视频界面
                    acceptLayout.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    stopRingTone();
                    timeoutHandler.removeMessages(1);
                    Log.e("answerBtn", "点击");
                    if (isPush) {
                        isAnswer = true;
                        Toast.makeText(RingCall.this, "视频连接中...", Toast.LENGTH_SHORT).show();
                    } else {
                        anyChatService.replyVideo(); //接听
                    }


                }
                break;
                case R.id.passwordManager:
                    // Each manager entry opens OpenManager with its OpenWay type value and closes
                    // the popup if one is showing.
                    startActivityByAnim(new Intent(RingCall.this, OpenManager.class).putExtra("type", OpenWay.PASSWORD.typeValue()));
                    if (managerView != null) {
                        managerView.dismiss();
                    }
                    break;
                case R.id.fringerManager:
                    startActivityByAnim(new Intent(RingCall.this, OpenManager.class).putExtra("type", OpenWay.FINGERPRINT.typeValue()));
                    if (managerView != null) {
                        managerView.dismiss();
                    }
                    break;
                case R.id.card_manager://IC卡管理
                    startActivityByAnim(new Intent(RingCall.this, OpenManager.class).putExtra("type", OpenWay.ICCARD.typeValue()));
                    if (managerView != null) {
                        managerView.dismiss();
                    }
                    break;
                case R.id.faceManager: {//人脸管理
                    Intent intent = new Intent(RingCall.this, faceManager_activity.class);
                    RingCall.this.startActivity(intent);
                }

                break;
                case R.id.securityManger:
                    startActivityByAnim(SecuritySetting.class);
                    if (managerView != null) {
                        managerView.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        switch (dwEventType) {
            case 1: {// 呼叫请求
                anyChatService.videoCallControl(2, 0, 0, user.getUserId(), "");
            }
            break;
            case 3: {// 通话开始
                anychat.AudioSetVolume(1, 100);

                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(true);

                isVideo = true;

                // The room number comes from dwParam. Entering the room leads on to
                // OnAnyChatEnterRoomMessage, and from there to the video binding in the user
                // callbacks.
                anychat.EnterRoom(dwParam, "");
            }
            break;
            case 4: {// 通话结束
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(false);
                stopRingTone();
                finish();
                isVideo = false;
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        // Only on error code 0: the camera for id -1 is turned on, speak control is turned off,
        // and the service applies its video settings.
        if (dwErrorCode == 0) {
            // 开启本地视频采集和传输
            anychat.UserCameraControl(-1, 1);
            anychat.UserSpeakControl(-1, 0);
            anyChatService.ApplyVideoConfig();
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // More than one user means the other side is present, so the remote surface is bound to
        // the service's call target. Y07 also binds the local surface to -1. Then the target's
        // camera and audio are turned on.
        if (dwUserNum > 1) {
            // 获取远程视频显示窗口
            int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(index, anyChatService.callTargetUserId);

            if (isY07) {
                int localindex = anychat.mVideoHelper.bindVideo(mMyView.getHolder());
                anychat.mVideoHelper.SetVideoUser(localindex, -1);
                anychat.UserCameraControl(-1, 1);


            }

            anychat.UserCameraControl(anyChatService.callTargetUserId, 1);
            anychat.UserSpeakControl(anyChatService.callTargetUserId, 1);

        }
        Log.d("AnyChat", "OnAnyChatOnlineUserMessage : " + dwUserNum);
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // A user leaving cancels the chat. A user entering gets the remote surface, and Y07 also
        // the local one, in the same way as OnAnyChatOnlineUserMessage, but keyed by dwUserId.
        if (!bEnter) {
            anyChatService.cancelChat();
        } else {
            // 获取远程视频显示窗口
            int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(index, dwUserId);

            if (isY07) {
                int localindex = anychat.mVideoHelper.bindVideo(mMyView.getHolder());
                anychat.mVideoHelper.SetVideoUser(localindex, -1);
                anychat.UserCameraControl(-1, 1);
            }

            anychat.UserCameraControl(dwUserId, 1);
            anychat.UserSpeakControl(dwUserId, 1);

        }
        Log.d("AnyChat", "OnAnyChatOnlineUserMessage : " + dwUserId + "  - bEnter:" + bEnter);
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations make the same call, so the camera angle is recomputed on every
        // configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();// 调整摄像头角度

        } else {// 竖屏
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();// 调整摄像头角度
        }
    }

    private void createManagerPopWindow(View v) {

        // The popup is built once and reused. Its items go to the shared listener. The empty
        // ColorDrawable background together with outside touch lets a tap outside close it.
        if (managerView == null) {
            View pv = LayoutInflater.from(this).inflate(R.layout.dialog_remote_manager, null);
            pv.findViewById(R.id.passwordManager).setOnClickListener(listener);
            pv.findViewById(R.id.fringerManager).setOnClickListener(listener);
            pv.findViewById(R.id.faceManager).setOnClickListener(listener);
            pv.findViewById(R.id.securityManger).setOnClickListener(listener);
            pv.findViewById(R.id.card_manager).setOnClickListener(listener);
            managerView = new PopupWindow(pv, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            managerView.setBackgroundDrawable(new ColorDrawable(0));
            managerView.setFocusable(true);
            managerView.setOutsideTouchable(true);
        }
        managerView.showAsDropDown(v);

    }

    private void createCallTransferPopWindow(View v, List<CallTransferUser> users) {
        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        // Drops the first user whose name matches the logged-in user. The break stops the for-each
        // right after remove, which would otherwise throw ConcurrentModificationException.
        for (CallTransferUser user : users) {
            if (userInfo.getUserName().equals(user.getName())) {
                users.remove(user);
                break;
            }
        }
        // The popup, its list and its adapter are made only on the first call. Later calls just
        // show the existing popup again.
        if (callTransferView == null) {
            View pv = LayoutInflater.from(this).inflate(R.layout.dialog_call_transfer, null);
            ListView listView = (ListView) pv.findViewById(R.id.userList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Sends a CALL_DIVERT request with the chosen user's id through the service,
                    // then closes the call screen.
                    CallTransferAdapter adapter = (CallTransferAdapter) parent.getAdapter();
                    P2PTask task = CommandSet.CALL_DIVERT.getTask(adapter.getItem(position).getId());
                    anyChatService.sendTransData(task.getRequest());
                    finish();
                }
            });
            View emptyView = pv.findViewById(R.id.emptyView);
            // Hidden at first. Once it is set as the list's empty view, the ListView shows it
            // whenever the adapter has no rows.
            emptyView.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
            CallTransferAdapter adapter = new CallTransferAdapter(this, users);
            listView.setAdapter(adapter);
            callTransferView = new PopupWindow(pv, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            callTransferView.setBackgroundDrawable(new ColorDrawable(0));
            callTransferView.setFocusable(true);
            callTransferView.setOutsideTouchable(true);
        }
        callTransferView.showAsDropDown(v);
    }

    /**
     * 唤醒手机
     */
    public void wakeUpAndUnlock() {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // With the screen off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on. The
        // 10000 ms timeout caps the hold, and release follows at once. The keyguard lock is then
        // disabled, and onDestroy re-enables it.
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000); //点亮屏幕
            wl.release();      //任务结束后释放
        }
        //得到键盘锁管理器
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("unLock");
        keyguardLock.reenableKeyguard();
        keyguardLock.disableKeyguard(); //解锁，onDestroy 时恢复
    }

}
