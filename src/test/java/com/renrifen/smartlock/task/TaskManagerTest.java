package com.renrifen.smartlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void unansweredTaskFailsWith20000AfterTimeout() throws Exception {
        final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        ResponseTask task = new ResponseTask(4102).setCallback(new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onFailed(int errorId) {
                errors.add(errorId);
                return true;
            }
        });
        TaskManager manager = new TaskManager();
        manager.addTask(task);
        task.setSendTime(System.currentTimeMillis() - 31 * 1000);

        assertEquals(Integer.valueOf(20000), errors.poll(5, TimeUnit.SECONDS));
        assertFalse(manager.exist(4102));
    }
}
