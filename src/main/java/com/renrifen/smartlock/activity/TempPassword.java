/*
 * Lists the temporary passwords of one device, identified by the "serial" extra, and lets the user
 * add, edit and delete them. The list loads when the service binds and reloads each time
 * AddTempPassword returns RESULT_OK. Adding opens AddTempPassword with type 1, and editing uses
 * type 2 with the selected entry as "data". Row actions reach this screen as Handler messages from
 * OpenWayAdapter. A delete asks for confirmation, sends the request and, on success, removes the
 * row locally by id instead of reloading the list.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.common.collect.Lists;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.util.List;

public class TempPassword extends BaseActivity {
    private String serial;
    private OpenWayAdapter adapter;
    /**
     * Holds the last list parsed from the server, which is also the list handed to the adapter.
     */
    private List<OpenWayEntity> tempPasswords;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nextImgBtn:
                    // Add and edit both use request code 1, and onActivityResult does not look at
                    // the request code.
                    startActivityForResultByAnim(new Intent(TempPassword.this,
                            AddTempPassword.class).putExtra("type", 1)
                            .putExtra("serial", serial), 1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created on the main thread as an activity field, so handleMessage runs on the UI thread. The
     * adapter reports CMD_EDIT or CMD_DELETE in what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the row position the adapter passes with the message. The position is used
            // for the item lookup; the local removal goes by that item's id.
            final int pos = msg.arg1;
            switch (msg.what) {
                // edit the selected temporary password
                case OpenWayAdapter.CMD_EDIT:
                    startActivityForResultByAnim(new Intent(TempPassword.this,
                            AddTempPassword.class).putExtra("serial", serial)
                            .putExtra("type", 2)
                            .putExtra("data", adapter.getItem(pos)), 1);
                    break;
                // delete the selected temporary password after confirmation
                case OpenWayAdapter.CMD_DELETE:
                    DialogUtils.showDialog(TempPassword.this, getString(R.string.confirm_del_password)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialogOk) {
                                        // The entry is looked up when OK is pressed, not when the
                                        // message arrived. The null check skips the request if
                                        // getItem returns null.
                                        final OpenWayEntity entity = adapter.getItem(pos);
                                        if (entity != null) {
                                            Log.e("OnCheckedChangeListener", "entity.getId():" + entity.getId());
                                            executorTask(OperationSet.Device.delTempPassword(serial,
                                                    entity.getId(), new ResponseTask.ResponseCallbackIml() {
                                                        @Override
                                                        public boolean onSuccessed(String obj) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Removal goes through the UI thread and matches by
                                                                    // id, so it does not depend on the row's current
                                                                    // position.
                                                                    adapter.removeById(entity.getId());
                                                                }
                                                            });
                                                            return true;
                                                        }
                                                    }));
                                        }
                                    }
                                }
                            });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_password);
        setActionBarTitle(getString(R.string.temp_password));
        setRightBtnBg(R.drawable.press_main_add_device, onClickListener);
        serial = getIntent().getStringExtra("serial");
        View emptyView = getEmpty();
        // Starts empty until getTempPassword fills it, so the empty view shows meanwhile.
        adapter = new OpenWayAdapter(this, Lists.<OpenWayEntity>newArrayList());
        adapter.setHandler(mHandler);
        ListView listView = (ListView) findViewById(R.id.listView);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    public View getEmpty() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_temp_password, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    @Override
    public void onServiceBind() {
        // The first load waits for the service to bind.
        getTempPassword();
    }

    private void getTempPassword() {
        executorTask(OperationSet.Device.getTempPassword(serial, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(final String obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the adapter's whole data set with the freshly parsed list.
                        tempPasswords = BeanFactory.getTempPassword(obj);
                        Log.e("OnCheckedChangeListener", ":" + tempPasswords.size());
                        adapter.setData(tempPasswords);
                    }
                });
                return true;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result of RESULT_OK, from either add or edit, triggers a full reload from the
        // server.
        if (resultCode == RESULT_OK) {
            getTempPassword();
        }
    }
}
