/*
 * Lists and manages one kind of lock entry (password, fingerprint or IC card, picked by the "type"
 * extra) through commands sent over AnyChatService. onCreate sets the title and empty view for
 * that kind and binds the service. Once the service connects, a P2PCmdFunction is built and the
 * first page of PAGE_COUNT entries is requested. Every command's reply comes back to
 * p2pCmdListener, which appends pages and keeps asking for the next page while pages are full. It
 * also adds newly added passwords and removes deleted entries by id. The adapter posts edit and
 * delete requests to mHandler, and the add dialog starts AddOpenWay. Any RESULT_OK from that
 * screen clears the list and reloads it from offset 0.
 */
package com.renrifen.smartlock.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.core.OpenWayUseType;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.listview.CustomSwipeListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenManager extends BaseActivity implements CustomSwipeListView.LastItemListener {
    /**
     * Page size for getUsers; a reply with exactly this many entries triggers another request.
     */
    private static final int PAGE_COUNT = 10;
    /**
     * Set in onServiceConnected together with p2pCmdFunction, so both depend on the binding having
     * completed.
     */
    private AnyChatService anyChatService;
    private Dialog progressDialog, typeDialog;
    private OpenWayAdapter adapter;

    private String serial;
    private OpenWay type;

    private P2PCmdFunction p2pCmdFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_manager);

        // Without a "type" extra, the screen manages passwords.
        int openType = getIntent().getIntExtra("type", OpenWay.PASSWORD.typeValue());
        type = OpenWay.getType(openType);
        serial = getIntent().getStringExtra("serial");

        TextView emptyView = (TextView) findViewById(R.id.emptyView);
        // This default text is kept only when type is none of the three kinds below. setEmptyView
        // later shows or hides the view according to whether the adapter is empty.
        emptyView.setText(R.string.empty_temp_password);
        emptyView.setVisibility(View.GONE);

        if (type == OpenWay.PASSWORD) {
            setActionBarTitle(getString(R.string.manager_password));

            emptyView.setText(R.string.empty_password);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.empty_password), null, null);
        } else if (type == OpenWay.FINGERPRINT) {
            setActionBarTitle(getString(R.string.manager_fingerprint));

            emptyView.setText(R.string.empty_fingerprint);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.empty_fingerprint), null, null);
        } else if (type == OpenWay.ICCARD) {
            setActionBarTitle(getString(R.string.card_manager));

            emptyView.setText(R.string.not_card);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.not_iccard), null, null);
        }

        // The add button opens the chooser for the screen's current kind.
        setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOpenWay(type);
            }
        });

        CustomSwipeListView list = (CustomSwipeListView) findViewById(R.id.list);
        list.setEmptyView(emptyView);
        // The adapter starts with no data, and pages fill it after the service connects.
        adapter = new OpenWayAdapter(this, null);
        adapter.setHandler(mHandler);
        list.setAdapter(adapter);
        list.setLastItemListener(this);

        Intent it = new Intent(this, AnyChatService.class);
        // BIND_AUTO_CREATE creates the service if needed. Loading waits for onServiceConnected,
        // and onDestroy unbinds.
        bindService(it, connect, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connect);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on top: take the lock's notices again from the screen this one opened.
        anyChatService.setListener(p2pCmdListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return from AddOpenWay, whether an add or an edit, reloads the whole list
        // from offset 0 instead of patching one row. Other result codes leave the list untouched.
        if (resultCode == RESULT_OK) {
            adapter.clear();

            p2pCmdFunction.getUsers(type.typeValue(), 0, PAGE_COUNT).setListener(p2pCmdListener);
        }
    }

    @Override
    public void onLastItem(int last) {
    }

    public Dialog showAddOpenWay(OpenWay type) {
        // The dialog is built once and reused, so its tags and labels come from the type passed on
        // the first call.
        if (typeDialog == null) {
            typeDialog = new Dialog(this, R.style.NobackDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_open_way, null);

            View openType = view.findViewById(R.id.openType);
            openType.setOnClickListener(onClickListener);
            openType.setTag(type);

            View holdingType = view.findViewById(R.id.holdingType);
            holdingType.setOnClickListener(onClickListener);
            holdingType.setTag(type);

            TextView openTypeName = (TextView) view.findViewById(R.id.openTypeName);
            TextView holdingTypeName = (TextView) view.findViewById(R.id.holdingTypeName);

            if (type == OpenWay.PASSWORD) {
                openTypeName.setText(R.string.open_password);
                holdingTypeName.setText(R.string.holding_password);
            } else if (type == OpenWay.FINGERPRINT) {
                openTypeName.setText(R.string.open_fingerprint);
                holdingTypeName.setText(R.string.holding_fingerprint);
            } else if (type == OpenWay.ICCARD) {
                openTypeName.setText(R.string.open_card);
                holdingTypeName.setText(R.string.holding_card);
            }

            view.findViewById(R.id.openWayClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeDialog.dismiss();
                }
            });

            Display display = getWindowManager().getDefaultDisplay();
            // The dialog spans the full display width, and its height wraps the content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            typeDialog.setContentView(view, lp);

            typeDialog.setCanceledOnTouchOutside(true);
        }

        typeDialog.show();

        return typeDialog;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.openType:
                    // Both choices use request code 1, and the use_type extra separates open
                    // entries (OPEN) from holding ones (ALARM). The type extra comes from the
                    // activity field, not from the view tag.
                    startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("use_type", OpenWayUseType.OPEN.getValue()), 1);
                    typeDialog.dismiss();
                    break;
                case R.id.holdingType:
                    startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("use_type", OpenWayUseType.ALARM.getValue()), 1);
                    typeDialog.dismiss();
                    break;
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // arg1 is the adapter position of the row that sent the message. The entity is read up
            // front so the dialog callback can still use it after this message has been handled.
            final OpenWayEntity entity = adapter.getItem(msg.arg1);
            switch (msg.what) {
                // modify entry
                case OpenWayAdapter.CMD_EDIT:
                    // Edit mode reuses AddOpenWay with the entity and passes its role as use_type.
                    // A RESULT_OK from that screen triggers the full reload in onActivityResult.
                    startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("activity_type", AddOpenWay.ACTIVITY_TYPE_EDIT).putExtra("data", entity).putExtra("use_type", entity.getRole()), 1);
                    break;
                // delete entry
                case OpenWayAdapter.CMD_DELETE:
                    String title = String.format(getString(R.string.del_openway_confirm), adapter.getItem(msg.arg1).getName());
                    DialogUtils.showDialog(OpenManager.this, title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialogOk:
                                    // Each kind has its own delete command: passwords are deleted
                                    // by id alone, while the other two also pass the type value.
                                    // The row is removed only when the reply arrives, not here.
                                    if (type == OpenWay.PASSWORD) {
                                        p2pCmdFunction.deleteNativePassword(entity.getId()).setListener(p2pCmdListener);
                                    } else if (type == OpenWay.FINGERPRINT) {
                                        p2pCmdFunction.delUser(type.typeValue(), entity.getId()).setListener(p2pCmdListener);
                                    } else if (type == OpenWay.ICCARD) {
                                        p2pCmdFunction.delICcardUser(type.typeValue(), entity.getId()).setListener(p2pCmdListener);
                                    }

                                    break;
                            }
                        }
                    });

                    break;
            }
        }
    };

    ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the running service instance, which both the command helper and
            // the listener registration need.
            anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
            p2pCmdFunction = new P2PCmdFunction(OpenManager.this, anyChatService);
            p2pCmdFunction.setStyleResId(R.style.NobackDialog);
            // This callback supplies the progress dialog that P2PCmdFunction requests.
            p2pCmdFunction.setP2PDialog(new P2PCmdFunction.IP2PDialog() {

                @Override
                public Dialog getProgressDialog() {
                    return DialogUtils.showProgress(OpenManager.this);
                }
            });
            // The listener is registered on the service as well as on each command handle returned
            // below.
            anyChatService.setListener(p2pCmdListener);

            // Stays showing until a page shorter than PAGE_COUNT or a failure ends the paging loop.
            progressDialog = DialogUtils.showProgress(OpenManager.this);
            progressDialog.show();

            // The first page starts at offset 0.
            p2pCmdFunction.getUsers(type.typeValue(), 0, PAGE_COUNT).setListener(p2pCmdListener);
        }
    };

    private ICommandListener p2pCmdListener = new ICommandListener() {
        @Override
        public void onSuccess(final JSONObject result) {
            // Adapter changes must run on the UI thread, so the handling is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reply's "command" field picks the branch, and replies to any other
                        // command are ignored.
                        int command = result.getInt("command");
                        if (command == CommandSet.GET_USERS.getCommandValue()) {
                            List<OpenWayEntity> entities = BeanFactory.getOpenWays(result);
                            adapter.addData(entities);

                            // a full page means more entries may follow
                            if (entities.size() == PAGE_COUNT) {
                                // The next offset is the number of entries already held. For
                                // example, with replies of 10, 10 and 3 entries, requests go to
                                // offsets 0, 10 and 20, and the loop stops with 23 rows. With
                                // exactly 20 entries, a third request returns none and ends the
                                // loop.
                                p2pCmdFunction.getUsers(type.typeValue(), adapter.getCount(), PAGE_COUNT).setListener(p2pCmdListener);
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else if (command == CommandSet.ADD_NATIVE_PASSWORD.getCommandValue()) {
                            // Only added native passwords are inserted directly from the reply.
                            adapter.addItem(BeanFactory.getOpenWay(result));
                        } else if (command == CommandSet.DELETE_NATIVE_PASSWORD.getCommandValue()
                                || command == CommandSet.DEL_USER.getCommandValue()
                                || command == CommandSet.DEL_ICCARDUSER.getCommandValue()) {
                            // The same "id" field is read for all three delete replies and decides
                            // which row removeById drops.
                            int id = result.getInt("id");
                            adapter.removeById(id);
                        }
                    } catch (JSONException e) {
                        // A reply missing a field is logged and otherwise ignored, leaving the
                        // list and any progress dialog as they were.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFailed(int errorCode, final JSONObject errorMsg) {
            // A failed page ends the paging loop too.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The error dialog is shown for every failure, including failed delete commands.
            ErrorToasts.showErrorDialog(OpenManager.this, errorCode, false);
        }
    };
}
