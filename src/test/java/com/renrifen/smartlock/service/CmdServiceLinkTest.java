package com.renrifen.smartlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.renrifen.smartlock.Fixture.call;

import com.fenmeria.zhengxi.inf.IPushMessage;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.bean.BeanFatory;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        CmdService service = Fixture.service;
        final BlockingQueue<ResponseTask> pushes = new LinkedBlockingQueue<>();
        service.setPushMessage(new IPushMessage<ResponseTask>() {
            @Override
            public void onPush(ResponseTask message) {
                pushes.add(message);
            }
        });

        call(OperationSet.Users.getAuthCode(MOBILE, null));
        call(OperationSet.Users.register(MOBILE, "secret1", server.lastAuthCode(), null));
        assertEquals(101, call(OperationSet.Users.login(MOBILE, "wrong1", "t", null)));
        UserInfo user = BeanFatory.userBean((String) call(OperationSet.Users.login(MOBILE, "secret1", "t", null)));
        assertEquals(MOBILE, user.getMobile());
        assertTrue(pushes.isEmpty());

        CacheManager.getInstance().setUserInfo(user);
        call(OperationSet.Users.y05bindingdevice("SN0001", "lock01", "112001005", "101", "102", "103", "104", "wifi", "0", "80", null));
        Fixture.until("bound push", () -> !pushes.isEmpty());
        assertEquals(8193, pushes.poll().getCmdCode());
        server.report("SN0001", true, 60);
        Fixture.until("push", () -> !pushes.isEmpty());
        ResponseTask push = pushes.poll();
        assertEquals(8203, push.getCmdCode());
        assertEquals("SN0001\b60", push.getResponse());
    }
}
