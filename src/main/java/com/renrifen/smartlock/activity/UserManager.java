/*
 * Shows the users of one lock device, named by the "serial" intent extra, and lets the current
 * account add or edit them. onServiceBind fetches the user list through executorTask, caches it in
 * CacheManager under the serial and hands it to refreshView. refreshView puts the super admin's
 * name in the header text view, gives the other users to the list, and stretches the ListView to
 * fit every row. The add button and row taps open AddUser and ModifyUser for a result, and
 * onActivityResult patches the cached list from the returned extras and redraws. serial is read in
 * onCreate and is the cache key every other method uses.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.DeviceUserAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.util.ArrayList;
import java.util.List;

public class UserManager extends BaseActivity {

	public static final int ADD_USER = 1;
	public static final int MODIFY_USER = 2;
	private Device device;
	public ListView listView;
	public String serial;
	public TextView userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manager);
		setActionBarTitle(getString(R.string.user_manager));
		setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                UserInfo info=CacheManager.getInstance().getUserInfo();
                Device device=info.getDeviceBySerial(serial);
                startActivityForResultByAnim(new Intent(UserManager.this, AddUser.class)
						.putExtra("serial", serial), ADD_USER);
			}
		});
		serial=getIntent().getStringExtra("serial");
		listView = (ListView) findViewById(R.id.userList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter adapter = listView.getAdapter();
				DeviceUser du = (DeviceUser) adapter.getItem(position);
                UserInfo info=CacheManager.getInstance().getUserInfo();
                Device device=info.getDeviceBySerial(serial);
                // Only the user whose parent id is the current account, or a caller who is
                // SUPER_ADMIN on this device, can open ModifyUser; other taps do nothing.
                if(du.getParentId()==info.getUserId()||device.getRole()== UserRole.SUPER_ADMIN){
                    startActivityForResultByAnim(new Intent(UserManager.this, ModifyUser.class)
                            .putExtra("user", du).putExtra("serial", serial), MODIFY_USER);
                }
			}
		});
		// The adapter starts with a null list; refreshView later casts getAdapter() back to
		// DeviceUserAdapter, so the list must keep an adapter of this type.
		DeviceUserAdapter adapter = new DeviceUserAdapter(this, null);
		listView.setAdapter(adapter);
		userName = (TextView) findViewById(R.id.userName);
	}
	/**
	 * 动态设置listView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the natural height of every row plus the dividers between them. For example, 3 rows
		// of 60px with 2px dividers give 180 + 2 * 2 = 184px, and an empty adapter gives 0 because
		// max(-1, 0) is 0.
		if(listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null)
			return;
		int totalHeight = 0;
		for(int i=0;i < listAdapter.getCount();i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means unspecified mode with size 0, so each row reports the height its
			// content wants.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(listAdapter.getCount()-1, 0);
		listView.setLayoutParams(params);
	}
	@Override
	public void onServiceBind() {
		final UserInfo info = CacheManager.getInstance().getUserInfo();
		// With no serial or no logged-in user, device stays unset and no request is sent.
		if(serial != null && info != null){
			device = info.getDeviceBySerial(serial);
		}
		if(info!=null && device!=null) {
			executorTask(OperationSet.Device.getUsers(info.getUserId(),
					device.getSerial(), new ResponseTask.ResponseCallbackIml() {

				@Override
				public boolean onSuccessed(final String obj) {
                  // The callback may run off the main thread, so parsing and every view update are
                  // posted to the UI thread.
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          List<DeviceUser> dUsers = BeanFactory.getDeviceUser(obj);
                          CacheManager.getInstance().setDeviceUser(serial, new ArrayList<>(dUsers));
                          refreshView(dUsers);
                      }
                  });
					return true;
				}
			}));
		}
	}
	private void refreshView(List<DeviceUser>dUsers){
		final UserInfo info = CacheManager.getInstance().getUserInfo();
		// The cache receives a copy made before the super admin is removed below, so the cached
		// list still holds every user while dUsers is changed in place.
		CacheManager.getInstance().setDeviceUser(serial, new ArrayList<>(dUsers));
		// Only the first SUPER_ADMIN found goes to the header, with the "myself" string appended
		// when it is the current account; it is removed so the list shows only the others, and
		// break ends the loop right after the removal.
		for(int i = 0;i < dUsers.size(); ++i){
			if(dUsers.get(i).getRole()==UserRole.SUPER_ADMIN){
				if(dUsers.get(i).getUserId()==info.getUserId()){
					userName.setText(dUsers.get(i).getName() + getString(R.string.myself));
				}else{
					userName.setText(dUsers.get(i).getName());
				}
				dUsers.remove(i);
				break;
			}
		}
		DeviceUserAdapter adapter = (DeviceUserAdapter)listView.getAdapter();
		adapter.setUsers(dUsers);
		//设置高度
		setListViewHeightBasedOnChildren(listView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancel, change nothing.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case ADD_USER:{
				// The new user is added to the list read from the cache; refreshView then stores a
				// copy of it back under the serial.
				List<DeviceUser>deviceUsers = CacheManager.getInstance().getDeviceUser(serial);
				DeviceUser newUser = (DeviceUser)data.getSerializableExtra("user");
				deviceUsers.add(newUser);
				refreshView(new ArrayList<>(deviceUsers));
				break;
			}
			case MODIFY_USER:{
				int type = data.getIntExtra("type", 0);
				switch(type){
				case ModifyUser.DEL_ACTION:{
					List<DeviceUser>deviceUsers = CacheManager.getInstance().getDeviceUser(serial);
					// The id defaults to -1 when the extra is absent, so no user matches and
					// nothing is removed.
					int id = data.getIntExtra("id", -1);
					for(int i = 0;i < deviceUsers.size();++i){
						if(deviceUsers.get(i).getUserId()==id){
							deviceUsers.remove(i);
						}
					}
					refreshView(new ArrayList<>(deviceUsers));
					break;
				}case ModifyUser.MODIFY_ACTION:{
					List<DeviceUser>deviceUsers = CacheManager.getInstance().getDeviceUser(serial);
					int id = data.getIntExtra("id", -1);
					for(int i = 0;i < deviceUsers.size();++i){
						if(deviceUsers.get(i).getUserId()==id){
							deviceUsers.get(i).setRole(
									data.getByteExtra("role", deviceUsers.get(i).getRole().getType()));
							deviceUsers.get(i).setName(data.getStringExtra("name"));
						}
					}
					refreshView(new ArrayList<>(deviceUsers));
					break;
				}
				}
				break;
			}
			}
			// Runs for every OK result after the switch, so the list is redrawn from the cache
			// even for a request or type no case handled; the null check covers a serial with no
			// cached list.
			List<DeviceUser>deviceUsers = CacheManager.getInstance().getDeviceUser(serial);
			if(deviceUsers!=null){
				refreshView(new ArrayList<>(deviceUsers));
			}
		}
	}
}
