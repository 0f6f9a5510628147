/*
 * A dialog pinned to the bottom of the screen with a transparent background. It slides in with a
 * window animation unless told not to, closes when the user taps outside it, and can stretch to
 * the full display width. It keeps track of its content view so that one click listener can be
 * attached to all of the root's direct children.
 */
package com.renrifen.smartlock;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class AnimationDialog extends Dialog {

	private View currentView;

	public AnimationDialog(Context context) {
		super(context, R.style.NobackDialog);
	}

	public void show(boolean animation) {
		show(animation, -1);
	}

	/**
	 * width is the window width in pixels. -1 means the full display width. The width is applied
	 * after show().
	 */
	public void show(boolean animation, int width) {
		// The window style is applied before show() so that the first appearance already uses the
		// animation and gravity.
		windowDeploy();
		if (!animation) {
			getWindow().setWindowAnimations(0); // 不要弹出动画
		}
		setCanceledOnTouchOutside(true); // 设置窗口外点击消失
		show();
		// 设置窗口的宽度
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = width == -1 ? display.getWidth() : width; // -1 时使用屏幕宽度
		// Only lp.width is changed; the height stays as the window already has it.
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置窗口显示
	 */
	public void windowDeploy() {
		Window wd = getWindow(); // 获取窗口对象
		wd.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		wd.setBackgroundDrawableResource(android.R.color.transparent); // 设置对话框背景为透明
		wd.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		currentView = view;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		currentView = view;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no parent and goes through setContentView(View), so currentView gets
		// recorded.
		View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);
		setContentView(v);
	}

	/**
	 * setOnclicklistener
	 * 
	 * @param l
	 *            ：OnClickListener
	 */
	public void setAllItemClick(View.OnClickListener l) {
		if (currentView != null) {
			// The content root must be a ViewGroup, or this cast throws. Only direct children get
			// the listener, not nested views.
			ViewGroup vg = (ViewGroup) currentView;
			for (int i = 0; i < vg.getChildCount(); i++) {
				vg.getChildAt(i).setOnClickListener(l);
			}
		}
	}
}
