/*
 * Builds the slide-out menu: it inflates the layout, registers itself as the click listener of
 * seventeen buttons, and shows the day's takings read from PaymentDB. Every click first toggles
 * the PosWorkUI menu and then dispatches on the button id. Several actions are refused with a
 * toast unless CashierCheckUtils grants the cashier the matching role. Most actions open a dialog
 * whose SURE event passes its result to the main work fragment held by PosWorkUI; the others start
 * an activity or a printer action. getMainFragment and onClick cast the host activity, so the
 * fragment works only inside PosWorkUI.
 */
package com.calveria.bypos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.HangBillDialog;
import com.calveria.bypos.dialog.IDialogEvent;
import com.calveria.bypos.dialog.IDialogListener;
import com.calveria.bypos.dialog.MallOrderDialog;
import com.calveria.bypos.dialog.QueryCashierDialog;
import com.calveria.bypos.dialog.QueryFlowDialog;
import com.calveria.bypos.dialog.QueryGoodsStockDialog;
import com.calveria.bypos.dialog.QueryOnlineFlowDialog;
import com.calveria.bypos.dialog.QueryPresellFlowDialog;
import com.calveria.bypos.dialog.QueryReturnBillDialog;
import com.calveria.bypos.dialog.SynDataDialog;
import com.calveria.bypos.dialog.VipDialog;
import com.calveria.bypos.dialog.Vip_Points_Exchange;
import com.calveria.bypos.dialog.Vip_setting;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.HangBill;
import com.calveria.bypos.entity.MallOrder;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.ui.BaseFragment;
import com.calveria.bypos.ui.ICallback;
import com.calveria.bypos.ui.PosEnum;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SettingUI;
import com.calveria.bypos.ui.UpdatePwdUI;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.SynDataEnum;

import java.util.ArrayList;

/**
 * 侧滑菜单：当天收款，以及各查询、会员、挂单、设置等入口
 */
public class MenuFgt extends BaseFragment implements OnClickListener {

	/**
	 * This field is set when the view is created and refreshed by updateTodayCash, so that method
	 * must not run before onCreateView.
	 */
	TextView todayCashTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fgt_menu, container, false);
		todayCashTv = (TextView) findViewById(R.id.today_cash_tv);
		// Each id in this array routes to its matching case in onClick. A button left out of the
		// array gets no listener and does nothing.
		int[] ids = {R.id.vip_btn, R.id.vip_setting_btn, R.id.points_exchange_btn, R.id.hang_bill_btn,
				R.id.load_bill_btn, R.id.reject_btn, R.id.flow_btn, R.id.online_flow_btn, R.id.return_bill_btn,
				R.id.cashier_btn, R.id.stock_btn, R.id.presell_btn, R.id.mall_order_btn, R.id.syn_btn,
				R.id.setting_btn, R.id.update_pwd_btn, R.id.cash_box_btn};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// This runs once per view creation, so the figure stays as built until something calls
		// updateTodayCash again.
		updateTodayCash();
		return view;
	}

	public MainWorkFgt getMainFragment() {
		// Casts the host to PosWorkUI; any other host activity makes the cast throw
		// ClassCastException.
		return ((PosWorkUI) getActivity()).mainWorkFgt;
	}

	/** 当天收款：收款加退款（退款为负） **/
	public void updateTodayCash() {
		PaymentDB paymentDB = new PaymentDB(getActivity());
		double total = paymentDB.totalToday(1) + paymentDB.totalToday(2);
		// Rounds to cents by scaling: 123.456 becomes 12345.6, rounds to 12346, then divides back
		// to 123.46. The double prints as is, so 120 shows as 120.0 and 12.5 shows as 12.5.
		todayCashTv.setText("今日收款：" + Math.round(total * 100) / 100.0);
	}

	/** 没有权限时提示，有权限返回true **/
	private boolean checkRole(CashierRoleEnum role) {
		if (CashierCheckUtils.hasCashierRole(role)) {
			return true;
		}
		// The toast names the role by its enum constant, so cashiers see the constant names as
		// they are written.
		showToastMsg("您没有" + role.name() + "权限");
		return false;
	}

	@Override
	public void onClick(View v) {
		// These are final because the anonymous listeners below capture them and run after this
		// method returns.
		final Context ctx = getActivity();
		final MainWorkFgt main = getMainFragment();
		((PosWorkUI) getActivity()).toggle();
		// The menu is toggled before the switch, so the toggle happens even when a role check or
		// an empty bill then refuses the action.
		switch (v.getId()) {
		case R.id.vip_btn:
			if (checkRole(CashierRoleEnum.会员登记)) {
				// the dialog hands each looked-up member to its listener; managing members needs nothing back
				new VipDialog(ctx, new IDialogListener() {
					@Override
					public void onSelect(Context context, IDialogEvent event, Object... params) {
					}
				}).show();
			}
			break;
		case R.id.vip_setting_btn:
			new Vip_setting(ctx, new IDialogListener() {
				@Override
				public void onSelect(Context context, IDialogEvent event, Object... params) {
					// Only SURE is acted on, and params[0] must then be a MemberInfo or the cast
					// throws.
					if (event == IDialogEvent.SURE) {
						main.updateMemberInfo((MemberInfo) params[0]);
					}
				}
			}).show();
			break;
		case R.id.points_exchange_btn:
			// No listener is passed, so nothing from the exchange dialog reaches this fragment.
			new Vip_Points_Exchange(ctx, null).show();
			break;
		case R.id.hang_bill_btn:
			// Parking a bill needs at least one line in the current order.
			if (main.billOrders.size() == 0) {
				showToastMsg("当前没有商品，不能挂单");
			} else {
				main.saveHandBill();
			}
			break;
		case R.id.load_bill_btn:
			new HangBillDialog(ctx, new IDialogListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSelect(Context context, IDialogEvent event, Object... params) {
					if (event == IDialogEvent.SURE) {
						// params[0] must be the parked HangBill and params[1] its lines. The list
						// cast is unchecked, which the annotation above silences.
						main.loadHangBill((HangBill) params[0], (ArrayList<BillOrder>) params[1]);
					}
				}
			}).show();
			break;
		case R.id.reject_btn:
			if (checkRole(CashierRoleEnum.商品退货)) {
				// The state changes before the total is recalculated, so the total is computed
				// under REJECT.
				main.updatePosState(PosEnum.REJECT);
				main.calcuateTotal();
			}
			break;
		case R.id.flow_btn:
			if (checkRole(CashierRoleEnum.交易查询)) {
				new QueryFlowDialog(ctx, null).show();
			}
			break;
		case R.id.online_flow_btn:
			// This shares the 交易查询 role with the local flow query above.
			if (checkRole(CashierRoleEnum.交易查询)) {
				new QueryOnlineFlowDialog(ctx).show();
			}
			break;
		case R.id.return_bill_btn:
			if (checkRole(CashierRoleEnum.按单退货)) {
				new QueryReturnBillDialog(ctx).show();
			}
			break;
		case R.id.cashier_btn:
			new QueryCashierDialog(ctx, null).show();
			break;
		case R.id.stock_btn:
			if (checkRole(CashierRoleEnum.库存查询)) {
				new QueryGoodsStockDialog(ctx, null).show();
			}
			break;
		case R.id.presell_btn:
			// 预售流水按营业员查询，未选营业员时不能打开
			if (main.currentEmployee == null) {
				showToastMsg("请选择营业员！");
			} else {
				new QueryPresellFlowDialog(ctx, main.currentEmployee).show();
			}
			break;
		case R.id.mall_order_btn:
			new MallOrderDialog(ctx, new IDialogListener() {
				@Override
				public void onSelect(Context context, IDialogEvent event, Object... params) {
					if (event == IDialogEvent.SURE) {
						// Reaches the printer through the context handed to onSelect, not through
						// the captured ctx.
						PrintDev.getInstance(context).printMallOrder((MallOrder) params[0]);
					}
				}
			}).show();
			break;
		case R.id.syn_btn:
			new SynDataDialog(ctx, new ICallback() {
				@Override
				public void onCallback(Object... args) {
					// Once the sync finishes, everything on the main fragment is reloaded. onEnd
					// and onProcess change nothing.
					main.reloadAllData();
				}

				@Override
				public void onEnd(Object... args) {
				}

				@Override
				public void onProcess(SynDataEnum dataType, Object... args) {
				}
			}).show();
			break;
		case R.id.setting_btn:
			if (checkRole(CashierRoleEnum.系统设置)) {
				startActivity(new Intent(ctx, SettingUI.class));
			}
			break;
		case R.id.update_pwd_btn:
			startActivity(new Intent(ctx, UpdatePwdUI.class));
			break;
		case R.id.cash_box_btn:
			if (checkRole(CashierRoleEnum.开钱箱)) {
				PrintDev.getInstance(ctx).openKickOutCashDrawer();
			}
			break;
		}
	}
}
