/*
 * Drives the device panel of the main screen. setDeviceData and setfragmentData supply the device
 * list, user, context, refresh callback and handler, and setRefreshPowerView and
 * setRefreshDeviceImage then paint the device at the static index pos. Tapping the device name
 * opens a PopupWindow that lists the devices through DevicesAdapter. Choosing one repaints the
 * panel, stores the index both in pos and in SharedPreferences, and dismisses the popup. A
 * TimerrefreshUtil is started on the handler once devices exist and is stopped in onDestroy, while
 * the more button reports an open/closed flag to the ButtonListener.
 */
package com.renrifen.smartlock.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.Utils.TimerrefreshUtil;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.dialog.Network_refresh;
import com.renrifen.smartlock.listview.MaxListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected lock's power, online state and picture, and opens a dropdown for switching
 * between devices. Data, context, refresh callback and handler come in through setDeviceData and
 * setfragmentData rather than arguments.
 */
public class MainFragment extends Fragment{

    private TextView textView8, textView9, textView12 , selectDevice_name;
    private ImageView moreView, imageView4, refresh_imag;
    /**
     * Flag handed to ButtonListener on each more tap and then flipped, so the first tap passes
     * true. onOperationClose overwrites it from outside.
     */
    private boolean ismoreclose  = true;
    /**
     * Index of the selected device, static so every instance and the adapter share it. Every read
     * does devices.get(pos), so it must stay below the list size. It is written only on item
     * click.
     */
    public  static int pos = 0;
    private TimerrefreshUtil timerrefreshUtil;
    private Handler handler;
    private Network_refresh refresh;
    private Context context;

    private  RelativeLayout title_rl;
    /**
     * Created on the first dropdown and reused afterwards; its content view is replaced with a
     * fresh inflation on each opening.
     */
    private PopupWindow devicePopupWindow;
    private RelativeLayout device_bg_rl;
    private LinearLayout devicelist_ll;
    private MaxListView deivce_listview;
    /**
     * Built in onCreateView, so RefreshDevice and notifi do nothing before the view exists.
     */
    private DevicesAdapter da;
    private String devicename;
    private LayoutInflater mInflater;
    private ArrayList<String> arrayList = new ArrayList<>();

    /**
     * Only stores the references; no view is updated until setRefreshDeviceImage or
     * setRefreshPowerView runs.
     */
    public void setDeviceData(List<Device> devices, UserInfo user) {
        this.user = user;
        this.devices = devices;
    }

    private List<Device> devices ;
    private UserInfo user;
    private RelativeLayout popwlayout;

    /**
     * Must run before onCreateView, because the pre-draw listener and the adapter read context. It
     * must also run before any device is shown, because the timer is built with this handler.
     */
    public void setfragmentData(Context context,Network_refresh refresh,Handler handler) {
        this.context = context;
        this.refresh = refresh;
        this.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_device, container, false);
        moreView = (ImageView) view.findViewById(R.id.more);
        moreView.setOnClickListener(onClickListener);
        title_rl = (RelativeLayout)view.findViewById(R.id.title_rl);
        textView8 = (TextView)view.findViewById(R.id.textView8);
        textView9 = (TextView)view.findViewById(R.id.textView9);
        textView12 = (TextView)view.findViewById(R.id.textView12);
        imageView4 = (ImageView)view.findViewById(R.id.imageView4);
        selectDevice_name = (TextView)view.findViewById(R.id.selectDevice_name);
        refresh_imag = (ImageView)view.findViewById(R.id.refresh_imag);
        refresh_imag.setOnClickListener(onClickListener);
        view.findViewById(R.id.selectDevice_name).setOnClickListener(onClickListener);
        // If setDeviceData has not run yet, this shows the empty "no device" state.
        setRefreshDeviceImage(false);

        da = new DevicesAdapter();
        // Starts the adapter at the remembered index; rows are coloured by comparing their index
        // with pos.
        da.setDefSelect(pos);


        ViewTreeObserver observer = title_rl.getViewTreeObserver();
        // On every pre-draw pass the measured title bar height is saved to SharedPreferences. The
        // listener stays registered, so each frame writes the value again, and returning true lets
        // the draw go ahead.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int height = title_rl.getMeasuredHeight();

                SharedPreferencesUtil.setimagheight(context,height);


                return true;
            }
        });

        return view;
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more:
                    // The toggle happens only when a listener is set and at least one device
                    // exists. Otherwise a toast asks the user to add a device, and ismoreclose
                    // keeps its value.
                    if(buttonListener != null && devices != null && devices.size()>0) {
                        buttonListener.onMoreBtnClick(ismoreclose);
                        // The icon follows the state just reported: reporting true shows
                        // more_close, and the flag then becomes false for the next tap.
                        moreView.setImageResource(ismoreclose ? R.mipmap.more_close : R.mipmap.more);
                        ismoreclose = !ismoreclose;
                    }else{
                        DialogUtils.showToast(context, getString(R.string.invite_add_device), Toast.LENGTH_SHORT);

                    }

                    break;
                case R.id.refresh_imag:
                        // refresh(true,false) is the manual refresh; the dropdown path uses the
                        // other flag combinations.
                        if(refresh!=null) {
                            refresh.refresh(true,false);
                        }
                    break;


                case R.id.selectDevice_name:

                    // The dropdown opens only with at least two devices; with zero or one devices
                    // the tap does nothing.
                    if(( devices != null && devices.size() != 0) && (devices != null && devices.size() > 1)) {
                        if (refresh != null) {
                            // refresh(false,false) here and refresh(false,true) in the dismiss
                            // listener mark the start and end of the time the popup is open.
                            refresh.refresh(false,false);
                        }
                        View deviceview = LayoutInflater.from(context).inflate(R.layout.popwindow_select_device, null, false);

                        if (devicePopupWindow == null) {
                            devicePopupWindow = new PopupWindow(deviceview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        devicePopupWindow.setContentView(deviceview);
                        deivce_listview = (MaxListView) deviceview.findViewById(R.id.deivce_listview);
                        device_bg_rl = (RelativeLayout) deviceview.findViewById(R.id.device_bg_rl);

                        // A transparent background is set together with outside-touchable and
                        // focusable so the popup can close on a touch outside it.
                        devicePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        devicePopupWindow.setOutsideTouchable(true);
                        devicePopupWindow.setFocusable(true);

                        int width = title_rl.getWidth();
                        devicePopupWindow.setOutsideTouchable(true);
                        // The horizontal offset is a fifth of the title bar width plus a ninth of
                        // that fifth, using integer division. A 450px bar gives 90 + 10 = 100px.
                        int newwidth = width / 5;
                        int w = newwidth / 9;

                        devicePopupWindow.showAsDropDown(title_rl, newwidth + w, 0, Gravity.CENTER);

                        Log.e("devicePopupWindow", ":" + newwidth + w);

                        deivce_listview = (MaxListView) deviceview.findViewById(R.id.deivce_listview);
                        // The adapter gets the same list object as the fragment, so positions in
                        // onItemClick index devices directly.
                        da.setData(devices);
                        deivce_listview.setAdapter(da);
                        // Sizes the list container for the current count now that the window is
                        // showing, since RefreshDevice returns early while the window is hidden.
                        RefreshDevice();


                        // Swaps the arrow beside the name to the close icon while the list is
                        // open; the dismiss listener swaps it back.
                        Drawable drawable = getResources().getDrawable(R.mipmap.device_list_close);
                        /// 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        selectDevice_name.setCompoundDrawables(null, null, drawable, null);


                        devicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The arrow is restored only while MainActivity.isdest is false,
                                // but the refresh callback runs in either case.
                                if(!MainActivity.isdest) {
                                    Drawable drawable = getResources().getDrawable(R.mipmap.device_list_open);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    selectDevice_name.setCompoundDrawables(null, null, drawable, null);
                                }

                                if (refresh != null) {
                                    refresh.refresh(false, true);
                                }

                            }
                        });

                        deivce_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Unlike setRefreshDeviceImage, this path also writes the primary
                                // power into textView8 and leaves the background of imageView4 as
                                // it was.
                                devicename = devices.get(position).getName();



                                selectDevice_name.setText(devicename);
                                textView8.setText(devices.get(position).getPrimaryPower() + "%");
                                setPowerView(textView9, devices.get(position).getSecondaryPower());
                                boolean isOnline = devices.get(position).getOnline();
                                if (!isOnline) {
                                    textView12.setVisibility(View.VISIBLE);
                                } else {
                                    textView12.setVisibility(View.INVISIBLE);
                                }
                                // Type codes pick the device picture; 112001005 and 112001006
                                // share y06, and any other code gets not_deivce.
                                // setRefreshDeviceImage holds the same mapping, so change both
                                // together.
                                if (devices.get(position).getType() == Constants.DEVICE_TYPE.Y04) {
                                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y04));
                                } else if (devices.get(position).getType() == Constants.DEVICE_TYPE.Y05) {
                                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y06));
                                } else if (devices.get(position).getType() == Constants.DEVICE_TYPE.Y06) {
                                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y06));
                                } else if (devices.get(position).getType() == Constants.DEVICE_TYPE.Y07) {
                                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y07));
                                } else {
                                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.not_deivce));
                                }
                                Log.e("lockSetting", "pos:" + position + "devices:" + devices.size() + "getStatus:" + devices.get(position).getStatus() + "type:" + devices.get(position).getType());

                                // The index is written to SharedPreferences and to pos before
                                // dismissing, so the refresh fired by the dismiss listener already
                                // sees the new selection.
                                SharedPreferencesUtil.setdeviceposition(context,position);
                                pos = position;
                                dismissDevicePopupWindow();

                            }

                        });

                    }
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Receives the more button state; the fragment only toggles when a listener is registered.
     */
    public interface ButtonListener {

        void onMoreBtnClick(boolean ismoreclose);

    }

    private ButtonListener buttonListener;

    public ButtonListener getButtonListener() {
        return buttonListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }



    /**
     * Caches the row's name view in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        // 设备名称
        private TextView device_name;
    }

    class DevicesAdapter extends BaseAdapter {

        private List<Device> devices;
        private int defItem;
        public void setData(List<Device> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            // setData must have run first; it is called each time the dropdown opens.
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setDefSelect(int position) {
            Log.e("setOnItemClickListener", "setDefSelect" + position);
            this.defItem = position;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and otherwise reuses the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
                holder.device_name = (TextView) convertView.findViewById(R.id.device_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置数据
            holder.device_name.setText(devices.get(position).getName());
            // The row whose index equals the static pos gets the selected colour, and every other
            // row gets the unable colour.
            holder.device_name.setTextColor(context.getResources().getColor(pos == position ? R.color.selected_word:R.color.activity_unable_word));

            return convertView;
        }
    }

    /**
     * Acts only while the popup is showing. Exactly two devices use the PopupWindow_height2
     * dimension; any other count uses PopupWindow_height. If the list has shrunk to one, DISMISS
     * is sent to the handler.
     */
    public void RefreshDevice() {

        // device_bg_rl is only assigned after the popup window is created, so a non-null
        // device_bg_rl means the window exists.
        if (da != null && device_bg_rl != null&& devices != null) {
            if(devicePopupWindow.isShowing()) {
                ViewGroup.LayoutParams params = device_bg_rl.getLayoutParams();
                if (devices.size() == 2) {
                    params.height = getResources().getDimensionPixelSize(R.dimen.PopupWindow_height2);
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.PopupWindow_height);
                }
                Log.e("device_bg_rl",":"+devices.size()+"----"+params.height);

                device_bg_rl.setLayoutParams(params);

                // The close request goes to MainActivity through the handler; this method does not
                // dismiss the window itself.
                if(devices.size() == 1){
                    handler.sendEmptyMessage(MainActivity.DISMISS);
                }

            }

        }

    }

    /**
     * A non-null device_bg_rl again implies the popup exists. Layout is requested only while the
     * popup shows, but the adapter is notified either way so the rows recolour after pos changes.
     */
    public void notifi() {
        if (da != null && device_bg_rl != null) {
            if(devicePopupWindow.isShowing()) {
                device_bg_rl.requestLayout();
            }
            da.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before the first dropdown or when the popup is already closed. A real dismiss
     * fires the OnDismissListener.
     */
    public void dismissDevicePopupWindow(){
        if (devicePopupWindow != null && devicePopupWindow.isShowing()) {
            devicePopupWindow.dismiss();
        }
    }


    /**
     * With devices present, paints the device at pos: its name, secondary power, offline label,
     * picture and online/offline background. With none, it shows the empty state of 0% in the
     * lowest power style, hidden power and offline views, and the empty-device name.
     */
    private void setRefreshDeviceImage(boolean isnotify) {
        if (devices != null&& devices.size()>0) {
            Log.e("setrefreshdeiviceimag","有设备刷新:size:"+devices.size()+"getSecondaryPower:"+devices.get(pos).getSecondaryPower());
                selectDevice_name.setText(devices.get(pos).getName());
                textView9.setVisibility(View.VISIBLE);
                setPowerView(textView9, devices.get(pos).getSecondaryPower());
                boolean isOnline_text = devices.get(pos).getOnline();
                if (!isOnline_text) {
                    textView12.setVisibility(View.VISIBLE);
                } else {
                    textView12.setVisibility(View.INVISIBLE);
                }
                // The timer is created and started the first time a device is present, again after
                // onDestroy stopped it, and it uses the handler from setfragmentData.
                if (timerrefreshUtil == null) {
                    timerrefreshUtil = new TimerrefreshUtil(handler);
                    timerrefreshUtil.start();
                }

                if (devices.get(pos).getType() == Constants.DEVICE_TYPE.Y04) {
                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y04));
                } else if (devices.get(pos).getType() == Constants.DEVICE_TYPE.Y05) {
                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y06));
                } else if (devices.get(pos).getType() == Constants.DEVICE_TYPE.Y06) {
                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y06));
                } else if (devices.get(pos).getType() == Constants.DEVICE_TYPE.Y07) {
                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.y07));
                } else {
                    imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.not_deivce));
                }
                // This background marks online versus offline and is separate from the picture
                // chosen by type.
                boolean isOnline_sta = devices.get(pos).getOnline();
                if(isOnline_sta) {
                    imageView4.setBackgroundResource(R.mipmap.device_bg);
                }else{
                    imageView4.setBackgroundResource(R.mipmap.device_bg_offline);
                }

        } else {
            Log.e("setrefreshdeiviceimag", "没有设备");
            setPowerView(textView9 ,0);
            // GONE rather than INVISIBLE, so the offline label takes no space while there is no
            // device.
            textView12.setVisibility(View.GONE);
            textView12.setText(R.string.device_not_online);
            selectDevice_name.setText(R.string.empty_device);
            imageView4.setImageDrawable(getResources().getDrawable(R.mipmap.not_deivce));
            textView9.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field lets a later setRefreshDeviceImage with devices create and start a
        // fresh timer.
        if (timerrefreshUtil != null) {
            timerrefreshUtil.stop();
            timerrefreshUtil = null;
        }
    }

    /**
     * context must be an Activity or the cast throws. bgAlpha becomes the whole window's alpha,
     * where 1 is opaque and 0 is fully transparent.
     */
    public void setBackgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    /**
     * Runs only after setDeviceData and while the fragment is attached, since resources are read.
     * The list is re-read from user so that a replaced list object is picked up; user must be
     * non-null here.
     */
    public void setRefreshPowerView(boolean isnotifi) {

        // isAdded protects the resource reads further down. A null devices means setDeviceData has
        // not run, so nothing is painted.
        if(devices!= null&&isAdded()) {
            devices = user.getDevices();
            setRefreshDeviceImage(isnotifi);
            notifi();
            // When isnotifi is false, the offline label and secondary power are applied again
            // after notifi. When it is true, only the painting done by setRefreshDeviceImage
            // remains.
            if (!isnotifi &&devices.size() > 0) {
                boolean isOnline_text = devices.get(pos).getOnline();
                if (!isOnline_text) {
                    textView12.setVisibility(View.VISIBLE);
                } else {
                    textView12.setVisibility(View.INVISIBLE);
                }
                setPowerView(textView9, devices.get(pos).getSecondaryPower());
            }
        }

    }

    /**
     * Maps a percentage to one of six battery icons and a colour. Up to 5 gives power_0 and below
     * 35 gives power_1, both in the low colour. Below 45, 70 and 90 give power_2 to power_4, and
     * 90 or more gives power_5. For example, 40 gives power_2 in the normal colour. Nothing
     * happens until setfragmentData has supplied a context.
     */
    private void setPowerView(TextView v, int power) {

        if(context!= null) {
            Resources resource = context.getResources();
            Drawable drawable;

            if (power <= 5) {
                drawable = resource.getDrawable(R.mipmap.power_0);
                v.setTextColor(context.getResources().getColor(R.color.low_power_text));
            } else if (power < 35) {
                drawable = resource.getDrawable(R.mipmap.power_1);
                v.setTextColor(context.getResources().getColor(R.color.low_power_text));
            } else if (power < 45) {
                drawable = resource.getDrawable(R.mipmap.power_2);
                v.setTextColor(context.getResources().getColor(R.color.normal_power_text));
            } else if (power < 70) {
                drawable = resource.getDrawable(R.mipmap.power_3);
                v.setTextColor(context.getResources().getColor(R.color.normal_power_text));
            } else if (power < 90) {
                drawable = resource.getDrawable(R.mipmap.power_4);
                v.setTextColor(context.getResources().getColor(R.color.normal_power_text));
            } else {
                drawable = resource.getDrawable(R.mipmap.power_5);
                v.setTextColor(context.getResources().getColor(R.color.normal_power_text));
            }
            if (drawable != null) {
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                v.setCompoundDrawables(drawable, null, null, null);
            }
            // The text is capped, so 120 shows as 100%, while 100 and below show as given.
            if (power <= 100) {
                v.setText(power + "%");
            } else {
                v.setText("100%");
            }
        }
    }
    /**
     * Called when the operation panel closes from outside. It shows the more icon again and takes
     * the flag the caller passes.
     */
    public void onOperationClose( boolean ismoreclose ) {
        moreView.setImageResource(R.mipmap.more);
        this.ismoreclose = ismoreclose;
    }

}
