/*
 * Runs the main cashier screen, whose main work fragment is filled in on start and stored in
 * mainWorkFgt for the other handlers to use. onCreate needs the parent's menu fragment, reads the
 * vendor values from shared preferences, then builds the work fragment through fillContent.
 * onActivityResult resets that fragment's bill, member, employee and state after a checkout screen
 * returns, and refreshes today's cash in the side menu. The back key opens one exit dialog at a
 * time, guarded by isShowExist, which either ends the process or opens the cashier check screen.
 */
package com.calveria.bypos.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.CashierDialog;
import com.calveria.bypos.dialog.Cashier_Check_Dialog;
import com.calveria.bypos.dialog.EmpolyeeDialog;
import com.calveria.bypos.dialog.IDialogEvent;
import com.calveria.bypos.dialog.IDialogListener;
import com.calveria.bypos.dialog.ShiftDialog;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.ui.fragment.MainWorkFgt;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.TLog;

/**
 * <p>
 * 功能描述：收银界面
 */
public class PosWorkUI extends SlideMenuUI {

	/**
	 * Request code for a checkout; onActivityResult matches it together with result code 200.
	 */
	public static final int SELL_OUT = 11;
	private Context mContext;

	/**
	 * Set on every onCreate, so it holds the most recently created instance.
	 */
	public static PosWorkUI instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate creates or restores menuFrag, which the result handling here
		// relies on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_dev_main);

		instance = this;
		mContext = this;
		// Each value falls back to an empty string, so a missing key gives "" and never null.
		vendorcode = SharedPreferencesUtil.getString("VENDORCODE", "");
		vendorid = SharedPreferencesUtil.getString("VENDORID", "");
		vendorkey = SharedPreferencesUtil.getString("VENDORDEY", "");

		// Must run after setContentView, because fillContent looks up the frame container in that
		// layout.
		fillContent();

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
			}
		});
		th.start();
	}

	/**
	 * On CHOOSE, takes the first dialog parameter as an Employee and hands it to the main fragment
	 * that the side menu exposes; any other event is ignored. The cast works because this activity
	 * is itself a SlideMenuUI.
	 */
	private void choiceEmployee() {
		new EmpolyeeDialog(mContext, new IDialogListener() {
			@Override
			public void onSelect(Context ctx, IDialogEvent event, Object... params) {
				if (event == IDialogEvent.CHOOSE) {
					Employee employee = (Employee) params[0];
					SlideMenuUI ui = (SlideMenuUI) mContext;
					ui.menuFrag.getMainFragment().updateEmployee(employee);
				}
			}
		}).show();
	}

	/**
	 * fillContent(填充Fragment选择要展示的Frame)
	 */
	public MainWorkFgt mainWorkFgt;
	public  String vendorcode;
	public  String vendorid;
	public  String vendorkey;

	/**
	 * Clears any back stack entries left from an earlier instance, then adds a new MainWorkFgt to
	 * the container and stores it in mainWorkFgt.
	 */
	public void fillContent()
	{
		FragmentManager fm;
		// A count of 0 is a fresh start; a higher count means earlier fragments were restored and
		// must be removed first.
		int cnt = getSupportFragmentManager().getBackStackEntryCount();
		if(cnt==0){
			TLog.i("fragment正常!"+cnt);
		}else{
			FrameLayout container = (FrameLayout) findViewById(R.id.vp_frame_container);
			TLog.i("fragment异常!"+cnt+",开始清除!"+container.getChildCount());
			// Drops the views of the old fragments so they don't stay under the new one.
			container.removeAllViews();
			fm = getSupportFragmentManager();
			for(int i=0;i<cnt;i++){
				try {
					// Pops every entry in one call, and executePendingTransactions applies it at
					// once; an exception is only printed, and the loop goes on.
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fm.executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mainWorkFgt = new MainWorkFgt();
			transaction.add(R.id.vp_frame_container, mainWorkFgt);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Being on the back stack is what lets the next fillContent see a count above 0 and
			// clear it.
			transaction.addToBackStack(null);
			// Allows the commit even after the state was saved, accepting that this transaction
			// may not be kept on restore.
			transaction.commitAllowingStateLoss();
	}
	

	/**
	 * Set while the exit dialog is open, so the back key shows at most one at a time.
	 */
	boolean isShowExist = false;
	/**
	 * Request code for a member checkout; unlike SELL_OUT, it is matched with RESULT_OK.
	 */
	public static final int MEMBER_SELL_OUT = 1200;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished checkout without returned data, such as an uploaded presell, resets the bill,
		// member and state, but keeps the chosen employee. A cancel keeps the open bill.
		if(data==null && resultCode==200)
		{
			// Clearing the list before notifying the adapter and recalculating makes both the list
			// and the total show an empty bill.
			mainWorkFgt.billOrders.clear();
			mainWorkFgt.billAdapter.notifyDataSetChanged();
			mainWorkFgt.calcuateTotal();
			mainWorkFgt.newBill();
			mainWorkFgt.updateMemberInfo(null);
			mainWorkFgt.updatePosState(PosEnum.INIT);
			menuFrag.updateTodayCash();	
		}else
		{
			// A checkout that returns data also clears the employee, then shows the totals; for
			// example total "25.00", getmoney "30.00" and returnmoney "5.00" go into the
			// CashierDialog, which is shown only when total is not blank.
			if (requestCode == SELL_OUT && resultCode==200) {
				mainWorkFgt.billOrders.clear();
				mainWorkFgt.billAdapter.notifyDataSetChanged();
				mainWorkFgt.calcuateTotal();
				mainWorkFgt.newBill();
				mainWorkFgt.updateMemberInfo(null);
				mainWorkFgt.updateEmployee(null);
				mainWorkFgt.updatePosState(PosEnum.INIT);
				menuFrag.updateTodayCash();
				String total = data.getStringExtra("total");
				String returnmoney = data.getStringExtra("returnmoney");
				String getmoney = data.getStringExtra("getmoney");
				if (StringUtils.isNotBlank(total)) {
					new CashierDialog(this, "收银完成", total, getmoney, returnmoney, 5).show();
				}
			}
			// Checked on its own, not in an else, and resets the same way as a SELL_OUT result.
			if (requestCode == MEMBER_SELL_OUT && resultCode == RESULT_OK) {
				mainWorkFgt.billOrders.clear();
				mainWorkFgt.billAdapter.notifyDataSetChanged();
				mainWorkFgt.calcuateTotal();
				mainWorkFgt.newBill();
				mainWorkFgt.updateMemberInfo(null);
				mainWorkFgt.updateEmployee(null);
				mainWorkFgt.updatePosState(PosEnum.INIT);
				menuFrag.updateTodayCash();
				String total = data.getStringExtra("total");
				String returnmoney = data.getStringExtra("returnmoney");
				String getmoney = data.getStringExtra("getmoney");
				if (StringUtils.isNotBlank(total)) {
					new CashierDialog(this, "收银完成", total, getmoney, returnmoney, 5).show();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, even while the dialog is already open, so it never
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isShowExist) {
				// The flag is set before the dialog is shown and cleared only by the dismiss
				// listener below.
				isShowExist = true;
				ShiftDialog exitDialog = new ShiftDialog(mContext, "退出提示", "退出系统前，是否进行收银对账?", new IDialogListener() {

					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						// SURE stores the exit time under EXITTIME, finishes the activity, closes
						// the print device and ends the process.
						if (IDialogEvent.SURE == event) {
							String Exit_Time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
							SharedPreferencesUtil.putString("EXITTIME", Exit_Time);
							finish();
							PrintDev.close(LakalaApplication.getInstance());
							System.exit(0);
						}
						if (IDialogEvent.CANCEL == event) {
							// CANCEL opens the cashier check screen with params "main" only when
							// the user has the 收银对账 role; otherwise nothing more happens here.
							if(CashierCheckUtils.hasCashierRole(CashierRoleEnum.收银对账)){
							Intent intent = new Intent(mContext, Cashier_Check_Dialog.class);
							intent.putExtra("params", "main");
							startActivity(intent);
							}						
						}
					}
				});
				// Clears the flag however the dialog closes, so the next back press can open it
				// again.
				exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowExist = false;
					}
				});
				exitDialog.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
