// Stand-in for the AnyChat SDK core (com.bairuitech.anychat), which can't be had. The video server is
// an in-process hub: every instance logged in is a peer found by its user id (the app's, or a lock
// stand-in's own instance). Callbacks are posted to the main looper, as the SDK's handler does.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnyChatCoreSDK {
    private static final Map<Integer, AnyChatCoreSDK> online = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> options = new ConcurrentHashMap<>();
    private static AnyChatCoreSDK instance;
    private static int lastRoomId, lastGuestId;

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private AnyChatBaseEvent baseEvent;
    private AnyChatTransDataEvent transDataEvent;
    private AnyChatVideoCallEvent videoCallEvent;
    private int userId, roomId;
    // key -1 is this user's own camera / microphone
    private final Map<Integer, Integer> cameraState = new HashMap<>(), speakState = new HashMap<>();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public static void SetSDKOptionString(int optname, String value) {
        options.put(optname, value);
    }

    public static void SetSDKOptionInt(int optname, int value) {
        options.put(optname, value);
    }

    public static int GetSDKOptionInt(int optname) {
        Object value = options.get(optname);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
        videoCallEvent = e;
    }

    public void removeEvent(Object e) {
        if (baseEvent == e) baseEvent = null;
        if (transDataEvent == e) transDataEvent = null;
        if (videoCallEvent == e) videoCallEvent = null;
    }

    /**
     * Does nothing and always returns 0.
     */
    public int InitSDK(int osver, int flags) {
        return 0;
    }

    /**
     * Ignores ip and port and always reports a successful connection on the main looper, where the
     * SDK would reach a real server.
     */
    public int Connect(String ip, int port) {
        post(() -> {
            if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(true);
        });
        return 0;
    }

    /**
     * Accepts any name and password unchecked and signs in under a fresh negative guest id (-1,
     * -2, ...).
     */
    public int Login(String userName, String password) {
        return LoginEx(userName, --lastGuestId, "", "", 0, "", "");
    }

    public int LoginEx(String nickName, int userId, String strUserId, String appId, int timestamp, String sigStr, String strParam) {
        this.userId = userId;
        online.put(userId, this);
        post(() -> {
            if (baseEvent != null) baseEvent.OnAnyChatLoginMessage(userId, 0);
        });
        return 0;
    }

    public int Logout() {
        LeaveRoom(-1);
        online.remove(userId, this);
        return 0;
    }

    public int Release() {
        Logout();
        synchronized (AnyChatCoreSDK.class) {
            if (instance == this) instance = null;
        }
        return 0;
    }

    /** Reaches the peer; a reply of 0 starts the call in a new room for both sides. */
    public int VideoCallControl(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String szUserStr) {
        AnyChatCoreSDK peer = online.get(dwUserId);
        if (peer == null) {
            return -1;
        }
        peer.videoCall(dwEventType, userId, dwErrorCode, dwFlags, dwParam, szUserStr);
        if (dwEventType == 2 && dwErrorCode == 0) {
            int room;
            synchronized (AnyChatCoreSDK.class) {
                room = ++lastRoomId;
            }
            peer.videoCall(3, userId, 0, dwFlags, room, szUserStr);
            videoCall(3, dwUserId, 0, dwFlags, room, szUserStr);
        }
        return 0;
    }

    private void videoCall(int type, int from, int error, int flags, int param, String str) {
        post(() -> {
            if (videoCallEvent != null) videoCallEvent.OnAnyChatVideoCallEvent(type, from, error, flags, param, str);
        });
    }

    public int TransBuffer(int dwUserid, byte[] buf, int len) {
        AnyChatCoreSDK peer = online.get(dwUserid);
        if (peer == null) {
            return -1;
        }
        byte[] data = Arrays.copyOf(buf, len);
        int from = userId;
        post(() -> {
            if (peer.transDataEvent != null) peer.transDataEvent.OnAnyChatTransBuffer(from, data, len);
        });
        return 0;
    }

    private static List<AnyChatCoreSDK> members(int room) {
        List<AnyChatCoreSDK> list = new ArrayList<>();
        for (AnyChatCoreSDK sdk : online.values()) {
            if (sdk.roomId == room) list.add(sdk);
        }
        return list;
    }

    public int EnterRoom(int dwRoomId, String password) {
        LeaveRoom(-1);
        roomId = dwRoomId;
        List<AnyChatCoreSDK> members = members(dwRoomId);
        post(() -> {
            if (baseEvent == null) return;
            baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, 0);
            baseEvent.OnAnyChatOnlineUserMessage(members.size(), dwRoomId);
        });
        for (AnyChatCoreSDK m : members) {
            if (m != this) m.userAtRoom(userId, true);
        }
        return 0;
    }

    public int LeaveRoom(int dwRoomId) {
        if (roomId != 0) {
            int room = roomId;
            roomId = 0;
            for (AnyChatCoreSDK m : members(room)) m.userAtRoom(userId, false);
        }
        return 0;
    }

    private void userAtRoom(int user, boolean enter) {
        post(() -> {
            if (baseEvent != null) baseEvent.OnAnyChatUserAtRoomMessage(user, enter);
        });
    }

    /** The other users in this user's room. */
    public int[] GetOnlineUser() {
        List<AnyChatCoreSDK> members = roomId == 0 ? new ArrayList<>() : members(roomId);
        members.remove(this);
        int[] ids = new int[members.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = members.get(i).userId;
        return ids;
    }

    /**
     * Only records the request; no camera is opened or streamed.
     */
    public int UserCameraControl(int userid, int bopen) {
        cameraState.put(userid, bopen);
        return 0;
    }

    /**
     * Only records the request; no microphone is opened or streamed.
     */
    public int UserSpeakControl(int userid, int bopen) {
        speakState.put(userid, bopen);
        return 0;
    }

    /** Whether the user (-1 this one) has the microphone open. */
    public int GetSpeakState(int userid) {
        AnyChatCoreSDK user = userid == -1 ? this : online.get(userid);
        Integer state = user == null ? null : user.speakState.get(-1);
        return state == null ? 0 : state;
    }

    public int AudioSetVolume(int device, int dwVolume) {
        return 0;
    }

    /**
     * Reports no capture devices, unlike the SDK, which lists the device's cameras.
     */
    public String[] EnumVideoCapture() {
        return new String[0];
    }

    public int SelectVideoCapture(String szCaptureName) {
        return 0;
    }

    public static class AnyChatSensorHelper {
        public void InitSensor(Context context) {
        }
    }

    /**
     * Every camera call here is empty, so no camera is opened or previewed, unlike the SDK's
     * helper; only GetCameraNumber asks the platform.
     */
    public static class AnyChatCameraHelper implements SurfaceHolder.Callback {
        public static final int CAMERA_FACING_FRONT = 1;

        public void SetContext(Context context) {
        }

        public int GetCameraNumber() {
            return Camera.getNumberOfCameras();
        }

        public void SelectVideoCapture(int facing) {
        }

        public void CloseCamera() {
        }

        public void setCameraDisplayOrientation() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /** Video windows: the index bindVideo returns shows the user SetVideoUser names. */
    public static class AnyChatVideoHelper {
        /**
         * bindVideo only keeps the holder and SetVideoUser only keeps the mapping; nothing is ever
         * drawn into the surface, unlike the SDK.
         */
        private final List<SurfaceHolder> holders = new ArrayList<>();
        private final Map<Integer, Integer> users = new HashMap<>();

        public int bindVideo(SurfaceHolder holder) {
            holders.add(holder);
            return holders.size() - 1;
        }

        public void SetVideoUser(int index, int userid) {
            users.put(index, userid);
        }
    }
}
