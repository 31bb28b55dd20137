/*
 * Activity base providing header helpers, a loading dialog, toasts and store, cashier and
 * bill-number shortcuts. onCreate fills the shared static metrics, builds the inflater and creates
 * mLoadingDialog, so dialog calls must come after it. The static makeEmptyLoadingView and
 * showToastMsg need no instance, and BaseFragment calls the toast helper this way.
 * show_sure_cancel shows a one-button dialog whose confirm action closes the activity.
 */
package com.calveria.bypos.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dialog.FlippingLoadingDialog;
import com.calveria.bypos.widget.EmptyLoadingView;

public class BaseUI extends Activity {
	/**
	 * Static, so every BaseUI instance writes into the same object; it holds the metrics of the
	 * most recently created activity.
	 */
	public static DisplayMetrics dm=new DisplayMetrics();
	LayoutInflater layoutInflater=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutInflater=getLayoutInflater();
		// Unlike BaseFragmentUI, dismissCustomDialog here dismisses with no finishing check.
		mLoadingDialog=new FlippingLoadingDialog(this, "加载中...");
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * Overrides Activity's method to return an inflater built from this context on each call.
	 */
	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(this);
	}
	
	public static EmptyLoadingView makeEmptyLoadingView(Context context,RelativeLayout parent){
		// Defaults to centering the view in its parent.
		return makeEmptyLoadingView(context, parent, RelativeLayout.CENTER_IN_PARENT);
	}
	public static EmptyLoadingView makeEmptyLoadingView(Context context,RelativeLayout parent,int align){
		EmptyLoadingView elv=new EmptyLoadingView(context);
		elv.setGravity(Gravity.CENTER);
		
		// Fills the parent in both directions; align is added as a RelativeLayout rule with no
		// anchor, such as CENTER_IN_PARENT.
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(align);
		// The view is attached to parent here, and the caller gets it back to control its state.
		parent.addView(elv,lp);
		return elv;
	}
	
	TextView titleTv;
	
	public void setTitleText(String title){
		titleTv=(TextView) findViewById(R.id.title_tv);
        if(titleTv!=null){
        	titleTv.setVisibility(View.VISIBLE);
        	titleTv.setText(title);
        }
	}
	
	public TextView leftBtn,rightBtn;
	
	public void setLeftText(String name){
		leftBtn=(TextView) findViewById(R.id.left_tv);	
        if(leftBtn!=null){
        	leftBtn.setVisibility(View.VISIBLE);
        	leftBtn.setText(name);
        }
	}
	View leftImg;
	public void setLeftImg(int drawid){
		leftImg = findViewById(R.id.left_img);
		if (leftImg != null) {
			leftImg.setVisibility(View.VISIBLE);
		}
	}
	
	public  String getStoreCode() {
		return getByApplication().getStoreCode();
	}

	public String getUserId_2(){
		// Delegates to the application's static user id.
		return LakalaApplication.getUserId_2();
	}
	public String getLastBillNo(String terminalId) {
		return getByApplication().getLastBillNo(terminalId);
	}
	public void updateLastBillNo(String terminalId, String value) {
		getByApplication().updateLastBillNo(terminalId, value);
	}
	
	public String getBillMaxNo() {

		return getByApplication().getServerBillMaxNo();
	}
	public void updateMaxNo(String value) {

		getByApplication().updateServerBillMaxNo(value);
	}
	

	public String getStoreId() {
		return LakalaApplication.getStoreId();
	}
	public String getCashier(){
		return getByApplication().getCashier();
	}
	public String getStoreName(){
		return getByApplication().getStoreName();
	}
	
	public LakalaApplication getByApplication(){
		return LakalaApplication.getInstance();
	}

	public void showToastMsg(String msg){
		showToastMsg(this, msg);
	}
	
	public static void showToastMsg(Context context,String msg){
		// Inflated with no parent, so the toast_tv lookup below needs common_toast to contain that
		// id.
		View v = LayoutInflater.from(context).inflate(
				R.layout.common_toast, null);
		TextView mTextView = (TextView) v.findViewById(R.id.toast_tv);
		mTextView.setText(msg);
		Toast toast = new Toast(context);
		// Horizontally centered, with a y offset of -10 pixels.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}

	FlippingLoadingDialog mLoadingDialog;
    
    /**
     * 弹出自定义ProgressDialog
     * */
    public void showCustomDialog(){
        showCustomDialog("请求中...");
    }

    /**
     * 取消
     * */
    public void dismissCustomDialog(){
    	// Unlike showCustomDialog, this does not check isFinishing.
    	mLoadingDialog.dismiss();
    }

    /**
     * 弹出自定义ProgressDialog
     * */
    public void showCustomDialog(String message){
    	if(!isFinishing()){
    		mLoadingDialog.setText(message);
    		mLoadingDialog.show();
    	}
    }
    
    /**
     * Adds only a positive button; tapping it dismisses the dialog and then finishes this
     * activity.
     */
    public void show_sure_cancel(String title,String mesg) {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseUI.this);
		

		builder.setMessage(mesg);
		
		builder.setTitle(title);

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						
						}
				});

		builder.create().show();
    }
    
}
