/*
 * Builds the side menu. onCreateView reads the cached UserInfo from CacheManager, shows the
 * nickname (or the user name when the nickname is empty) and starts an asynchronous head image
 * load. Each entry click launches its activity using the context supplied by setMenuFragmentData.
 * Logout goes through a confirmation dialog, and only its OK button persists the logout flag,
 * calls the callback's logout and raises the static isLoggingOut. refreshportrait repeats the
 * image load and name text later.
 */
package com.renrifen.smartlock.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmeria.widgetlibrary.CircleImageView;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.dialog.Network_refresh;
import com.renrifen.smartlock.view.RippleLinearLayout;

/**
 * Side menu with help, about, update, personal-centre and logout entries. Context and the callback
 * come from setMenuFragmentData and must be set before any click.
 */
public class MenuFragment extends Fragment {

    private RippleLinearLayout help_center, aboutUs, softUpdate;
    private ImageView setting_image;
    private TextView logout_tv, name_tv;
    private CircleImageView peopleIcon;
    private Network_refresh refresh;

    /**
     * Static so that other classes can see a confirmed logout; nothing in this class sets it back
     * to false.
     */
    public static boolean isLoggingOut = false;
    private Context context;

    public void setMenuFragmentData(Context context, Network_refresh refresh) {
        this.context = context;
        this.refresh = refresh;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_menu, container, false);
        help_center = (RippleLinearLayout) view.findViewById(R.id.helpCenter);
        aboutUs = (RippleLinearLayout) view.findViewById(R.id.aboutUs);
        softUpdate = (RippleLinearLayout) view.findViewById(R.id.softUpdate);
        setting_image = (ImageView) view.findViewById(R.id.setting_image);
        logout_tv = (TextView) view.findViewById(R.id.logout_tv);
        peopleIcon = (CircleImageView) view.findViewById(R.id.peopleIcon);
        name_tv = (TextView) view.findViewById(R.id.name_tv);

        // Kept in a field so refreshportrait reuses this same object for the name. A later
        // replacement of the cached UserInfo is not picked up for the name, while the head image
        // re-reads the cache.
        userInfo = CacheManager.getInstance().getUserInfo();

        if (userInfo != null) {
            // The nickname wins unless it is exactly the empty string; getNickName must not return
            // null here.
            String str_name = !userInfo.getNickName().equals("") ? userInfo.getNickName() : userInfo.getUserName();
            name_tv.setText(str_name);
        }
        setHeadImage(peopleIcon);              //设置头像

        help_center.setOnClickListener(listener);
        softUpdate.setOnClickListener(listener);
        aboutUs.setOnClickListener(listener);
        setting_image.setOnClickListener(listener);
        logout_tv.setOnClickListener(listener);

        Log.e("MenuFragment", "onCreateView");
        return view;
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One Intent serves every branch, and each branch builds it from context, so
            // setMenuFragmentData must have run before any tap.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.helpCenter:
                    intent.setClass(context, HelpCenter.class);
                    MenuFragment.this.startActivity(intent);
                    break;
                case R.id.aboutUs:
                    intent.setClass(context, AboutUs.class);
                    startActivity(intent);
                    break;
                case R.id.softUpdate:
                    intent.setClass(context, SoftUpdate.class);
                    MenuFragment.this.startActivity(intent);
                    break;
                case R.id.setting_image:
                    intent.setClass(context, PersonalCenter.class);
                    startActivity(intent);
                    break;
                case R.id.logout_tv:
                    // The dialog's listener acts only on dialogOk; any other button id does
                    // nothing here.
                    DialogUtils.showDialog(context, getString(R.string.confirm_logout), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.dialogOk:
                                            // The flag is persisted first, then the callback runs,
                                            // then isLoggingOut is raised, so the stored state is
                                            // already set when logout begins.
                                            SharedPreferencesUtil.setlogout(context, true);
                                            if (refresh != null) {
                                                refresh.logout();
                                            }
                                            isLoggingOut = true;
                                            break;
                                    }
                                }
                            }
                    );
                    break;
            }
        }
    };


    /**
     * Loading is asynchronous, so the icon is captured as a final parameter for the callback. Only
     * onLoadingComplete changes the view, and on failure or cancel the previous image stays.
     */
    public void setHeadImage(final CircleImageView peopleIcon) {
        UserInfo user = CacheManager.getInstance().getUserInfo();
        if (user != null) {
            ImageLoader.getInstance().loadImage(user.getHeadUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    peopleIcon.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
    private UserInfo userInfo;
    /**
     * The null checks cover calls made before onCreateView has built the views or found a cached
     * user.
     */
    public void refreshportrait() {
        if (peopleIcon != null) {

            setHeadImage(peopleIcon);
        }
        if (name_tv != null && userInfo != null) {
            String str_name = !userInfo.getNickName().equals("") ? userInfo.getNickName() : userInfo.getUserName();
            name_tv.setText(str_name);
        }
    }
}
