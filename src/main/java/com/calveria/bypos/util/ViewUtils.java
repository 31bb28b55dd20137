/*
 * Small View helpers: a generic findViewById cast, a background setter that branches on API level,
 * and a Padding snapshot. keepViewPadding or getViewPadding captures the snapshot, and
 * setViewPadding later reapplies it, so a view's padding can be restored after other changes.
 */
package com.calveria.bypos.util;

import android.os.Build;
import android.view.View;

/**
 * 视图处理类
 */
public class ViewUtils {
	
	/**
	 * 获取相应的组件实例
	 * @param view
	 * @param resId
	 * @return
	 */
    @SuppressWarnings("unchecked")
	public static <T> T getView(View view,  int resId) {
		// The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
		// assignment, and an unknown id returns null.
		return (T) view.findViewById(resId);
	}
	
	
	/**
	 * 设置View背景资源
	 * @param view
	 * @param resid
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundResource(View view,int resid){
		view.setBackgroundResource(resid);
		// Below JELLY_BEAN the drawable is loaded from resources and set through the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
			view.setBackgroundResource(resid);
		}else{
			view.setBackgroundDrawable(view.getResources().getDrawable(resid));
		}
	}
	
	
    public static class Padding{
    	int top,left,right,bottom;
    	/**
    	 * A null view leaves all four fields at 0, so reapplying that snapshot clears the padding.
    	 */
    	Padding(View view){
    		if(view!=null){
	    		top = view.getPaddingTop();
	    		left = view.getPaddingLeft();
	    		right = view.getPaddingRight();
	    		bottom = view.getPaddingBottom();
    		}
    	}
    }
    /**
     * 保持View的padding
     * 需要配合 setViewPadding(View view,Padding keep)调用使用
     */
    public static Padding keepViewPadding(View view){
    	return new Padding(view);    	
    }
    /**
     * 获取View的padding
     */
    public static Padding getViewPadding(View view){
    	return new Padding(view);    	
    }
    /**
     * 设置View边缩进
     * 一般和keepViewPadding(View view)调用使用
     */
    public static void setViewPadding(View view,Padding padding){
    	// Needs a non-null view and padding; the values are passed in View.setPadding's left, top,
    	// right, bottom order.
    	view.setPadding(padding.left, padding.top, padding.right, padding.bottom);    	
    }
}
