package com.renrifen.smartlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renrifen.smartlock.Fixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        task.setSendTime(System.currentTimeMillis() - 31 * 1000);

        Fixture.until("time-out", () -> !errors.isEmpty());
        assertEquals(Integer.valueOf(20000), errors.get(0));
        assertFalse(manager.exist(4102));
    }
}
