/*
 * Wraps one AnyChatCoreSDK instance in an Android bound service: clients bind through
 * AnyChatBinder, then call initSdk, connect and login, and exchange JSON messages with a peer
 * through TransBuffer. The service registers itself as the SDK's base, transfer-data and
 * video-call handler, and passes base events on to an optional baseEvent delegate. Outgoing
 * commands are P2PTask objects kept in a map keyed by command number. Each stays there until a
 * reply carrying the same "command" arrives or a 60-second timer marks it timed out. Incoming call
 * requests open videoActivityClass unless do-not-disturb is set for their serial, and
 * callTargetUserId and cSerial track the current peer until cancelChat clears them.
 */
package com.fenmeria.anychat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.fenmeria.anychat.iface.ICommandListener;
import com.fenmeria.anychat.task.P2PTask;
import com.fenmeria.anychat.task.TaskState;
import com.fenmeria.anychat.util.ConfigEntity;
import com.fenmeria.anychat.util.ConfigService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatService extends Service implements AnyChatBaseEvent, AnyChatTransDataEvent, AnyChatVideoCallEvent {
    private static final String TAG = "AnyChatService";
    /**
     * Set only by initSdk; onDestroy reads it to decide whether to log out, release the SDK and
     * end the process.
     */
    private boolean bNeedRelease = false;
    private AnyChatCoreSDK anychat;
    private AnyChatBaseEvent baseEvent;
    private Class<?> videoActivityClass;
    private int userId;
    private String account, password;
    private ICommandListener listener;
    /**
     * Zero means there is no current peer. The 25856 handler accepts a new caller only while it is
     * zero, and the one-argument sendTransData sends to this id.
     */
    public int callTargetUserId;
    private String cSerial;
    /**
     * Built when an incoming 25856 request is accepted; replyVideo sends it in place of a
     * video-call reply, and cancelChat discards it.
     */
    private JSONObject deferredReply = null;
    public static boolean isvideocall = true;
    public static boolean isshow = false;
    //    登陆成功的标志
    private boolean isLogin;
    private String ip;
    private int port;
    /**
     * Created with the no-argument constructor during construction, so it uses the looper of the
     * thread that built the service, and the timeout runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds at most one waiting task per command number. Registering a second task for the same
     * command replaces the first in the map, but the first task's timer still runs.
     */
    private Map<Integer, P2PTask> tasks;
    private Handler handler;

    {
        tasks = new HashMap<>();
    }

    public AnyChatBaseEvent getBaseEvent() {
        return baseEvent;
    }

    public void setBaseEvent(AnyChatBaseEvent baseEvent) {
        this.baseEvent = baseEvent;
    }

    public void setVideoActivityClass(Class<?> videoActivityClass) {
        this.videoActivityClass = videoActivityClass;
    }

    public void setListener(ICommandListener listener) {
        this.listener = listener;
    }


    //  发送命令，60秒内无回复则超时
    public P2PTask execCommand(final P2PTask task) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.getState() == TaskState.WAITING) {
                    if (tasks.get(task.getTaskCommand()) == task) {
                        tasks.remove(task.getTaskCommand());
                    }
                    task.setState(TaskState.TIME_OUT);
                    task.notifyUI();
                }
            }
        }, 60000);
        tasks.put(task.getTaskCommand(), task);
        sendTransData(task.getRequest());
        task.showDialog();
        return task;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplyVideoConfig();
        return super.onStartCommand(intent, flags, startId);
    }

    //    AnyChat相关接口
    public void connect(String _ip, int _port) {
        AnyChatCoreSDK.SetSDKOptionString(300, "YOUR_ANYCHAT_APP_ID");
        ip = _ip;
        port = _port;
        // anychat is null until initSdk has run, so connect, login, loginEx and videoCallControl
        // must follow initSdk. The connection result arrives later in OnAnyChatConnectMessage.
        anychat.Connect(_ip, _port);
    }

    public void login(String _account, String _password) {
        account = _account;
        password = _password;
        // The outcome is reported asynchronously through OnAnyChatLoginMessage.
        anychat.Login(_account, _password);
    }

    public void loginEx(String _account, int userId, String sigStr, int time) {
        account = _account;
        // The userId argument goes only to the SDK; the userId field is updated later, by a
        // successful login event.
        anychat.LoginEx(_account, userId, "", "YOUR_ANYCHAT_APP_ID", time, sigStr, "");
    }

    public void logout() {
        if (anychat != null) {
            anychat.Logout();
        }
    }

    /**
     * Clearing the reference lets a later initSdk call build and register a fresh instance.
     */
    public void release() {
        if (anychat != null) {
            anychat.Release();
            anychat = null;
        }
    }

    public class AnyChatBinder extends Binder {
        public AnyChatService getService() {
            return AnyChatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AnyChatBinder();
    }

    @Override
    public void onDestroy() {
        // Cleanup happens only if initSdk ran. The service unregisters itself as handler before
        // Release, and then the whole process is killed, not just the service.
        super.onDestroy();
        if (bNeedRelease) {
            if (anychat != null) {
                anychat.Logout();
                anychat.removeEvent(this);
                anychat.Release();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
                                        String userStr) {
        Log.e("OnAnyChatVideoCallEvent", "dwEventType:" + dwEventType + isvideocall);
        // Only event type 1 is handled; every other type is logged and ignored.
        switch (dwEventType) {
            case 1:
                if (isvideocall) {
                    Intent intent = new Intent(this, videoActivityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String serial = userStr;
                    // If userStr is not JSON or has no "serial" key, the exception is logged and
                    // serial keeps the raw userStr. For example, "abc" gives serial "abc".
                    try {
                        JSONObject jsonObject = new JSONObject(userStr);
                        serial = jsonObject.getString("serial");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
//                    是否开启免打扰
                    if (!NoDisturbing(serial, dwUserId)) {
                        intent.putExtra("serial", serial);
                        startActivity(intent);
                        callTargetUserId = dwUserId;
                    }
                }
                break;
        }
    }

    public void replyVideo() {
        // A call accepted through a 25856 transfer message is answered by sending its saved reply
        // once. Otherwise the answer goes out as video-call control type 2 to callTargetUserId.
        if (deferredReply == null) {
            videoCallControl(2, 0, 0, 0, "");
        } else {
            sendTransData(deferredReply);
            deferredReply = null;
        }
    }

    // SDK初始化
    public void initSdk() {
        // Repeated calls do nothing while an instance exists, so the handlers are registered and
        // InitSDK runs only once per instance.
        if (anychat == null) {
            anychat = AnyChatCoreSDK.getInstance(this);
            anychat.SetBaseEvent(this);
            anychat.SetTransDataEvent(this);
            anychat.SetVideoCallEvent(this);
            anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
            bNeedRelease = true;
        }
    }

    public AnyChatCoreSDK getAnychat() {
        return anychat;
    }

    public void cancelChat() {
        if (anychat != null) {
            // Resets the call state so that the next 25856 request is accepted again, because
            // callTargetUserId returns to zero. Clearing baseEvent also means later base events
            // are no longer forwarded until a delegate is set again.
            deferredReply = null;
            anychat.UserCameraControl(-1, 0);
            anychat.UserSpeakControl(-1, 0);
            anychat.LeaveRoom(-1);
            // Restores this service as the transfer and video-call handler.
            anychat.SetTransDataEvent(this);
            anychat.SetVideoCallEvent(this);
            baseEvent = null;
            callTargetUserId = 0;
            cSerial = null;
        }
    }

    public int getCallTargetUserId() {
        return callTargetUserId;
    }

    public void videoCallControl(int eventType, int dwErrorCode, int dwFlags, int dwParam, String szUserStr) {
        anychat.VideoCallControl(eventType, callTargetUserId, dwErrorCode, dwFlags, dwParam, szUserStr);
    }

    public void setSpeakEnable(boolean enable) {
        Log.e("setSpeakEnable", "enable:" + enable);
        anychat.UserSpeakControl(-1, enable ? 1 : 0);
    }


    public void sendTransData(JSONObject jsonObject) {
        // Sends to the current peer; with callTargetUserId at zero the message goes to user id 0.
        sendTransData(jsonObject.toString(), callTargetUserId);
    }

    public void sendTransData(JSONObject jsonObject, int userId) {
        sendTransData(jsonObject.toString(), userId);
    }

    public void sendTransData(String data, int userId) {
        Log.d(TAG, "send : " + data);
        // getBytes and the new String in OnAnyChatTransBuffer both use the platform default
        // charset, so both sides encode text the same way.
        byte[] bytes = data.getBytes();
        int result = anychat.TransBuffer(userId, bytes, bytes.length);
        Log.e("sendTransData", "send : " + data + "result:" + result);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Log.e("REFRESH_ELECTRIC", "连接" + bSuccess);
        if (baseEvent != null) {
            baseEvent.OnAnyChatConnectMessage(bSuccess);
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int userId, int dwErrorCode) {
        // The id and login flag are stored only on success. A failure still reaches the delegate
        // with the SDK's user id, but the stored userId keeps its old value.
        if (dwErrorCode == 0) {
            this.userId = userId;
            isLogin = true;
        }
        Log.e("REFRESH_ELECTRIC", ":" + this.userId + "dwErrorCode:" + dwErrorCode);
        if (baseEvent != null) {
            baseEvent.OnAnyChatLoginMessage(userId, dwErrorCode);
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        if (baseEvent != null) {
            baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, dwErrorCode);
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        if (baseEvent != null) {
            baseEvent.OnAnyChatOnlineUserMessage(dwUserNum, dwRoomId);
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("AtRoomMessage", ":dwUserId:" + dwUserId);
        if (baseEvent != null) {

            baseEvent.OnAnyChatUserAtRoomMessage(dwUserId, bEnter);
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Log.e("AtRoomMessage", ":Close:" + dwErrorCode);
        isshow = true;
        Log.e("REFRESH_ELECTRIC", "断开");
        if (baseEvent != null) {
            baseEvent.OnAnyChatLinkCloseMessage(dwErrorCode);
        }
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam,
                                   int lParam, int dwTaskId) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] buf, int len) {
        String data = new String(buf);
        Log.i(TAG, "receive : " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("command")) {
                int command = jsonObject.getInt("command");
//                取出等待该命令回复的任务
                P2PTask waitingTask = tasks.remove(command);
                if (waitingTask != null) {
                    waitingTask.setResponse(jsonObject);
                    waitingTask.notifyUI();
                } else {
                    switch (jsonObject.getInt("command")) {
                        case 25856:
                            Log.e("OnAnyChatTransBuffer", "receive : " + isvideocall);
                            // A request is accepted only when no peer is set and calls are
                            // enabled. If user 7 sends serial "S1" while callTargetUserId is 0,
                            // then callTargetUserId becomes 7 and cSerial "S1". A later request
                            // from user 9 with "S2" gets error 100103. A repeat carrying "S1" gets
                            // no reply.
                            if (jsonObject.has("serial") && callTargetUserId == 0 && isvideocall) {
                                if (NoDisturbing(jsonObject.getString("serial"), dwUserid)) {
                                    return;
                                }
                                callTargetUserId = dwUserid;
                                cSerial = jsonObject.getString("serial");
                                Intent intent = new Intent(this, videoActivityClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("serial", jsonObject.getString("serial"));
                                startActivity(intent);
                                // 保存接听时要发送的回复
                                this.deferredReply = new JSONObject();
                                this.deferredReply.put("command", 25857);
                                this.deferredReply.put("error", 0);
                                // get throws if the request has no "task_id". By then the activity
                                // is already started and callTargetUserId is set, and the outer
                                // catch skips the acknowledgement below.
                                this.deferredReply.put("task_id", jsonObject.get("task_id"));
                                JSONObject reply = new JSONObject();
                                reply.put("command", 25856);
                                reply.put("error", 0);
                                // The immediate acknowledgement goes to the caller, who is now
                                // callTargetUserId. The saved deferredReply is sent later by
                                // replyVideo.
                                sendTransData(reply);
                            } else if (jsonObject.has("serial") && !jsonObject.getString("serial").equals(cSerial)) {

                                JSONObject reply = new JSONObject();
                                reply.put("command", 25856);
                                reply.put("error", 100103);
                                byte[] bytes = reply.toString().getBytes();
                                // Sent straight to the rejected sender, not through sendTransData,
                                // so callTargetUserId still points at the current peer.
                                anychat.TransBuffer(dwUserid, bytes, bytes.length);
                            }
                            break;
                    }
                    if (listener != null) {
//                        判断是否同一台设备
                        if (callTargetUserId == dwUserid) {
                            if (jsonObject.getInt("error") == 0) {
                                listener.onSuccess(jsonObject);
                            } else {
                                listener.onFailed(jsonObject.getInt("error"), jsonObject);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean NoDisturbing(String serial, int dwUserid) {
        // Do-not-disturb is a per-serial boolean stored under serial + "_dnd" in the "DOOR-LOCK"
        // preferences, and it defaults to off. When it is on, the refusal goes to the caller both
        // as a 25856 transfer message and as video-call control type 2, and true tells the caller
        // to stop.
        SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
        if (sp.getBoolean(serial + "_dnd", false)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", 25856);
                jsonObject.put("error", 100103);
                sendTransData(jsonObject, dwUserid);
                anychat.VideoCallControl(2, dwUserid, 100103, 0, 0, "");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wparam, int lparam,
                                       int taskid) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len) {

    }

    @Override
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public String getSerial() {
        return cSerial;
    }

    public void setSerial(String serial) {
        this.cSerial = serial;
    }

    public void setCallTargetUserId(int callTargetUserId) {
        this.callTargetUserId = callTargetUserId;
    }

    /**
     * 应用画面质量参数配置
     */
    public void ApplyVideoConfig() {
        // The encoder values from ConfigEntity are written only when configMode is 1; all the
        // options after the block are written every time. For example, bitrate 0 also sets
        // quality, while a nonzero bitrate skips it, and fps 15 gives a key-frame interval of 60.
        // These options are global static SDK settings, applied on each onStartCommand.
        ConfigEntity configEntity = ConfigService.LoadConfig(this);

        if (configEntity.configMode == 1) {// 自定义视频参数
            // 设置本地视频编码的码率（如果码率为0，则表示使用质量优先模式）
            AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
            if (configEntity.videoBitrate == 0) {
                // 设置本地视频编码的质量
                AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);
            }
            // 设置本地视频编码的帧率
            AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
            // 设置本地视频编码的关键帧间隔
            AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);
            // 设置本地视频采集分辨率
            AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
            AnyChatCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);
            // 设置本地视频编码预设参数
            AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
        }
        // 设置视频参数配置模式（0：自动配置，1：自定义配置）
        AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.configMode);
        // 设置P2P开关（0：关闭，1：开启）
        AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);
        //switch video channel auto overlay
        AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);
        // 设置回声消除开关（0：关闭，1：开启）
        AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
        // 开关硬件编解码
        AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
        //设置本地视频采集旋转模式
        AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
        AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
        AnyChatCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(98, configEntity.videoAutoRotation);

        AnyChatCoreSDK.SetSDKOptionString(300, "YOUR_ANYCHAT_APP_ID");

    }

}
