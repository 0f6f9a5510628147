/*
 * Exercises CmdService's network link to a LockServerStub on loopback. Replies are checked through
 * Fixture.call, while pushes reach the IPushMessage set on the service. Commands queued while the
 * server is down are sent once it is back on the same port. MessageHandler turns an exception into
 * a session-state event on its EventBus. Each test gets its own server from setUp and stops it in
 * tearDown, so the restart test replaces the field with the new server for tearDown to stop.
 */
package com.renrifen.smartlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static com.renrifen.smartlock.Fixture.call;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.fenmeria.zhengxi.inf.IPushMessage;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CmdServiceLinkTest {
    private static final String MOBILE = "13800000000";
    private LockServerStub server;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInOverLoopbackAndTellsRepliesFromPushes() throws Exception {
        // The shared service from Fixture; its push listener is replaced for this test.
        CmdService service = Fixture.service;
        final BlockingQueue<ResponseTask> pushes = new LinkedBlockingQueue<>();
        service.setPushMessage(new IPushMessage<ResponseTask>() {
            @Override
            public void onPush(ResponseTask message) {
                pushes.add(message);
            }
        });

        call(OperationSet.Users.getAuthCode(MOBILE, null));
        // Registration uses the auth code the server last handed out, so getAuthCode is sent
        // first.
        call(OperationSet.Users.register(MOBILE, "secret1", server.lastAuthCode(), null));
        // A wrong password comes back as 101 instead of a user body.
        assertEquals(101, call(OperationSet.Users.login(MOBILE, "wrong1", "t", null)));
        UserInfo user = BeanFactory.userBean((String) call(OperationSet.Users.login(MOBILE, "secret1", "t", null)));
        assertEquals(MOBILE, user.getMobile());
        // Replies to these calls did not arrive as pushes: the queue is still empty.
        assertTrue(pushes.isEmpty());

        // The logged-in user is cached before the device is bound.
        CacheManager.getInstance().setUserInfo(user);
        call(OperationSet.Users.y05bindingdevice("SN0001", "lock01", "112001005", "101", "102", "103", "104", "wifi", "0", "80", null));
        Fixture.until("bound push", () -> !pushes.isEmpty());
        // Binding is followed by a push with code 8193.
        assertEquals(8193, pushes.poll().getCmdCode());
        server.report("SN0001", true, 60);
        Fixture.until("push", () -> !pushes.isEmpty());
        ResponseTask push = pushes.poll();
        assertEquals(8203, push.getCmdCode());
        // The push body joins the serial and the reported value with a backspace, here SN0001 and
        // 60.
        assertEquals("SN0001\b60", push.getResponse());
    }

    @Test
    public void sendsWhatWasQueuedWhileTheServerWasDown() throws Exception {
        // Reads the service's private link so the test can watch its connection state.
        NetWorkLayer link = ReflectionHelpers.getField(Fixture.service, "netWorkLayer");
        int port = server.getPort();
        server.stop();
        // Nothing is sent until the link has seen the server go away.
        Fixture.until("link down", () -> !link.isConnected());
        // A plain CmdTask with no callback, queued ahead of the task that expects an answer.
        CmdTask plain = new CmdTask(4120);
        plain.setParams("android");
        final List<String> answers = new ArrayList<>();
        ResponseTask task = OperationSet.Users.getAuthCode(MOBILE, null).setCallback(new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String response) {
                answers.add(String.valueOf(response));
                return true;
            }
        });
        Fixture.service.send(plain, null);
        Fixture.service.send(task, null);
        // Waits for the connect attempt to fail, then closes the link while both tasks are still
        // waiting to be sent.
        Fixture.until("connect failed", () -> ReflectionHelpers.getField(link, "session") == null);
        link.close();

        // A new server on the old port; the queued getAuthCode can only be answered once it is up,
        // and lastAuthCode shows it reached this server.
        server = new LockServerStub(port).start();
        Fixture.until("queued task answered", () -> !answers.isEmpty());
        assertNotNull(server.lastAuthCode());
    }

    @Test
    public void postsAnExceptionWithoutCause() throws Exception {
        // No session is needed: exceptionCaught is given null, and the IOException has no cause.
        MessageHandler handler = new MessageHandler();
        handler.setEventBus(new EventBus());
        final List<Integer> states = new ArrayList<>();
        handler.getEventBus().register(new Object() {
            @Subscribe
            public void on(SessionStatus status) {
                states.add(status.getState());
            }
        });
        handler.exceptionCaught(null, new IOException("Connection reset by peer"));
        // Exactly one state event, STATE_EXCEPTION_CAUGHT, is posted.
        assertEquals(Collections.singletonList(SessionStatus.STATE_EXCEPTION_CAUGHT), states);
    }
}
