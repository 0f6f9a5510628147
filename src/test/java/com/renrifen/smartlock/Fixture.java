package com.renrifen.smartlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenmeria.anychat.AnyChatService;
import com.renrifen.smartlock.activity.RingCall;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.service.CmdService;
import com.renrifen.smartlock.service.NetWorkLayer;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the tests: the lock-server stand-in on loopback and an account on it. */
public final class Fixture {

    /** The app's CmdService and AnyChatService, which the screens bind. */
    public static CmdService service;
    public static AnyChatService video;

    /**
     * Starts the lock-server stand-in, points the app at it, and does the host's part of binding:
     * the app's services are created and handed to the screens that bind them.
     */
    public static LockServerStub server() throws Exception {
        CacheManager.getInstance().setUserInfo(null);
        LockServerStub server = new LockServerStub(0).start();
        System.setProperty("smartlock.server.host", "127.0.0.1");
        System.setProperty("smartlock.server.port", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(CmdService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CmdService.class),
                new ComponentName(app, CmdService.class), service.onBind(null));
        video = Robolectric.setupService(AnyChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AnyChatService.class),
                new ComponentName(app, AnyChatService.class), video.onBind(null));
        Field layer = CmdService.class.getDeclaredField("netWorkLayer");
        layer.setAccessible(true);
        until("connected", ((NetWorkLayer) layer.get(service))::isConnected);
        return server;
    }

    /** Logs the app in to the video service, as MainActivity does once logged in. */
    public static void videoLogin(UserInfo user) {
        AnyChatService.isvideocall = true;
        video.initSdk();
        video.connect("127.0.0.1", 8906);
        video.loginEx(user.getMobile(), user.getUserId(), "sig", 0);
        video.setVideoActivityClass(RingCall.class);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Sends a task through the app's service; returns the reply text, or the error id. */
    public static Object call(ResponseTask task) throws Exception {
        return call(service, task);
    }

    /** Sends a task through the given service; returns the reply text, or the error id. */
    public static Object call(CmdService service, ResponseTask task) throws Exception {
        final Object[] result = new Object[1];
        task.setCallback(new ResponseTask.ResponseCallback() {
            @Override
            public boolean onSuccessed(String response) {
                result[0] = response == null ? "" : response;
                return true;
            }

            @Override
            public boolean onFailed(int errorId) {
                result[0] = errorId;
                return true;
            }
        });
        service.send(task, null);
        until("reply to " + task.getCmdCode(), () -> result[0] != null);
        return result[0];
    }

    /**
     * Registers and logs in an account, binds the given lock serials to it and keeps it as the app's
     * saved, cached user, as Login does, with its locks as the home screen loads them.
     */
    public static UserInfo account(LockServerStub server, String mobile, String password, String... serials)
            throws Exception {
        call(OperationSet.Users.getAuthCode(mobile, null));
        call(OperationSet.Users.register(mobile, password, server.lastAuthCode(), null));
        UserInfo user = BeanFactory.userBean((String) call(OperationSet.Users.login(mobile, password, "t", null)));
        CacheManager.getInstance().setUserInfo(user);
        for (String serial : serials) {
            call(OperationSet.Users.y05bindingdevice(serial, "lock" + serial.substring(serial.length() - 2),
                    "112001005", "101", "102", "103", "104", "wifi", "0", "80", null));
        }
        user.setDevices(BeanFactory.devices((String) call(OperationSet.Device.getDevices(user.getUserId(), null))));
        RuntimeEnvironment.getApplication().getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE).edit()
                .putString("login_user_name", mobile).putString("login_user_password", password)
                .putString("push_token", "t").commit();
        return user;
    }
}
