/*
 * Looks up a member by the code typed in, shows the member's details with the gifts their points
 * can buy, and exchanges points for one chosen gift. The query button starts Gift_Asynctask, which
 * fetches the member and gift list from the server and fills memberInfo and gift_info.
 * Exchange_Adapter draws gift_info, and a tap there leaves only the tapped gift marked. The
 * exchange button takes the marked gift, asks for confirmation, and runs Points_Exchange_Asynctask
 * with that gift and memberInfo. On success it reruns the query, so the points and gifts are
 * reloaded.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.GiftInfo;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Vip_Points_Exchange extends BaseDialog implements IUi {

    EditText et_points_exchange;
    Button btn_points_exchange_query, btn_points_exchange;
    TextView tv_name_info, tv_number_info, tv_phone_info, tv_balance_info, tv_point_info;
    ListView lv_points_exchange;
    Exchange_Adapter exchange_Adapter;
    /**
     * Member from the last successful query. The exchange reads its id, userid, code and
     * useablepoint from here, and a failed query leaves it as it was.
     */
    MemberInfo memberInfo;
    GiftInfo giftInfo;
    /**
     * Gifts shown by the list. Each new Gift_Asynctask empties it when constructed, and refills it
     * only in the same step that sets memberInfo to a non-null member.
     */
    ArrayList<GiftInfo> gift_info = new ArrayList<>();
    private Context mContext;
    IDialogListener listener;

    public Vip_Points_Exchange(Context context, IDialogListener listener) {
        super(context);
        this.setCancelable(true);
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_STATE_UNCHANGED leaves the keyboard as it was when the dialog opens, rather
        // than forcing it shown or hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setContentView(R.layout.vip_points_exchange);
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        et_points_exchange = (EditText) findViewById(R.id.et_points_exchange);
        btn_points_exchange_query = (Button) findViewById(R.id.btn_points_exchange_query);
        btn_points_exchange = (Button) findViewById(R.id.btn_points_exchange);
        tv_name_info = (TextView) findViewById(R.id.tv_name_info);
        tv_number_info = (TextView) findViewById(R.id.tv_number_info);
        tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
        tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);
        tv_point_info = (TextView) findViewById(R.id.tv_point_info);
        lv_points_exchange = (ListView) findViewById(R.id.lv_points_exchange);
        // The adapter reads gift_info directly, so changes to that list appear once
        // notifyDataSetChanged is called.
        exchange_Adapter = new Exchange_Adapter();
        lv_points_exchange.setAdapter(exchange_Adapter);
    }

    @Override
    public void initEvents() {
        btn_points_exchange_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as blank and shows the prompt
                // instead of querying.
                String et_text = et_points_exchange.getText().toString().trim();
                if (StringUtils.isNotBlank(et_text)) {
                    new Gift_Asynctask(et_text).execute();
                } else {
                    showCustomToast("请先输入会员的相关信息");
                }
            }
        });
        btn_points_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first gift marked isSelect. The adapter's tap handler leaves only the
                // tapped gift marked, so this is the row last tapped.
                GiftInfo selected = null;
                if (gift_info!=null){
                    for (GiftInfo gift:gift_info){
                        if (gift.isSelect) {
                            selected = gift;
                            break;
                        }
                    }
                }
                // Copied to an effectively final local so the anonymous confirmation listener
                // below can capture it.
                final GiftInfo selectedGift = selected;
                if (selectedGift!=null) {
                    new ConfirmDialog(getContext(), "提示", "确认用积分兑换当前商品？", new IDialogListener() {
                        @Override
                        public void onSelect(Context context, IDialogEvent which, Object... addObjs) {
                            // Only a SURE answer starts the exchange. The gift supplies needcount,
                            // count and productid, and the member supplies useablepoint, id,
                            // userid and code, in the order the task's constructor takes them.
                            if (IDialogEvent.SURE == which) {
                                new Points_Exchange_Asynctask(selectedGift.needcount, memberInfo.useablepoint,
                                        memberInfo.id, memberInfo.userid, selectedGift.count, memberInfo.code, selectedGift.productid).execute();
                            }
                        }
                    }).show();
                }else {
                    showCustomToast("请选择礼品");
                }
            }
        });
    }

    /**
     * Fetches the member and their exchangeable gifts for one member code. Results are gathered in
     * member and gifts while the request runs, and are copied into the dialog's fields only in
     * onPostExecute, which also updates the views.
     */
    class Gift_Asynctask extends MyAsyncTask<Void, Void, Void> {
        String code;
        MemberInfo member;
        ArrayList<GiftInfo> gifts = new ArrayList<>();

        /**
         * Clearing here, before execute, empties the list at once, so stale gifts and a stale
         * selection cannot be exchanged while the new query runs.
         */
        public Gift_Asynctask(String code) {
            this.code = code;
            gift_info.clear();
            exchange_Adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // These are the store ids saved under these keys; when none is saved, an empty string
            // is sent.
            String parent_storeid = SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", "");
            String storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
            String url = Net.URL + "/giftchange/query.do";
            // Posts the three values under the matching parameter names, in order. When this
            // returns null, type and msg keep their earlier values.
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"parentstoreid", "storeid", "membercode"},
                     parent_storeid, storeid, code);
            JSONObject member_data;
            JSONArray gift_data;
            GiftInfo gift;
            if (obj != null) {
                type = obj.getString("type");
                msg = obj.getString("msg");
                JSONObject data = obj.getJSONObject("data");
                // Member and gifts are read only when type is "1". Otherwise member stays null and
                // gifts stays empty.
                if ("1".equals(type)) {
                    member_data = data.getJSONObject("memberinfo");
                    if (member_data != null) {
                        // memberInfo takes this member in onPostExecute, or none when the response
                        // holds no member.
                        member = JSON.toJavaObject(member_data, MemberInfo.class);
                    }
                    gift_data = data.getJSONArray("giftinfo");
                    if (gift_data != null) {
                        // Each array element becomes one GiftInfo in response order, which is also
                        // the row order shown.
                        for (int i=0;i<gift_data.size();i++){
                            JSONObject item = gift_data.getJSONObject(i);
                            gift = JSON.toJavaObject(item, GiftInfo.class);
                            gifts.add(gift);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialog();
            if (isOk()) {
                // The gifts are listed only when a member is present, as an exchange needs one.
                memberInfo = member;
                if (memberInfo != null) {
                    gift_info.addAll(gifts);
                    tv_name_info.setText(memberInfo.getName());
                    tv_number_info.setText(memberInfo.getCode());
                    tv_phone_info.setText(memberInfo.getMobile());
                    // The points label shows totalpoint, while the exchange sends useablepoint, so
                    // the figure shown is not the one sent.
                    tv_point_info.setText("" + memberInfo.getTotalpoint());
                    tv_balance_info.setText("" + memberInfo.getNowmoney());
                    exchange_Adapter.notifyDataSetChanged();
                }
            } else {
                // After a failed query, memberInfo and the labels still show the previous member,
                // while the list stays empty from the constructor.
                showCustomToast(getMsg());
            }
        }
    }

    /**
     * Sends one exchange request for the selected gift on behalf of memberInfo, then reloads that
     * member on success.
     */
    class Points_Exchange_Asynctask extends MyAsyncTask<Void, Void, Void> {
        int needscore;
        int useablepoint;
        int memberid;
        int userid;
        int count;
        String membercode;
        String productid;

        /**
         * All values are taken when the confirmation is accepted. The request therefore carries
         * the points and gift data as loaded by the last query, not values fetched anew.
         */
        public Points_Exchange_Asynctask(int needscore, int useablepoint,
                                         int memberid, int userid, int count,
                                         String membercode, String productid) {
            this.needscore = needscore;
            this.useablepoint = useablepoint;
            this.memberid = memberid;
            this.userid = userid;
            this.count = count;
            this.membercode = membercode;
            this.productid = productid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String parent_storeid = SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", "");
            String storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
            String url = Net.URL + "/giftchange/changeGift.do";
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("needscore", needscore);
            // useablepoint is sent as remainscore unchanged; nothing here subtracts needscore from
            // it.
            map.put("remainscore", useablepoint);
            map.put("storeid", storeid);
            map.put("memberid", memberid);
            map.put("membercode", membercode);
            map.put("parentstoreid", parent_storeid);
            map.put("goodsnum", count);
            map.put("userid", userid);
            map.put("productid", productid);
            // The whole map goes as one JSON string in a single "json" parameter, unlike the
            // query, which posts separate fields.
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                type = obj.getString("type");
                msg = obj.getString("msg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialog();
            if (isOk()) {
                showCustomToast("积分兑换成功");
                // Rerunning the query with memberInfo.code clears the list and reloads this
                // member's points and gifts.
                new Gift_Asynctask(memberInfo.code).execute();
            } else {
                showCustomToast("积分兑换失败");
            }
        }
    }

    //礼品适配器
    class Exchange_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows gift_info, so a cleared list shows no rows after
            // notifyDataSetChanged.
            return gift_info != null ? gift_info.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return gift_info.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. The ViewHolder stored
                // as the view's tag spares reused rows the findViewById calls.
                convertView = layoutInflater.inflate(R.layout.vip_points_exchange_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GiftInfo go = gift_info.get(position);
            // Row numbers start at 1: position 0 shows "1" and position 4 shows "5".
            holder.tv_number.setText("" + (position + 1));
            holder.tv_gift_number.setText(go.getProductid());
            holder.tv_gift_name.setText(go.getProductname());
            holder.tv_exchange_number.setText("" + go.getCount());
            holder.tv_needpoints.setText("" + go.getNeedcount());
            holder.tv_starttime.setText(go.getStarttime());
            holder.tv_endtime.setText(go.getEndtime());
            // The background is set in both branches because a recycled row may still carry the
            // highlight of the gift it showed before.
            if (go.isSelect) {
                holder.ll_contains.setBackgroundResource(R.color.menu_add);
            } else {
                holder.ll_contains.setBackgroundResource(R.color.white);
            }
            // A new listener is set each time the row is bound, so a recycled view selects its
            // current gift and not the one it first showed. A tap clears isSelect on every gift,
            // marks this one and redraws; tapping row 3 after row 1 leaves only row 3 highlighted.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (GiftInfo gift:gift_info) {
                        gift.isSelect = false;
                    }
                    go.isSelect = true;
                    exchange_Adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views, looked up once per inflated row.
         */
        class ViewHolder {
            TextView tv_number, tv_gift_number, tv_gift_name,
                     tv_exchange_number, tv_needpoints, tv_starttime, tv_endtime;
            LinearLayout ll_contains;

            ViewHolder(View view) {
                tv_number = (TextView) view.findViewById(R.id.tv_number);
                tv_gift_number = (TextView) view.findViewById(R.id.tv_gift_number);
                tv_gift_name = (TextView) view.findViewById(R.id.tv_gift_name);
                tv_exchange_number = (TextView) view.findViewById(R.id.tv_exchange_number);
                tv_needpoints = (TextView) view.findViewById(R.id.tv_needpoints);
                tv_starttime = (TextView) view.findViewById(R.id.tv_starttime);
                tv_endtime = (TextView) view.findViewById(R.id.tv_endtime);
                ll_contains = (LinearLayout) view.findViewById(R.id.ll_contains);
            }
        }

    }
}
