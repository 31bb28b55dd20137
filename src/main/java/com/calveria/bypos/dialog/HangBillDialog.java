/*
 * Shows the store's held bills in one list and the goods of the selected bill in a second list.
 * The user can delete a held bill or take one back out, and the outcome goes to an
 * IDialogListener. onCreate loads the bills for the current store id, builds both adapters, wires
 * the buttons and then selects the first bill. The selected bill lives in currentHangBill and in
 * the isSelect flag of its HangBill, and hangbillGoods holds the goods fetched for it. Both
 * adapters read these fields directly, so every change is followed by notifyDataSetChanged, and
 * taking a bill out deletes it and its goods from both tables before the listener receives them.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.HangbillDb;
import com.calveria.bypos.db.HangbillGoodsDB;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.HangBill;
import com.calveria.bypos.ui.IUi;

import java.util.ArrayList;

public class HangBillDialog extends BaseDialog implements IUi {

    /**
     * Held bills of the current store, read once in initParams. It stays null until then, which is
     * why HandBillAdapter.getCount checks for null.
     */
    ArrayList<HangBill> handbills = null;
    /**
     * Goods of the selected bill. The field is replaced by a fresh query on each selection and
     * cleared in place after a delete, and the goods adapter reads whatever list it currently
     * points to.
     */
    ArrayList<BillOrder> hangbillGoods = new ArrayList<>();
    String storeid = ""; // 门店ID；
    HandBillAdapter billAdapter;
    HandBillGoodsAdapter billGoodsAdapter;
    ListView handbillListView;
    ListView goodsListView;
    HangbillDb hangbillDb;
    HangbillGoodsDB hangbillGoodsDb;
    /**
     * The bill that fillContent or a row click last selected. It is null before any selection and
     * after a delete, in which case the sure button only closes the dialog.
     */
    HangBill currentHangBill = null;
    IDialogListener listener;

    public HangBillDialog(Context context, IDialogListener listener) {
        super(context);
        this.setCancelable(true);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_hand_bill);
        // initParams must run before fillContent because it loads handbills. initViews must also
        // run before fillContent because fillContent notifies both of the adapters it creates.
        this.initParams();
        this.initViews();
        this.initEvents();
        this.fillContent();

        // Any close, whether by the sure button or by cancelling, sends DISMISS, so a listener
        // that received SURE also receives DISMISS.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onSelect(getContext(), IDialogEvent.DISMISS);
                }
            }
        });
    }

    public void initParams() {
        storeid = LakalaApplication.getInstance().getStoreId();

        this.hangbillDb = new HangbillDb(this.getContext());
        this.hangbillGoodsDb = new HangbillGoodsDB(this.getContext());

        // storeid scopes both this list and every goods lookup below.
        this.handbills = this.hangbillDb.getHangBill(this.storeid);
    }

    public void fillContent() {
        // With no held bills nothing is selected and the goods list stays empty. The bill adapter
        // is still notified so the empty list is drawn.
        if (this.handbills != null && !this.handbills.isEmpty()) {
            HangBill hb = this.handbills.get(0);
            this.currentHangBill = hb;
            this.currentHangBill.isSelect = true;

            // The first bill is preselected and its goods are loaded by store id and bill number,
            // so the dialog opens showing a bill's contents.
            this.hangbillGoods = this.hangbillGoodsDb.getBillOrder(this.storeid, hb.billno);
            this.billGoodsAdapter.notifyDataSetChanged();
        }
        this.billAdapter.notifyDataSetChanged();

    }

    @Override
    public void initViews() {
        handbillListView = (ListView) findViewById(R.id.handbill_listview);
        billAdapter = new HandBillAdapter();
        handbillListView.setAdapter(billAdapter);

        goodsListView = (ListView) findViewById(R.id.billgoods_listview);
        billGoodsAdapter = new HandBillGoodsAdapter();
        goodsListView.setAdapter(billGoodsAdapter);
    }

    @Override
    public void initEvents() {
        this.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes first. With no selected bill or no listener, the click only closes
                // the dialog and nothing is deleted.
                HangBillDialog.this.dismiss();
                if (listener != null && HangBillDialog.this.currentHangBill != null) {
                    // 取出挂单后从数据库中删除
                    hangbillDb.delete("" + currentHangBill.id);
                    hangbillGoodsDb.deleteByBillno(currentHangBill.billno);
                    // hangbillGoods was loaded before the rows were deleted, so the listener still
                    // gets the bill and its goods from memory.
                    listener.onSelect(getContext(), IDialogEvent.SURE, HangBillDialog.this.currentHangBill, hangbillGoods);
                }
            }
        });

        this.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection, a toast asks the user to pick a bill instead of opening the
                // confirmation.
                if (HangBillDialog.this.currentHangBill != null) {
                    new ConfirmDialog(getContext(), "提示", "确定删除当前挂单?", new IDialogListener() {
                        @Override
                        public void onSelect(Context context, IDialogEvent event, Object... objs) {
                            if (IDialogEvent.SURE == event) {
                                // currentHangBill is read when the user confirms, not when the
                                // delete button was tapped. It is cleared after removal, so a
                                // second delete or a confirm finds no bill selected.
                                hangbillDb.delete("" + currentHangBill.id);
                                hangbillGoodsDb.deleteByBillno(currentHangBill.billno);
                                // Removing the bill from the in-memory list keeps the bill list in
                                // step with the tables without a reload.
                                HangBillDialog.this.handbills.remove(currentHangBill);
                                currentHangBill = null;
                                billAdapter.notifyDataSetChanged();
                                hangbillGoods.clear();
                                billGoodsAdapter.notifyDataSetChanged();
                            }
                        }
                    }).show();
                } else {
                    HangBillDialog.this.showCustomToast("请选择订单!");
                }
            }
        });
    }

    /**
     * 挂单列表
     */
    class HandBillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null handbills shows as an empty list instead of failing.
            return HangBillDialog.this.handbills == null ? 0 : HangBillDialog.this.handbills.size();
        }

        @Override
        public Object getItem(int position) {
            return HangBillDialog.this.handbills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = HangBillDialog.this.layoutInflater.inflate(R.layout.dialog_hand_bill_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HangBill hbBill = HangBillDialog.this.handbills.get(position);

            // Row numbers are 1-based positions, not bill ids: the first row shows 1.
            holder.indexNoTv.setText("" + (position + 1));
            holder.orderNoTv.setText(hbBill.billno);


            // Rows are recycled, so both branches are needed to reset a reused row's background.
            if (hbBill.isSelect){
                holder.dataPanel.setBackgroundResource(R.color.menu_add);
            } else {
                holder.dataPanel.setBackgroundResource(R.color.white);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the previous bill's flag before setting the new one leaves a single
                    // highlighted row.
                    if (HangBillDialog.this.currentHangBill != null){
                        HangBillDialog.this.currentHangBill.isSelect = false;
                    }
                    HangBillDialog.this.currentHangBill = hbBill;
                    hbBill.isSelect = true;

                    // Goods are fetched from the table on every click, even when the same row is
                    // tapped again.
                    hangbillGoods = hangbillGoodsDb.getBillOrder(storeid, hbBill.billno);
                    billAdapter.notifyDataSetChanged();
                    billGoodsAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            View dataPanel;
            TextView indexNoTv;
            TextView orderNoTv;

            ViewHolder(View view) {
                dataPanel = view.findViewById(R.id.data_panel);
                indexNoTv = (TextView) view.findViewById(R.id.indexno_tv);
                orderNoTv = (TextView) view.findViewById(R.id.orderno_tv);
            }
        }
    }

    /**
     * 挂单商品
     */
    class HandBillGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return HangBillDialog.this.hangbillGoods != null ? HangBillDialog.this.hangbillGoods.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return HangBillDialog.this.hangbillGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = HangBillDialog.this.layoutInflater.inflate(R.layout.dialog_hand_billgoods_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BillOrder bOrder = HangBillDialog.this.hangbillGoods.get(position);
            // reCalcuate runs on each bind, before totalprice is read for display.
            bOrder.reCalcuate();

            // Row numbers are 1-based positions within the selected bill's goods.
            holder.indexNoTv.setText("" + (position + 1));
            holder.nameTv.setText("" + bOrder.goods.name);
            holder.codeTv.setText("" + bOrder.goods.code);
            holder.numberTv.setText("" + bOrder.num);
            holder.sellPriceTv.setText("" + bOrder.goods.sellprice);
            holder.totalPriceTv.setText("￥" + bOrder.totalprice);

            return convertView;
        }

        class ViewHolder {
            TextView indexNoTv;
            TextView nameTv;
            TextView codeTv;
            TextView numberTv;
            TextView sellPriceTv;
            TextView totalPriceTv;

            ViewHolder(View view) {
                totalPriceTv = (TextView) view.findViewById(R.id.totalprice_tv);
                sellPriceTv = (TextView) view.findViewById(R.id.sellprice_tv);
                numberTv = (TextView) view.findViewById(R.id.number_tv);
                codeTv = (TextView) view.findViewById(R.id.code_tv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                indexNoTv = (TextView) view.findViewById(R.id.indexno_tv);
            }
        }
    }
}
