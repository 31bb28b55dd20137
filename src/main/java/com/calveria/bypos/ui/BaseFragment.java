/*
 * Base fragment that gives subclasses view lookups inside their own root view, plus shortcuts to
 * store, cashier, user and bill-number data. onCreate captures an inflater and the host activity's
 * display metrics. onCreateView returns the view field, so a subclass has to assign view itself.
 * findViewById and setTitleText both depend on that field. Most data getters delegate to the
 * LakalaApplication singleton, and toasts go through BaseUI's static helper.
 */
package com.calveria.bypos.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.TLog;

public class BaseFragment extends Fragment{
	protected LayoutInflater layoutInflater;
	public DisplayMetrics dm=new DisplayMetrics();
	/**
	 * Root view returned by onCreateView; it stays null unless a subclass sets it.
	 */
	protected View view;
	public View noneDataView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater=LayoutInflater.from(getActivity());
		// Needs an attached activity; dm then holds that activity's display size and density.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}


	
	public LakalaApplication getTlxApplication(){
		return LakalaApplication.getInstance();
	}




	/**
	 * Looks only inside view; if view is unset it logs a warning and returns null instead of
	 * throwing.
	 */
	public View findViewById(int id){
		View v=null;
		if(view!=null)
			v=view.findViewById(id);
		else{
			TLog.w("view为空!!!");
		}
		
		return v;
	}

	public TextView titleTv =null;


	public void setTitleText(String title){
		// A null or blank title leaves the view's current text unchanged.
		titleTv=(TextView) findViewById(R.id.title_tv);
        if(StringUtils.isNotBlank(title))
        	titleTv.setText(title);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The superclass result is discarded and the view field is returned as it is.
		return view;
	}

	public  String getStoreCode() {
		return getByApplication().getStoreCode();
	}
	public String getUserId(){
		// Reads the static user id directly rather than going through getByApplication.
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
		// Shown only while attached to an activity, using the application context and BaseUI's
		// custom toast layout.
		if(getActivity()!=null)
		BaseUI.showToastMsg(LakalaApplication.getInstance(), msg);
	}
}
