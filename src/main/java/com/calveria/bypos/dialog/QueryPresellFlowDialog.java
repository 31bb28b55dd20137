/*
 * Shows a dialog that lists presell bills for the current employee within a start and end time. A
 * second list shows the goods of the selected bill, and a button deletes that bill. onCreate binds
 * the views, then initEvent sets the default range to today from 00:00 to 23:59 and creates both
 * adapters and the local detail store. Only after that does queryData load bills, because its
 * callback needs the adapter. Both adapters read the outer fields beanList and presellDetailList
 * on each call, so callbacks replace or clear those fields and then call notifyDataSetChanged.
 * Tapping a bill row marks it selected, stores it in currentPresellBean and fills the goods list
 * from the local store, falling back to a network query whose results are saved locally.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.db.PresellDetailDB;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.entity.PresellBean;
import com.calveria.bypos.entity.PresellDetailBean;
import com.calveria.bypos.net.requestNet.DeletePresellTask;
import com.calveria.bypos.net.requestNet.QueryPresellDetailTask;
import com.calveria.bypos.net.requestNet.QueryPresellTask;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看预售单据流水
 */

public class QueryPresellFlowDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Context kept for string lookups, the time popups and the local detail store.
     */
    private final Context mContext;
    /**
     * Only its code is used here, as the employee filter for the bill query.
     */
    private final Employee currentEmployee;

    private TextView starttime_tv;
    private TextView endtime_tv;
    private Button query_btn;
    private Button delete_btn;
    private ListView presellorderbill_listview;
    private ListView presellordergoods_listview;
    private MyAdapter adapter;
    /**
     * Start and end of the query range as "yyyy-MM-dd HH:mm" text, read back from the two text
     * views before each query.
     */
    private String endTimeStr;
    private String startTimeStr;
    /**
     * Bills shown in the upper list; each query replaces the whole list, and a deleted bill is
     * removed from it in place.
     */
    private List<PresellBean> beanList = new ArrayList<>();
    /**
     * The bill whose row was last tapped; it is null until a tap and after each query, and the
     * delete button checks for that.
     */
    private PresellBean currentPresellBean;
    /**
     * Created in initEvent, so it exists before any row can be tapped.
     */
    private PresellDetailDB db;
    /**
     * Goods of the selected bill; the cache lookup and the network task reassign this field rather
     * than refilling it, which works because MyDetailAdapter reads the field on each call.
     */
    private ArrayList<PresellDetailBean> presellDetailList = new ArrayList<>();
    private MyDetailAdapter detailAdapter;

    public QueryPresellFlowDialog(Context context, Employee currentEmployee) {
        super(context);
        this.mContext = context;
        this.currentEmployee = currentEmployee;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_presell_flow);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView must run first, since initEvent attaches listeners to the views it finds;
        // queryData runs last because its callback notifies the adapter created in initEvent.
        initView();

        initEvent();
        queryData();

    }

    private void initView() {
        starttime_tv = (TextView) findViewById(R.id.starttime_tv);
        endtime_tv = (TextView) findViewById(R.id.endtime_tv);
        query_btn = (Button) findViewById(R.id.query_btn);
        delete_btn = (Button) findViewById(R.id.delete_btn);
        presellorderbill_listview = (ListView) findViewById(R.id.presellorderbill_listview);
        presellordergoods_listview = (ListView) findViewById(R.id.presellordergoods_listview);
    }

    private void initEvent() {
        starttime_tv.setOnClickListener(this);
        endtime_tv.setOnClickListener(this);
        query_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        // The default range covers the whole current day: the date from the pattern plus " 00:00"
        // as start and " 23:59" as end, so minutes are the finest step.
        endTimeStr = DateUtils.getTimeStamp("yyyy-MM-dd") + " 23:59";
        startTimeStr = DateUtils.getTimeStamp("yyyy-MM-dd") + " 00:00";
        starttime_tv.setText(startTimeStr);
        endtime_tv.setText(endTimeStr);

        adapter = new MyAdapter();
        presellorderbill_listview.setAdapter(adapter);

        detailAdapter = new MyDetailAdapter();
        presellordergoods_listview.setAdapter(detailAdapter);
        db = new PresellDetailDB(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                if (currentPresellBean != null) {
                    // The numeric id is turned into text for the delete request.
                    deleteData(currentPresellBean.getId() + "");
                } else {
                    showCustomToast(mContext.getString(R.string.please_choice_presllbean));
                }
                break;
            case R.id.starttime_tv:
                new GetStartTimePopupWindow(mContext, starttime_tv, starttime_tv, 1);
                // The popup writes the picked time into the text view after this click returns, so
                // the query button reads both text views again.
                startTimeStr = starttime_tv.getText().toString();
                break;
            case R.id.endtime_tv:
                new GetStartTimePopupWindow(mContext, endtime_tv, endtime_tv, 2);
                // Same read-back as for the start time; the query button reads both views again
                // anyway.
                endTimeStr = endtime_tv.getText().toString();
                break;
            case R.id.query_btn:
                startTimeStr = starttime_tv.getText().toString();
                endTimeStr = endtime_tv.getText().toString();
                queryData();
                break;
        }
    }


    private void deleteData(String id) {
        DeletePresellTask task = new DeletePresellTask(id, new MyAsyncTask.OverOperateInter() {
            @Override
            public void onPreExecute() {

            }

            // On success the selected bill leaves the list and the goods list empties, so both
            // lists redraw without a new query.
            @Override
            public void onPostExecute(Object... objects) {
                showCustomToast("删除成功！");
                beanList.remove(currentPresellBean);
                presellDetailList.clear();
                adapter.notifyDataSetChanged();
                detailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorStr) {
                showCustomToast(errorStr);


            }

        });
        task.execute();
    }

    private void queryData() {
        // The employee code is sent as text together with the current range.
        QueryPresellTask task = new QueryPresellTask(startTimeStr, endTimeStr, "" + currentEmployee.getCode(), new MyAsyncTask.OverOperateInter() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object... objects) {
                // The whole list is replaced by the task's result. A previously selected bean is
                // not carried over, so the delete button asks for a new choice.
                beanList = (List<PresellBean>) objects[0];
                currentPresellBean = null;
                for (PresellBean bean : beanList) {
                    Log.i("data", bean.toString());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorStr) {
                showCustomToast(errorStr);
            }
        });
        task.execute();
    }


    class MyDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list so the ListView shows nothing instead of failing.
            return presellDetailList != null ? presellDetailList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; rows are bound from the list directly in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; its holder is kept
                // as the tag so later reuse skips the findViewById lookups.
                convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PresellDetailBean bean = presellDetailList.get(position);
            holder.item1Tv.setText(bean.getGoodsname());
            // Quantity and total go through the same number formatting as the bill totals.
            holder.item2Tv.setText(MathUtils.getFormat(bean.getCount()));
            holder.item3Tv.setText(MathUtils.getFormat(bean.getTotal()));
            return convertView;
        }

          class ViewHolder {
              TextView item1Tv;
              TextView item2Tv;
              TextView item3Tv;
              TextView item4Tv;

              ViewHolder(View convertView) {
                item1Tv = (TextView) convertView.findViewById(R.id.item1_tv);
                item2Tv = (TextView) convertView.findViewById(R.id.item2_tv);
                item3Tv = (TextView) convertView.findViewById(R.id.item3_tv);
                // The third column is set visible here so it shows whatever the shared row
                // layout's default is.
                item3Tv.setVisibility(View.VISIBLE);
                item4Tv = (TextView) convertView.findViewById(R.id.item4_tv);
            }
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanList != null ? beanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PresellBean bean = beanList.get(position);

            // Columns are the note, the total and the formatted creation time.
            holder.item1Tv.setText(bean.getNote());
            holder.item2Tv.setText(MathUtils.getFormat(bean.getTotal()));
            holder.item3Tv.setText(DateUtils.formatTime(bean.getCreatetime()));
            // Both branches set a background because a recycled row keeps the colour of whichever
            // bill it showed before.
            if (bean.isSelect()) {
                ViewUtils.setBackgroundResource(holder.rowPanel, R.color.menu_add);
            } else {
                ViewUtils.setBackgroundResource(holder.rowPanel, R.color.white);
            }

            // A fresh listener is attached on each bind so a recycled row acts on the bill it now
            // shows, not the earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This loop variable shadows the row's bean; after the loop, the row's bean
                    // captured as final above is the one marked and stored.
                    for (PresellBean bean : beanList) {
                        bean.setSelect(false);
                    }
                    bean.setSelect(true);
                    currentPresellBean = bean;
                    // Redraws the bill list so only the tapped row keeps the highlight.
                    adapter.notifyDataSetChanged();
                    // The local store is tried first; an empty result, such as for a bill never
                    // opened before, triggers the network query below.
                    presellDetailList = db.getPresellDetailFromMasterID(bean.getId() + "");
                    if (presellDetailList.size() == 0) {
                        QueryPresellDetailTask task = new QueryPresellDetailTask(bean.getId() + "", new MyAsyncTask.OverOperateInter() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onPostExecute(Object... objects) {
                                // The fetched goods replace the list and each item is saved
                                // locally, so a later tap on this bill is served from the store.
                                presellDetailList = (ArrayList<PresellDetailBean>) objects[0];
                                for (PresellDetailBean bean : presellDetailList) {

                                    db.savePresellBean(bean);
                                }
                                detailAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String errorStr) {

                            }
                        });
                        task.execute();
                    }
                    // Runs right after the lookup, so on a store hit the goods show at once; on a
                    // miss the list shows empty until the task's callback refreshes it.
                    detailAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView item1Tv;
            TextView item2Tv;
            TextView item3Tv;
            TextView item4Tv;
            /**
             * Row root whose background marks the selected bill.
             */
            View rowPanel;

            ViewHolder(View convertView) {
                rowPanel = convertView.findViewById(R.id.row_panel);
                item1Tv = (TextView) convertView.findViewById(R.id.item1_tv);
                item2Tv = (TextView) convertView.findViewById(R.id.item2_tv);
                item3Tv = (TextView) convertView.findViewById(R.id.item3_tv);
                item3Tv.setVisibility(View.VISIBLE);
                item4Tv = (TextView) convertView.findViewById(R.id.item4_tv);
            }
        }
    }

}
