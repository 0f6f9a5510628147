/*
 * Static helpers that give a view a new layout-params object of the class its parent expects,
 * trying LinearLayout, then RelativeLayout, then FrameLayout. Because a fresh params object is
 * built each time, earlier settings such as weight, gravity or relative rules are lost. When the
 * parent is none of the three, or the view has no parent, isInstance fails and the view is left
 * unchanged.
 */
package com.renrifen.smartlock.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ControlerUtil {

	/**
	 * 在布局中设置控件位置大小(逻辑位置)
	 * @param views
	 * @param sex
	 * @param sey
	 * @param esex
	 * @param esey
	 */
	public static void setControlerSizeAndPosition(View views,int sex,int sey,int esex,int esey){
		// esex and esey become the width and height, and sex and sey the left and top margins;
		// width and height may also be the MATCH_PARENT or WRAP_CONTENT constants.
		ViewGroup viewGroup = (ViewGroup) views.getParent();
		Class<LinearLayout> linearLayout=LinearLayout.class;
		Class<RelativeLayout> relativeLayout=RelativeLayout.class;
		Class<FrameLayout> frameLayout=FrameLayout.class;
		// Each branch tests with isInstance, so subclasses such as RadioGroup match the
		// LinearLayout check.
		if(linearLayout.isInstance(viewGroup)){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(esex,esey);
			layoutParams.leftMargin=sex;
			layoutParams.topMargin=sey;
			views.setLayoutParams(layoutParams);
		}else if(relativeLayout.isInstance(viewGroup)){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(esex,esey);
			layoutParams.leftMargin=sex;
			layoutParams.topMargin=sey;
			views.setLayoutParams(layoutParams);
		}else if(frameLayout.isInstance(viewGroup)){
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(esex,esey);
			layoutParams.leftMargin=sex;
			layoutParams.topMargin=sey;
			views.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 在布局中设置控件宽高(逻辑宽高)
	 * @param views
	 * @param sex
	 * @param sey
	 */
	public static void setControlerSize(View views,int sex,int sey){
		// Only width and height are set; margins from the old params are not carried over.
		ViewGroup viewGroup = (ViewGroup) views.getParent();
		Class<LinearLayout> linearLayout=LinearLayout.class;
		Class<RelativeLayout> relativeLayout=RelativeLayout.class;
		Class<FrameLayout> frameLayout=FrameLayout.class;
		if(linearLayout.isInstance(viewGroup)){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sex,sey);
			views.setLayoutParams(layoutParams);
		}
		else if(relativeLayout.isInstance(viewGroup)){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sex,sey);
			views.setLayoutParams(layoutParams);
		}
		else if(frameLayout.isInstance(viewGroup)){
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sex,sey);
			views.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 在布局中设置控件宽高和四个方向的外边距
	 * @param views
	 * @param w
	 * @param h
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public static void setControlerSizeAndMargin(View views,int w,int h,int left,int top,int right,int bottom){
		ViewGroup viewGroup = (ViewGroup) views.getParent();
		Class<LinearLayout> linearLayout=LinearLayout.class;
		Class<RelativeLayout> relativeLayout=RelativeLayout.class;
		Class<FrameLayout> frameLayout=FrameLayout.class;
		if(linearLayout.isInstance(viewGroup)){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,h);
			// setMargins fills all four sides at once, unlike the left/top-only variant above.
			layoutParams.setMargins(left,top,right,bottom);
			views.setLayoutParams(layoutParams);
		}
		else if(relativeLayout.isInstance(viewGroup)){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
			layoutParams.setMargins(left,top,right,bottom);
			views.setLayoutParams(layoutParams);
		}
		else if(frameLayout.isInstance(viewGroup)){
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
			layoutParams.setMargins(left,top,right,bottom);
			views.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 从底部开始向上累计控件
	 * @param views
	 * @param h0
	 * @param views1
	 */
	public static void setControlerPosition(View views,int h0,View... views1){
		// Sums the heights of every view in views1 so this view sits above all of them.
		int backH=0;
		// getWidth and getHeight report the laid-out size, so before the first layout pass they
		// are 0 and the view gets a zero size.
		int w=views.getWidth();
		int h=views.getHeight();
		ViewGroup viewGroup = (ViewGroup) views.getParent();
		Class<LinearLayout> linearLayout=LinearLayout.class;
		Class<RelativeLayout> relativeLayout=RelativeLayout.class;
		Class<FrameLayout> frameLayout=FrameLayout.class;
		if(linearLayout.isInstance(viewGroup)){
			for (int i = 0; i < views1.length; i++) {
				backH+=views1[i].getHeight();
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,h);
			// The bottom margin is the summed heights plus h0: views1 heights 40 and 60 with h0 =
			// 10 give 110.
			layoutParams.bottomMargin=backH+h0;
			views.setLayoutParams(layoutParams);
		}
		else if(relativeLayout.isInstance(viewGroup)){
			for (int i = 0; i < views1.length; i++) {
				backH+=views1[i].getHeight();
			}
			int w1=views.getWidth();
			int h1=views.getHeight();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w1,h1);
			layoutParams.bottomMargin=backH+h0;
			views.setLayoutParams(layoutParams);
		}
		else if(frameLayout.isInstance(viewGroup)){
			for (int i = 0; i < views1.length; i++) {
				backH+=views1[i].getHeight();
			}
			int w1=views.getWidth();
			int h1=views.getHeight();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w1,h1);
			layoutParams.bottomMargin=backH+h0;
			views.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 查找目标控件在父布局中的下一个兄弟控件
	 * @param target
	 */
	public void moveUp(View target){
		// Finds target by identity among its parent's children; if it isn't there, index stays 0.
		ViewGroup viewGroup = (ViewGroup) target.getParent();
		int index=0;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if(target==viewGroup.getChildAt(i)){
				index=i;
				break;
			}
		}
		// The last child has no next sibling, so the lookup is skipped for it.
		if(index!=childCount-1){
			viewGroup.getChildAt(index+1);
		}
	}

}
