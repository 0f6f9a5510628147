/*
 * A paged device picker: a ViewPager backed by DeviceAdapter, an indicator bound to the pager, and
 * an empty placeholder shown when there are no devices. Callers replace or add devices, and
 * notifyView then refreshes the pager, rebuilds the indicator and shows or hides the placeholder.
 * Each page selection is reported to an optional ChangDeviceListener.
 */
package com.renrifen.smartlock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenmeria.widgetlibrary.IndicatorView;
import com.renrifen.smartlock.adapter.DeviceAdapter;
import com.renrifen.smartlock.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceView extends RelativeLayout {
	private ViewPager viewPager;
	private IndicatorView indicatorView;
	private DeviceAdapter mAdapter;
	private ChangDeviceListener changDeviceListener;

	public interface ChangDeviceListener {
		void onDeviceChanged(Device device);
	}

	public DeviceView(Context context) {
		super(context);
		init(context);
	}

	public DeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private View emptyView;

	private void init(Context context) {
		// Inflates into this layout first, because the lookups that follow need the children it
		// adds.
		inflate(context, R.layout.widget_layout_device, this);
		emptyView = findViewById(R.id.empty);
		initDeviceViewPager(context);
	}
	
	public Device getCurrentDevice(){
		// Returns null when the current index is past the end of the list, for example an empty
		// list where the index is 0 and the count is 0.
		return (mAdapter.getCount() > viewPager.getCurrentItem()) ? mAdapter
							.get(viewPager.getCurrentItem())
							:null;
	}
	
	public void initDeviceViewPager(Context context) {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new DeviceAdapter(context);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reports the device at the pager's current item after a page is selected.
				if (changDeviceListener != null)
					changDeviceListener.onDeviceChanged(mAdapter.get(viewPager
							.getCurrentItem()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		indicatorView = (IndicatorView) findViewById(R.id.idv_banner);
	}

	public void setDateList(List<Device> mData) {
		// A null list is treated as empty, so the placeholder shows.
		if (mData == null)
			mAdapter.setData(new ArrayList<Device>());
		else
			mAdapter.setData(mData);

		notifyView();
	}

	public void addDevice(Device device) {
		mAdapter.addDevice(device);
		notifyView();
		// Jumps to the last page, at index count - 1, after the refresh.
		viewPager.setCurrentItem(mAdapter.getCount() - 1);
	}

	public void notifyView() {
		mAdapter.notifyDataSetChanged();
		// Clears the indicator's children before binding it to the pager again at the current
		// page.
		indicatorView.removeAllViews();
		indicatorView.setViewPager(viewPager, viewPager.getCurrentItem());
		if (mAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
	}

	public ChangDeviceListener getChangDeviceListener() {
		return changDeviceListener;
	}

	public void setChangDeviceListener(ChangDeviceListener changDeviceListener) {
		this.changDeviceListener = changDeviceListener;
	}

}
