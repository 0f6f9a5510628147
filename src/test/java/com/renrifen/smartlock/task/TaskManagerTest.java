/*
 * Tests TaskManager's timeout checker and ResponseTask's error handling. A task whose send time is
 * set 31 seconds back is failed with error 20000 and removed. The checker keeps working when an
 * earlier task is removed from within its own read of that task. An error of 106 raised with only
 * an Application context still starts Login.
 */
package com.renrifen.smartlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.activity.Login;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void unansweredTaskFailsWith20000AfterTimeout() throws Exception {
        final List<Integer> errors = new ArrayList<>();
        ResponseTask task = new ResponseTask(4102).setCallback(new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onFailed(int errorId) {
                errors.add(errorId);
                return true;
            }
        });
        TaskManager manager = new TaskManager();
        manager.addTask(task);
        // Set after addTask so the checker finds a task that is already 31 seconds old.
        task.setSendTime(System.currentTimeMillis() - 31 * 1000);

        Fixture.until("time-out", () -> !errors.isEmpty());
        assertEquals(Integer.valueOf(20000), errors.get(0));
        // The timed-out task no longer exists in the manager.
        assertFalse(manager.exist(4102));
    }

    @Test
    public void checkerGoesOnAfterATaskIsAnsweredWhileChecked() throws Exception {
        final TaskManager manager = new TaskManager();
        final AtomicBoolean looked = new AtomicBoolean();
        // getSendTime is overridden so the checker's own read of the task triggers its removal.
        manager.addTask(new ResponseTask(4103) {
            @Override
            public long getSendTime() {
                looked.set(true);
                manager.remove(4103); // the reply comes in while the checker looks at the task
                return 0;
            }
        });
        final List<Integer> errors = new ArrayList<>();
        ResponseTask later = new ResponseTask(4102).setCallback(new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onFailed(int errorId) {
                errors.add(errorId);
                return true;
            }
        });
        // The second task is added only after the checker has read the first one, so it can only
        // time out if the checker keeps running past that removal.
        Fixture.until("answered task checked", looked::get);
        manager.addTask(later);
        later.setSendTime(System.currentTimeMillis() - 31 * 1000);

        Fixture.until("time-out", () -> !errors.isEmpty());
        // The checker still times out the later task with 20000.
        assertEquals(Integer.valueOf(20000), errors.get(0));
    }

    @Test
    public void notLoggedInReplyOpensLoginWithoutAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        ResponseTask task = new ResponseTask(4102);
        // The context is the Application, not an Activity.
        task.setContext(app);
        task.setErrorId(106);
        task.notifyCallback();
        // Error 106 led to Login being started from that context.
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
