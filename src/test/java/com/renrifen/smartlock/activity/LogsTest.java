/*
 * Robolectric tests of the log screen and the log data behind it. Several tests record remote
 * unlocks and alarms on a LockServerStub, open Logs for SERIAL and read rows back through the list
 * adapter's getView. Others build records straight from backspace-separated strings with
 * BeanFactory and drive LogAdapter's paging, day headers, view recycling and its handling of
 * unreadable extend JSON. Before each test, setUp starts a server and an account that owns SERIAL,
 * and tearDown stops that server.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.LogAdapter;
import com.renrifen.smartlock.bean.AlarmRecord;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.OperationRecord;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.log.AlarmLogType;
import com.renrifen.smartlock.log.IRecordEntity;
import com.renrifen.smartlock.stub.FileServer;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * SERIAL is the lock the account owns and the "serial" extra of every opened Logs screen;
     * OWNER is the account's mobile, which operation rows show as their user.
     */
    private static final String SERIAL = "SN9000000001", OWNER = "13800000091";
    private LockServerStub server;
    private UserInfo owner;
    /**
     * Both are set only by open(), so text() and the list checks need open() to have run first.
     */
    private Logs logs;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        owner = Fixture.account(server, OWNER, "secret1", SERIAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void remoteUnlockShowsAsOperationLog() throws Exception {
        // One unlock gives two rows: a day header at position 0 and the unlock at 1, which is why
        // open waits for 2.
        unlock(1);
        open(2);
        assertEquals("今天", text(0, R.id.title));
        assertEquals("手机开门", text(1, R.id.title));
        assertEquals("用户：" + OWNER, text(1, R.id.detail));
    }

    @Test
    public void lastRowLoadsNextPageUntilAShortPage() throws Exception {
        // With all 26 unlocks under one day header, the first screen's 26 rows are the header plus
        // 25 records.
        unlock(26);
        open(26);
        // Flinging far down reaches the last row, which asks for the next page; header plus 26
        // records makes 27 rows.
        list.fling(100000);
        Fixture.until("next page", () -> list.getAdapter().getCount() == 27);
        // The second page held one record, fewer than a full page, so reaching the end again gives
        // the end-of-records toast instead of another load.
        list.fling(100000);
        Fixture.until("end told", () -> "已经是最后一条记录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void emptyLogShowsNoRecordText() throws Exception {
        // Nothing is recorded, and open() is not used because it waits for a row count that an
        // empty log never reaches.
        logs = Robolectric.buildActivity(Logs.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        Fixture.until("empty text", () -> logs.findViewById(R.id.not_record_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void alarmTabShowsAlarms() throws Exception {
        // The file server holds a 40x30 PNG snapshot for SERIAL, and the system property points
        // the alarm image address at it.
        FileServer files = new FileServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        files.snapshot(SERIAL, "a.png", png.toByteArray());
        System.setProperty("smartlock.alarm.url", files.url(FileServer.ALARMS));
        unlock(1);
        // The extend JSON's power pair is [80,15]; the expected detail shows 15, the second value,
        // and the imgs list names the one stored snapshot.
        server.alarm(SERIAL, 2, "{\"power\":[80,15],\"imgs\":[{\"img\":\"a.png\"}]}");
        // The screen opens on the operation tab, so it lists two rows: the header and the unlock.
        open(2);
        // The first child of tab1 holds the tab buttons; the second of them switches the list to
        // alarms.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) logs.findViewById(R.id.tab1)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        Fixture.until("alarm row", () -> "低电量报警".equals(text(1, R.id.title)));
        assertEquals("副电池电量低：15%", text(1, R.id.detail));
        // A single image lands in img3, the last slot, and counts as shown once a BitmapDrawable
        // has been loaded from the file server.
        Fixture.until("snapshot shown", () -> ((ImageView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.img3)).getDrawable() instanceof BitmapDrawable);
        files.stop();
    }

    @Test
    public void recordWithEmptyFirstOrLastFieldKeepsItsFields() {
        // The leading separator makes an empty first field, so the fields are "", SN1, time, {},
        // type; serial and type must still be read from their own places.
        OperationRecord record = BeanFactory.ActionLog("\bSN1\b1500000000000\b{}\b" + ActionLogType.LOG_OPEN_BY_APP.ordinal());
        assertEquals("SN1", record.getSerial());
        assertEquals(ActionLogType.LOG_OPEN_BY_APP, record.getLogType());
        // A trailing separator keeps its empty last field: "a\bb\b" splits into a, b and "", three
        // in all.
        assertEquals(3, Iterables.size(BeanFactory.splitField("a\bb\b")));
    }

    @Test
    public void nextPageOnAnEarlierDayGetsItsOwnHeader() {
        // The first page holds one alarm at T, which gives a header and a row.
        LogAdapter adapter = new LogAdapter(new ArrayList<>(Arrays.<IRecordEntity>asList(alarm(T, "{}"))), app());
        // An alarm exactly 86400000 ms (one day) earlier gets its own header, so the count goes 2
        // + 2 = 4 and position 2 is the new header, of view type 0.
        adapter.addLog(Arrays.<IRecordEntity>asList(alarm(T - 86400000L, "{}")));
        assertEquals(4, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(2));
    }

    @Test
    public void recycledAlarmRowShowsOnlyItsOwnImages() {
        // All three alarms fall on one day, so position 0 is the header and positions 1, 2, 3 hold
        // alarms with 3, 1 and 4 images.
        LogAdapter adapter = new LogAdapter(Arrays.<IRecordEntity>asList(alarm(T, images("a", "b", "c")),
                alarm(T - 1, images("d")), alarm(T - 2, images("e", "f", "g", "h"))), app());
        FrameLayout parent = new FrameLayout(app());
        // The view built for the three-image row is handed back as convertView for the one-image
        // row; img1 and img2 must be hidden again and only img3 shown.
        View row = adapter.getView(2, adapter.getView(1, null, parent), parent);
        assertEquals(View.GONE, row.findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img3).getVisibility());
        // Reused again for the four-image row, img1 shows once more and img3 carries the first
        // image, e.png, in its tag.
        row = adapter.getView(3, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img1).getVisibility());
        assertTrue(row.findViewById(R.id.img3).getTag().toString().endsWith("/e.png"));
    }

    @Test
    public void unreadableExtendGivesDefaults() {
        // With an extend that is not JSON, the raw lookup gives null and each typed getter gives
        // 0.
        AlarmRecord alarm = alarm(T, "not json");
        assertNull(alarm.getExtendParams("power"));
        assertEquals(0, alarm.getIntExtendParams("power"));
        assertEquals(0, alarm.getDoubleExtendParams("power"), 0);
        assertEquals(0, alarm.getLongExtendParams("power"));
        // The low-power text then is empty rather than an error.
        assertEquals("", AlarmLogType.LOG_LOW_POWER.getContent(app(), alarm));
        // Operation records read their extend the same way and also give null for unreadable JSON.
        assertNull(BeanFactory.ActionLog("\bSN1\b" + T + "\bnot json\b1").getExtendParams("power"));
    }

    /**
     * A fixed time in epoch milliseconds for built records; tests subtract a day (86400000 ms) for
     * another day, or 1 to 2 ms to stay on the same day.
     */
    private static final long T = 1500000000000L;

    /**
     * An alarm string is serial, time, a fixed type field 1 and the extend, joined with backspace
     * characters.
     */
    private static AlarmRecord alarm(long time, String extend) {
        return BeanFactory.AlarmLog(SERIAL + "\b" + time + "\b1\b" + extend);
    }

    /**
     * images("a", "b") gives {"imgs":[{"img":"a.png"},{"img":"b.png"}]}, with a comma only before
     * the second and later items.
     */
    private static String images(String... names) {
        StringBuilder json = new StringBuilder();
        for (String name : names) json.append(json.length() > 0 ? "," : "").append("{\"img\":\"").append(name).append(".png\"}");
        return "{\"imgs\":[" + json + "]}";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each pass sends one remote unlock for SERIAL as the owner through Fixture.call, which leaves
     * one operation record.
     */
    private void unlock(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Fixture.call(OperationSet.Users.remoteunlocking(SERIAL, owner.getUserId(), "pw", null));
        }
    }

    /**
     * The ListView sits inside the pull-to-refresh wrapper; the adapter's count includes header
     * rows, and it is null until the first load.
     */
    private void open(final int rows) throws Exception {
        logs = Robolectric.buildActivity(Logs.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        list = ((PullToRefreshListView) logs.findViewById(R.id.logList)).getRefreshableView();
        Fixture.until("logs listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /**
     * A null convertView builds a fresh row, so nothing from an earlier row's binding shows in the
     * text read.
     */
    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
