/*
 * Supplies one pager page per Device, showing its name, an online or offline background, a type
 * image and two battery levels with icons. Pages are inflated lazily and recycled through a small
 * queue. destroyItem puts a removed page into the queue and instantiateItem takes pages back out
 * of it, reusing the ViewHolder kept in the view's tag. getItemPosition reports every page as
 * gone, so each notifyDataSetChanged from setData rebuilds all visible pages from the new list.
 */
package com.renrifen.smartlock.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.core.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Device Adapter
 */
public class DeviceAdapter extends PagerAdapter {

	/**
	 * Page order matches list order; setData may replace it with null, which getCount reads as
	 * zero pages.
	 */
	private List<Device> devices;
	private LayoutInflater inflater;
	private Context mContext;
	private ClickListener mClickListener;
	/**
	 * Holds at most three detached pages; offer drops any extra view once the queue is full, and
	 * poll returns null when it is empty, which forces a fresh inflate.
	 */
	private ArrayBlockingQueue<View> viewCache = new ArrayBlockingQueue<>(
			3);

	public DeviceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		devices = new ArrayList<>();
		mContext = context;
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	public Device get(int position) {
		return devices.get(position);
	}

	public void setData(List<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	public void addDevice(Device device) {
		// Appends without notifying the pager, so the new page appears only after a later
		// notifyDataSetChanged.
		devices.add(device);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A recycled view still carries its ViewHolder in its tag, so only newly inflated views
		// look up their children.
		View v = viewCache.poll();
		ViewHolder vh = null;
		if (v == null) {
			v = inflater.inflate(R.layout.layout_device_page, container, false);
			vh = new ViewHolder();
			vh.deviceBg = (ImageView) v.findViewById(R.id.deviceBg);
			vh.catEyes = (ImageView) v.findViewById(R.id.catEyes);
			vh.deviceImg = (ImageView) v.findViewById(R.id.deviceImg);
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.upPower = (TextView) v.findViewById(R.id.upPower);
			vh.downPower = (TextView) v.findViewById(R.id.downPower);
			vh.offline = v.findViewById(R.id.offline);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		Device device = devices.get(position);
		vh.position = position;
		vh.name.setText(device.getName());
		if (device.getOnline()) {
			vh.deviceBg.setBackgroundResource(R.mipmap.device_bg);
			vh.offline.setVisibility(View.INVISIBLE);
		} else {
			vh.deviceBg.setBackgroundResource(R.mipmap.device_bg_offline);
			vh.offline.setVisibility(View.VISIBLE);
		}
		// Only the Y05 and Y04 types set an image; any other type leaves the ImageView as it was.
		setDeviceImage(vh.deviceImg, device.getType());

		// The upper label shows the secondary battery and the lower label the primary one.
		setPowerView(vh.upPower, device.getSecondaryPower());
		setPowerView(vh.downPower, device.getPrimaryPower());

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The view was inflated without attaching, so it is added here with match-parent size and
		// returned as the page key for isViewFromObject.
		container.addView(v, lp);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The removed page goes back into the cache for the next instantiateItem call.
		viewCache.offer((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setOnClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}

	public interface ClickListener {
		void onClickListener(Device device, int position);
	}

	class ViewHolder {
		int position;
		ImageView deviceBg;
		ImageView catEyes;
		ImageView deviceImg;
		TextView name;
		TextView upPower;
		TextView downPower;
		View offline;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate every page on each data change
		// instead of keeping old pages.
		return POSITION_NONE;
	}


	// 刷新电量和适配电量图标
	private void setPowerView(TextView v, int power) {
		// Picks one of six icons by range: 5 or less, 6 to 34, 35 to 44, 45 to 69, 70 to 89, and
		// 90 or more; the lowest two ranges use the low-power text colour. For example, 40 gives
		// power_2 in the normal colour.
		Drawable drawable = null;
		Resources resource = mContext.getResources();
		if (power <= 5) {
			drawable = resource.getDrawable(R.mipmap.power_0);
			v.setTextColor(mContext.getResources().getColor(R.color.low_power_text));
		}
		else if (power < 35){
			drawable = resource.getDrawable(R.mipmap.power_1);
			v.setTextColor(mContext.getResources().getColor(R.color.low_power_text));

		} else if (power < 45) {
			drawable = resource.getDrawable(R.mipmap.power_2);
			v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));

		} else if (power < 70) {
			drawable = resource.getDrawable(R.mipmap.power_3);
			v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));

		} else if (power < 90) {
			drawable = resource.getDrawable(R.mipmap.power_4);
			v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));

		} else {
			drawable = resource.getDrawable(R.mipmap.power_5);
			v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));

		}

		if (drawable != null) {
			// A compound drawable needs explicit bounds; its minimum size is used so it appears
			// left of the text at its natural size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			v.setCompoundDrawables(drawable, null, null, null);
		}

		// The percent sign is appended after formatting, so the string resource only formats the
		// number.
		v.setText(String.format(resource.getString(R.string.current_power),
				power) + "%");
	}

	private void setDeviceImage(ImageView deviceView, int type) {
		switch (type) {
			case Constants.DEVICE_TYPE.Y05:
				deviceView
						.setImageResource(R.mipmap.device_v6);
				break;
			case Constants.DEVICE_TYPE.Y04:
				deviceView
						.setImageResource(R.mipmap.device_v3);
				break;
		}
	}
}
