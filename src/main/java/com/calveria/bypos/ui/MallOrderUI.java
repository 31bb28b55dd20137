/*
 * Shows one mall order passed in through the launching Intent, lists its goods, and lets the
 * operator move the order to its next status or reprint it. onCreate calls initParams, initViews,
 * initEvents and fillContent in that order. The "datatype" extra read in initParams decides both
 * the action button's label and the status that button sends. The action button starts an
 * UpdateStatusTask, which posts the order number and the new status to the server and closes the
 * screen on success. The goods list adapter reads the orderGoods field that initParams fills.
 */
package com.calveria.bypos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.MallOrder;
import com.calveria.bypos.entity.MallOrderGoods;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;
import java.util.List;

/**
 * 商城订单详情
 */
public class MallOrderUI extends BaseUI implements IUi {

    ListView listView;
    MyAdapter adapter;
    TextView nameTv, orderNoTv, orderStateTv, payMethodTv, amountTv, addressTv, numberTv, contactTv, remarkTv;
    String storeAccount, storeCode;        //机构信息
    Button sendGoodsBtn;
    /**
     * Goods of the order, copied from mallOrder in initParams; null when no order was passed,
     * which the adapter shows as an empty list.
     */
    List<MallOrderGoods> orderGoods;
    MallOrder mallOrder;
    String datatype; // 0 待发货，1 待退货，3 送货中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.ui_mall_order_detail);
        //初始化参数
        initParams();
        //初始化ui
        initViews();
        //绑定事件
        initEvents();
        //填充内容
        fillContent();
    }

    /**
     * 初始化参数
     */
    public void initParams() {
        Intent intent = getIntent();
        // Null when the extra is absent; initViews then hides the action button, as it does for
        // any value other than "0", "1" or "3".
        datatype = intent.getStringExtra("datatype");
        mallOrder = (MallOrder) intent.getSerializableExtra("mallorder");
        if (mallOrder != null) {
            // This list is kept so the adapter can index it directly in getCount and getView.
            orderGoods = mallOrder.getGoodsList();
        }
        storeAccount = LakalaApplication.getInstance().getStoreAccount();    //机构信息
        storeCode = LakalaApplication.getInstance().getStoreCode();
    }

    /**
     * 初始化ui
     */
    @Override
    public void initViews() {
        listView = findViewById(R.id.goods_listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        nameTv = findViewById(R.id.code_tv);
        contactTv = findViewById(R.id.contact_tv);
        numberTv = findViewById(R.id.number_tv);
        payMethodTv = findViewById(R.id.paymethod_tv);
        amountTv = findViewById(R.id.amount_tv);
        addressTv = findViewById(R.id.address_tv);
        remarkTv = findViewById(R.id.remark_tv);
        orderNoTv = findViewById(R.id.orderno_tv);
        orderStateTv = findViewById(R.id.orderstate_tv);
        sendGoodsBtn = findViewById(R.id.sendgoods_btn);
        // "0" keeps the layout's own label. "3" becomes the finish label and "1" the return label.
        // Any other value, including null, hides the button, so its click handler cannot run.
        if (!"0".equals(datatype)) {
            if ("3".equals(datatype)) {
                sendGoodsBtn.setText("确认完成");
            } else if ("1".equals(datatype)) {
                sendGoodsBtn.setText("确认退货");
            } else {
                sendGoodsBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充内容
     */
    public void fillContent() {
        if (mallOrder != null) {
            nameTv.setText(mallOrder.getUseraccount());
            orderNoTv.setText(mallOrder.getOrderno());
            // Maps the numeric posstatus to display text: 3 delivering, 1 done, -1 returned, 0
            // unhandled. Any other value leaves the layout's default text in place.
            if (mallOrder.getPosstatus() == 3) {
                orderStateTv.setText("送货中");
            } else if (mallOrder.getPosstatus() == 1) {
                orderStateTv.setText("已完成");
            } else if (mallOrder.getPosstatus() == -1) {
                orderStateTv.setText("已退货");
            } else if (mallOrder.getPosstatus() == 0) {
                orderStateTv.setText("未处理");
            }
            payMethodTv.setText(mallOrder.getPaytype());
            contactTv.setText(mallOrder.getContact());
            // Concatenating with "" turns the value into a String before setText; the same is done
            // for the amount and the row fields.
            numberTv.setText("" + mallOrder.getGoodsnum());
            amountTv.setText("" + mallOrder.getOrderamount());
            addressTv.setText(mallOrder.getAddress());
            remarkTv.setText(mallOrder.getRemark());
        }
    }

    /**
     * 绑定事件
     */
    @Override
    public void initEvents() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the status to send from datatype. For example, "1" sends "-1" (returned)
                // and "3" sends "1" (done). Otherwise, which in practice is "0" because the button
                // is hidden for other values, it sends "3" (delivering). These are the codes
                // fillContent turns into labels.
                if ("1".equals(datatype)) {
                    new UpdateStatusTask("-1").execute();
                } else if ("3".equals(datatype)) {
                    new UpdateStatusTask("1").execute();
                } else {
                    //修改订单状态为发货中
                    new UpdateStatusTask("3").execute();
                }
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新打印
                if (mallOrder != null) {
                    // Reprints the order on the device printer; it does nothing when no order was
                    // passed.
                    PrintDev.getInstance(MallOrderUI.this).printMallOrder(mallOrder);
                }
            }
        });
    }

    /**
     * 订单商品列表
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null goods list yields zero rows, so getView is never asked for a position.
            return orderGoods != null ? orderGoods.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the goods entry; getView reads orderGoods itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Inflates a row only when no recycled view is given, and caches its ViewHolder in
                // the view's tag so that recycled rows skip the findViewById lookups.
                convertView = layoutInflater.inflate(R.layout.dialog_mall_order_goods_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position is below getCount, so it is a valid index into orderGoods.
            final MallOrderGoods order = orderGoods.get(position);
            holder.numberTv.setText("" + order.getGoodsnum());
            holder.priceTv.setText("" + order.getPrice());
            holder.nameTv.setText(order.getGoodsname());
            holder.totalTv.setText("" + order.getTotalprice());
            return convertView;
        }

        /**
         * Holds the four text views of one goods row, found once per inflated row.
         */
        class ViewHolder {
            TextView numberTv, priceTv, totalTv, nameTv;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                numberTv = view.findViewById(R.id.number_tv);
                priceTv = view.findViewById(R.id.price_tv);
                totalTv = view.findViewById(R.id.total_tv);
            }
        }
    }

    /**
     * 修改订单状态
     */
    class UpdateStatusTask extends MyAsyncTask<Void, Void, Void> {

        /**
         * Status code sent to the server as given, for example "-1", "1" or "3".
         */
        String posstatus;

        UpdateStatusTask(String posstatus) {
            this.posstatus = posstatus;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the wait dialog, which onPostExecute dismisses on both success and failure.
            showCustomDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialog();
            // isOk and getMsg come from MyAsyncTask; doInBackground sets its type and msg fields
            // from the server reply. On success the screen closes, and on failure the server
            // message is shown.
            if (isOk()) {
                showToastMsg("已修改发货状态!");
                finish();
            } else {
                showToastMsg(getMsg());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Net.URL + "/mallorder/updPosstatus.do";
            HashMap<String, String> map = new HashMap<>();
            // Requires mallOrder to be set, since its order number identifies the order to update.
            map.put("orderno", mallOrder.getOrderno());
            map.put("posstatus", posstatus);
            JSONObject object = HttpPostClient.sendReqJson(url, map);
            // When no JSON reply comes back, type and msg are left unchanged.
            if (object != null) {
                type = object.getString("type");
                msg = object.getString("msg");
                if ("1".equals(type)) {
                }
            }
            return null;
        }
    }
}
