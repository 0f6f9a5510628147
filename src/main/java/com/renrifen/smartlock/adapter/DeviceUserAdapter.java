/*
 * Binds the list of users of a device to rows showing name, role icon and an action button. Each
 * row appends a "myself" label when the user is the logged-in user. The button is shown only when
 * setSuperAdmin was set to true or when the logged-in user is that user's parent. Both checks read
 * the current user from CacheManager on every getView, so user info must be cached before the list
 * renders.
 */
package com.renrifen.smartlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;

import java.util.ArrayList;
import java.util.List;

public class DeviceUserAdapter extends BaseAdapter {

	private List<DeviceUser> users;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isSuperAdmin = false;

	/**
	 * A null list becomes an empty one, so the adapter starts with zero rows.
	 */
	public DeviceUserAdapter(Context context, List<DeviceUser> users) {
		mContext = context;
		if (users == null) {
			this.users = new ArrayList<>();
		} else {
			this.users = users;
		}
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public DeviceUser getItem(int position) {
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return users == null ? 0 : users.get(position).getRecordId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_user, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.userName);
			viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			viewHolder.goBtn = convertView.findViewById(R.id.goBtn);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceUser dUser= getItem(position);
		viewHolder.name.setText(dUser.getName());
		// Roles declared after ADMIN in UserRole get the plain user icon; ADMIN and any role
		// before it get the super admin icon.
		if(dUser.getRole().ordinal()>UserRole.ADMIN.ordinal()){
			viewHolder.imgIcon.setImageResource(R.mipmap.user);
		}else
			viewHolder.imgIcon.setImageResource(R.mipmap.super_admin);
		// User ids are compared with ==, so they only match when both hold the same value.
		if (dUser.getUserId() == CacheManager.getInstance().getUserInfo().getUserId()) {
			viewHolder.name.setText(dUser.getName() + mContext.getString(R.string.myself));
		} else {
			viewHolder.name.setText(getItem(position).getName());
		}

		// INVISIBLE hides the button but keeps its space, so row layouts stay aligned.
		if (isSuperAdmin || dUser.getParentId() == CacheManager.getInstance().getUserInfo().getUserId()) {
			viewHolder.goBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.goBtn.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setSuperAdmin(boolean superAdmin) {
		isSuperAdmin = superAdmin;
	}

	public void setUsers(List<DeviceUser> users) {
		// A null list is allowed here too; getCount then reports no rows.
		this.users = users;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView name;
		LinearLayout item_layout;
		View goBtn;
		ImageView imgIcon;
	}

}
