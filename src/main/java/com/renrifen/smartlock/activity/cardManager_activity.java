/*
 * Screen for managing card entries that reuses the face-manager layout, with its own title and an
 * add button in the action bar. initview binds an OpenWayAdapter, starting with no entries, to the
 * list and gives it mHandler. The adapter reports a delete request as a CMD_DELETE message
 * carrying the row position in arg1, and the handler shows a confirmation dialog whose OK button
 * looks up that row.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.dialog.DialogUtils;

public class cardManager_activity extends BaseActivity {
	private OpenWayAdapter adapter;
	private TextView not_face_tv;
	private ListView listView;
	private String serial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_manager);
		setActionBarTitle(getString(R.string.card_manager));
		setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		initview();
	}
	private void initview() {
		not_face_tv=(TextView) findViewById(R.id.not_face_tv);
		listView=(ListView) findViewById(R.id.cafe_listView);
		// The adapter starts with an empty list of entries.
		adapter = new OpenWayAdapter(this,
				Lists.<OpenWayEntity> newArrayList());
		adapter.setHandler(mHandler);
		listView.setAdapter(adapter);
	}
	@Override
	public void onServiceBind() {
		super.onServiceBind();
	}
	/**
	 * A Handler built without a Looper uses the looper of the thread creating it, here the main
	 * thread at construction; as a field initializer it exists before onCreate runs, so initview
	 * can hand it to the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pos is final so the dialog listener, which runs after the user answers, can capture
			// it.
			final int pos = msg.arg1;
			switch (msg.what) {
			case OpenWayAdapter.CMD_DELETE: {// 删除密码
				DialogUtils.showDialog(cardManager_activity.this,
						getString(R.string.confirm_del_password),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener gets clicks from the dialog's buttons, and only the
								// OK button goes on to the row lookup.
								if (v.getId() == R.id.dialogOk) {
									adapter.getItem(pos);
								}
							}
						});
				break;
			}
			default:
				break;
			}
		};
	};
}
