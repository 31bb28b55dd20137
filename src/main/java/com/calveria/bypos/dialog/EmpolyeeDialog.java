/*
 * Employee picker dialog. On creation it sets up a list and starts QueryTask, which asks the
 * server for the employees of the current store and, for a reply of type "1", turns the data array
 * into Employee objects. When the task finishes, the list is handed to MyAdapter. Tapping a row
 * closes the dialog and passes the chosen Employee to the listener with the CHOOSE event. The
 * isDismiss flag, set by the dismiss listener, keeps a late reply from filling a dialog that is
 * already closed.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.CollectionUtils;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.ArrayList;

/**
 * 营业员选择对话框
 */
public class EmpolyeeDialog extends BaseDialog{

	String value;
	String hint;
	IDialogListener listener;
	
	ListView employeeListView;
	MyAdapter adapter;
	

	public EmpolyeeDialog(Context context, IDialogListener listener){
		super(context);
		// Cancelable, so the back key can close it, and any dismissal sets isDismiss.
		this.setCancelable(true);
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.dialog_employee_flow);
		
		this.initViews();
		this.initEvents();
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isDismiss = true;
			}
		});
		
		new QueryTask().execute();
	}
	
	public void initViews(){
		employeeListView = (ListView)this.findViewById(R.id.employee_listview);
		adapter = new MyAdapter();
		employeeListView.setAdapter(adapter);
	}
	
	public void initEvents(){
	}
	
	class QueryTask extends MyAsyncTask<Void, Void, Void> {
		/**
		 * Stays null unless the reply type is "1".
		 */
		ArrayList<Employee> employeeList = null;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Only a successful reply on a still-open dialog reaches the list; an empty result
			// still replaces the adapter's list and shows a toast saying there is no employee
			// information.
			if (this.isOk() && !isDismiss) {
				if (CollectionUtils.isEmpty(employeeList)) {
					showCustomToast("无营业员信息!");
				}
				adapter.employeeList = employeeList;
				adapter.notifyDataSetChanged();
			} else{
				showCustomToast(this.getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/employee/query.do";
			// Sends the store id under the parameter name storeid.
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "storeid" },
					LakalaApplication.getStoreId());
			if (obj != null) {
				this.type = obj.getString("type");
				this.msg = obj.getString("msg");
				if ("1".equals(type)) {
					employeeList = new ArrayList<Employee>();
					JSONArray data = obj.getJSONArray("data");
					for(int i = 0;i < data.size();i++){
						Employee employee = JSON.toJavaObject(data.getJSONObject(i), Employee.class);
						employeeList.add(employee);
					}
				}
			}
			return null;
		}
		
	}
	
	class MyAdapter extends BaseAdapter {
		ArrayList<Employee> employeeList = null;
		
		@Override
		public int getCount() {
			return employeeList != null ? employeeList.size() : 0 ;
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
			ViewHolder holder;
			if(convertView == null){
				// Rows reuse convertView and the ViewHolder kept in its tag; only the code and
				// name columns are filled.
				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			final Employee employee = employeeList.get(position);
			holder.item1Tv.setText(employee.getCode());
			holder.item2Tv.setText(employee.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is dismissed first; with a null listener, a tap just closes it.
					dismiss();
					if (listener != null)
						listener.onSelect(getContext(), IDialogEvent.CHOOSE, employee);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView item1Tv;
			TextView item2Tv;
			
			ViewHolder(View view) {
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
			}
		}
	}
}
