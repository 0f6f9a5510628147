/*
 * Drives the UserManager and ModifyUser activities under Robolectric against a LockServerStub that
 * each test starts in setUp and stops in tearDown. setUp makes the guest's account, then the
 * owner's account with SERIAL, and then adds the guest to SERIAL as a normal user. As a result,
 * the owner heads the screen and the guest is the only list row. Tests act through the activities'
 * views and then read SERIAL's users back from the server with users() to check that the change
 * arrived there.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * OWNER is given SERIAL in setUp and GUEST is added to it, so OWNER shows in the header and
     * GUEST in the list.
     */
    private static final String SERIAL = "SN8000000001", OWNER = "13800000081", GUEST = "13800000082";
    private LockServerStub server;
    private UserManager manager;
    /**
     * Kept by modify() so a test can hand ModifyUser's result back to the manager under the same
     * intent that started it.
     */
    private Intent modifyIntent;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        Fixture.account(server, GUEST, "secret1");
        login(OWNER, SERIAL);
        // Adds GUEST to SERIAL as a normal user, which leaves exactly one list row besides the
        // owner; open() waits for that count of 1.
        Fixture.call(OperationSet.Device.AddUser(SERIAL, 0, GUEST, "", UserRole.NORMAL_USER.getType(), (byte) 0, 0, "", null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsSuperAdminInHeaderAndOthersInList() throws Exception {
        open();
        // The header shows the owner's own number followed by a fixed suffix, not as a list row.
        assertEquals(OWNER + "（我）", ((TextView) manager.findViewById(R.id.userName)).getText().toString());
        // Row 0 of the adapter is the guest, because the owner sits in the header instead.
        View row = manager.listView.getAdapter().getView(0, null, manager.listView);
        assertEquals(GUEST, ((TextView) row.findViewById(R.id.userName)).getText().toString());
        // goBtn is visible, so the owner may open this row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.goBtn).getVisibility());
    }

    @Test
    public void modifiedRoleAndNameReachTheServer() throws Exception {
        ModifyUser modify = modify();
        // adminLayout is visible when the owner edits a normal user, so the role can be changed.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.adminLayout).getVisibility());
        ((EditText) modify.findViewById(R.id.name)).setText("Nanny");
        modify.findViewById(R.id.admin).performClick();
        modify.findViewById(R.id.nextBtn).performClick();
        // Index 1 of the server's list is the guest, with the owner at index 0; the wait ends once
        // the new name has arrived there.
        Fixture.until("modified", () -> "Nanny".equals(users().get(1).getName()));
        assertEquals(UserRole.ADMIN, users().get(1).getRole());
    }

    @Test
    public void deletedUserLeavesListAndServer() throws Exception {
        ModifyUser modify = modify();
        modify.findViewById(R.id.delect).performClick();
        // Confirming the dialog sends the delete, and ModifyUser finishes once it is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        Fixture.until("deleted", modify::isFinishing);
        // Only the owner is left on the server.
        assertEquals(1, users().size());
        // The manager receives ModifyUser's result under the intent it launched, and then drops
        // the row.
        shadowOf(manager).receiveResult(modifyIntent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals(0, manager.listView.getAdapter().getCount());
    }

    @Test
    public void normalUserCannotOpenARowHeIsNotParentOf() throws Exception {
        // Switches to GUEST with no serials, so the manager is opened by a normal user.
        login(GUEST);
        open();
        manager.listView.performItemClick(null, 0, 0);
        // Clicking the owner-added row starts no activity for a user who is not its parent.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void lockUsersAndAccountsHaveWorkingTablesOfTheirOwn() {
        // The DeviceUser table can be queried and is empty, while the account written by setUp is
        // found in its own table; UserInfo.delete(1) then makes load(OWNER) find nothing.
        assertEquals(0, new Select().from(DeviceUser.class).execute().size());
        UserInfo.delete(1);
        assertNull(UserInfo.load(OWNER));
    }

    @Test
    public void noCachedUserLeavesTheListEmpty() {
        // With no cached user the manager has nothing to list. Idling the main looper lets pending
        // work run before the count is read.
        CacheManager.getInstance().setUserInfo(null);
        manager = Robolectric.buildActivity(UserManager.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.listView.getAdapter().getCount());
    }

    private void login(String mobile, String... serials) throws Exception {
        Fixture.account(server, mobile, "secret1", serials);
    }

    private void open() throws Exception {
        manager = Robolectric.buildActivity(UserManager.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        // Ready once the adapter holds exactly the guest's row.
        Fixture.until("users listed", () -> manager.listView.getAdapter().getCount() == 1);
    }

    private ModifyUser modify() throws Exception {
        open();
        // Clicks row 0 and keeps the intent it started, which is then used to build ModifyUser.
        manager.listView.performItemClick(null, 0, 0);
        modifyIntent = shadowOf(manager).getNextStartedActivity();
        return Robolectric.buildActivity(ModifyUser.class, modifyIntent).setup().get();
    }

    private List<DeviceUser> users() throws Exception {
        // Fetches SERIAL's users straight from the server and parses them, so the check does not
        // depend on the activities.
        return BeanFactory.getDeviceUser((String) Fixture.call(OperationSet.Device.getUsers(0, SERIAL, null)));
    }
}
