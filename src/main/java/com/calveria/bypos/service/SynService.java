/*
 * Synchronizes store data between the terminal and the server through run. The flag bits choose
 * the work: DOWN pulls categories page by page, user info, scale settings, promotion plans and
 * goods page by page into local databases and preferences, reporting each stage to the ICallback.
 * UPLOAD posts stored sales from PaymentDB in batches of 20. Every request overwrites the shared
 * type field that isOk reads, so each check must follow its own request. deleteMap is static, so
 * goods ids already deleted are skipped across instances in the same process.
 */
package com.calveria.bypos.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.entity.Category;
import com.calveria.bypos.entity.ElescaleSet;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.Sysparms;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.ICallback;
import com.calveria.bypos.util.LogUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.SynDataEnum;
import com.calveria.bypos.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SynService implements Runnable {
	/**
	 * Bit flags for the constructor's flag argument: ALL sets both the DOWN and UPLOAD bits, so
	 * run performs the download and then the upload.
	 */
	public static final int DOWN = 0x0001;
	public static final int UPLOAD = 0x0010;
	public static final int ALL = 0x0011;

	/**
	 * Completion callback for uploadSellLog(OverInter); it is invoked with no arguments.
	 */
	public static interface  OverInter{
		public void overInter(Object... objs);
	}
	
	/**
	 * Only the keys matter here; the map is never cleared, so an id deleted once is not deleted
	 * again by later syncs in the same process.
	 */
	static HashMap<String, String> deleteMap = new HashMap<String, String>();
	String type;
	String msg;
	/**
	 * Current page shared by synCategory and synGoods; download resets it to 1 before each paged
	 * loop and increments it after each non-empty page.
	 */
	int page = 1;//起始页
	/**
	 * Used only by the goods loop, where any page of 200 or more items keeps paging even though it
	 * is below pagesize.
	 */
	int oldpagesize = 200;
	int pagesize = 5000; // 分页大小
	Context ctx;
	CategoryDb categoryDb = null; // 类别表
	GoodsDB goodsDd = null; // 产品表
	PaymentDB paymentDB = null; // 销售表
	PaymentDetailDB paymentDetailDB = null; // 销售明细表
	PaymentPayDB paymentPayDB = null; // 销售支付表
	
	String storeid = null;//门店编号
	public int flag;
	/**
	 * Total goods count taken from attach.count; it stays at its previous value, initially 0, when
	 * a reply carries no count.
	 */
	int  goodsCount = 0;
	
	ICallback callback;
	
	public SynService(Context ctx, String storeid, int flag,  ICallback callback) {
		this.ctx = ctx;
		this.storeid = storeid;
		this.callback = callback;
		this.flag = flag;
		categoryDb = new CategoryDb(ctx);
		goodsDd = new GoodsDB(ctx);
		paymentDB = new PaymentDB(ctx);
		paymentDetailDB = new PaymentDetailDB(ctx);
		paymentPayDB = new PaymentPayDB(ctx);
	}

	public void run() {

		if ((flag & DOWN) == DOWN) {
			download();
		}

		// UPLOAD is tested separately from DOWN, so with ALL the upload starts only after download
		// has returned.
		if ((flag & UPLOAD) == UPLOAD) {
			uploadSellLog();
		}
	}

	public void download() {
		boolean hasRemain = false;//是否还有剩余
		boolean  downresult = false;
		
		// 商品种类
		page = 1;

		if (callback != null) {
			callback.onProcess(SynDataEnum.商品类别);
		}
		ArrayList<Category> categorys = null;
		
		do {
			hasRemain = false;
			categorys  = synCategory();
			// The category table is cleared when the first page is answered, so every page of this
			// sync is kept and a failed request leaves the stored categories.
			if(categorys != null && page == 1) categoryDb.clearDb();
			if(categorys != null && !categorys.isEmpty()){
				//最后一条标识
				page++;
				// Paging continues only while a page is exactly pagesize long: 12000 categories
				// arrive as 5000, 5000 and 2000, and the third page ends the loop. A full last
				// page costs one extra request, which returns empty and stops the loop.
				hasRemain = (categorys.size() == pagesize) ? true : false;
				categoryDb.saveCategory(categorys);
				// downresult becomes true once any category or goods page has been saved, and it
				// is the value onEnd reports.
				downresult = true;
			}
		} while (hasRemain);

		if (callback != null) {
			callback.onProcess(SynDataEnum.用户信息);
		}
		synUserInfo();

		if (callback != null) {
			callback.onProcess(SynDataEnum.销售设置);
		}
		// The returned settings are not used here; synElescaleset has already written them to
		// preferences.
		synElescaleset(); // 获取销售设置信息

		if (callback != null) {
			callback.onProcess(SynDataEnum.促销计划);
		}
		// The plan list replaces the application-wide one only when the request succeeds.
		ArrayList<PromotionPlan> promotionplans = synPromotionPlan();
		if (promotionplans != null) LakalaApplication.setPromotionPlanList(promotionplans);

		if (callback != null) {
			callback.onProcess(SynDataEnum.商品信息);
		}

		//商品同步
		int countIndex = 0;
		page = 1;
		do {
			hasRemain = false;
			// synGoods never returns null; a failed or non-ok request gives an empty list, which
			// leaves hasRemain false and ends the loop.
			ArrayList<Goods> goods = synGoods();
			if(goods != null && !goods.isEmpty()){
				//最后一条标识
				page++;
				// A page counts as the last only if it is below both 5000 and 200: a page of 4000
				// keeps paging, a page of 150 stops.
				hasRemain = (goods.size() < pagesize && goods.size() < oldpagesize) ? false : true;
				goodsDd.saveGoods(goods);
				downresult = true;
				
				countIndex +=goods.size();
				// If no reply has set goodsCount, it is 0 and the first non-empty page ends the
				// loop. With goodsCount 7000 and pages of 5000 then 2000, the total reaches 7000
				// on the second page and breaks before that page's progress callback.
				if(countIndex >= goodsCount){
					break;
				}
			}

			// Progress is reported after every request that does not break the loop, including one
			// that returned an empty page.
			if (callback != null) {
				//回调信息
				callback.onProcess(SynDataEnum.商品信息,"进度:"+countIndex+"/"+goodsCount);
			}
		} while (hasRemain);

		if (callback != null) {
			callback.onEnd(downresult);
		}
		TLog.i("数据同步完成:"+countIndex+":"+goodsCount);
	}
	
	//获取用户同步
	private void synUserInfo(){
		
		// Uses the user and store ids from LakalaApplication rather than this instance's storeid.
		// Each of the five keys present in data is written both to shared preferences and to a
		// Sysparms row, and the rows are saved in one call at the end.
		String url = Net.URL + "/user/getuserinfo.do";
		String userid = LakalaApplication.getUserId_2();
		String storeid = LakalaApplication.getStoreId();
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {	"userid", "storeid" }, userid,storeid);
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				JSONObject data = json.getJSONObject("data");
				if(data != null){
					ArrayList<Sysparms> arrSysParms = new ArrayList<Sysparms>();
					if(data.containsKey("usercode")){//用户编号
						SharedPreferencesUtil.putString("LAST_LOGIN_CODE", data.getString("usercode"));
						Sysparms sy = new Sysparms(0,"LAST_LOGIN_CODE",data.getString("usercode"));
						arrSysParms.add(sy);
					}
					if(data.containsKey("id")){//用户id
						SharedPreferencesUtil.putString("LAST_LOGIN_ID", data.getString("id"));
						Sysparms sy = new Sysparms(0,"LAST_LOGIN_ID",data.getString("id"));
						arrSysParms.add(sy);
					}
					if(data.containsKey("mindiscount")){//保留最大优惠金额
						SharedPreferencesUtil.putString("MIN_DISCOUNT", data.getString("mindiscount"));
						Sysparms sy = new Sysparms(0,"MIN_DISCOUNT",data.getString("mindiscount"));
						arrSysParms.add(sy);
					}
					if(data.containsKey("storecode")){//商户编号
						SharedPreferencesUtil.putString("STORE_CODE", data.getString("storecode"));
						Sysparms sy = new Sysparms(0,"STORE_CODE",data.getString("storecode"));
						arrSysParms.add(sy);
					}
					if(data.containsKey("cashierauthority")){//收银员权限优惠
						SharedPreferencesUtil.putString("CASHIER_AUTHORITY", data.getString("cashierauthority"));
						Sysparms sy = new Sysparms(0,"CASHIER_AUTHORITY",data.getString("cashierauthority"));
						arrSysParms.add(sy);
					}
					// Runs whenever data exists, even if none of the keys was present, in which
					// case the list is empty.
					LakalaApplication.getSysparmDb().updateSysParams(arrSysParms);
				} 
			}
		}
	}

	/**
	 * Uploads the same way as uploadSellLog() and then calls inter.overInter on the calling thread
	 * once all batches have been tried, whatever their results.
	 */
	public void uploadSellLog(final OverInter inter){
		//提交前，检查所有登入门店下的请求是否有需要提交的交易
		ArrayList<Payment> payments = paymentDB.getAllPayment(storeid);
		int size = payments.size();
		// The batch count rounds up: 45 payments give 45 / 20 = 2 plus 1 for the remainder of 5,
		// so three batches of 20, 20 and 5.
		int page = size / 20 + (size % 20 == 0 ? 0 : 1);
		for (int i = 0; i < page; i++) {
			int end = (i + 1) * 20 > size ? size : (i + 1) * 20;
			// subList is a view over payments, not a copy; the boolean from uploadPayment is
			// ignored, so later batches are still sent after a failed one.
			final List<Payment> list = payments.subList(i * 20, end);
			uploadPayment(list);
		}
		inter.overInter();
	}
	/***
	 * 上传销售记录
	 */
	public void uploadSellLog() {
		//提交前，检查所有登入门店下的请求是否有需要提交的交易
		ArrayList<Payment> payments = paymentDB.getAllPayment(storeid);
		int size = payments.size();
		// Same batching of 20 as the overload above; results are not reported to any caller.
		int page = size / 20 + (size % 20 == 0 ? 0 : 1);
		for (int i = 0; i < page; i++) {
			int end = (i + 1) * 20 > size ? size : (i + 1) * 20;
			final List<Payment> list = payments.subList(i * 20, end);
			uploadPayment(list);
		}
	}


	/**
	 * 同步产品类别; null when the request fails.
	 */
	public ArrayList<Category> synCategory() {
		// An ok reply without a data array yields an empty list, not null; on page 1, download
		// then clears the category table and stops paging.
		ArrayList<Category> categorys = null;
		String url = Net.URL + "/product/type/list.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid", "page", "pagesize" }, storeid, page
				+ "", pagesize + "");
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				categorys = new ArrayList<Category>();
				JSONArray data = json.getJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject item = data.getJSONObject(i);
						Category category = JSON.toJavaObject(item,
								Category.class);
						categorys.add(category);
					}
				}
			}
		}
		return categorys;
	}

	/**
	 * Reads the type field written by whichever request ran most recently on this instance.
	 */
	private boolean isOk() {
		return "1".equals(type);
	}

	public ArrayList<Goods> synGoods() {
		// Starts as an empty list, so unlike synCategory this method never returns null.
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		String url = Net.URL + "/product/info/list.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid", "parentstoreid","page", "pagesize" }, storeid, storeid, page + "",
				pagesize + "");
		LogUtils.v("++++++++++拿到商品的数据++++++++++" + json);
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				JSONArray data = json.getJSONArray("data");
				
				// When attach is present it carries the total count and ids to delete; the
				// deletions run before this page's goods are parsed and saved.
				JSONObject attach  = json.getJSONObject("attach");
				if(attach != null){

					JSONArray deletes = attach.getJSONArray("delete");
					Integer count = attach.getInteger("count");
					if(count != null){
						goodsCount = count;
					}
					if(deletes != null){
						List<String> ids = new ArrayList<String>();
						for (int i = 0; i < deletes.size(); i++) {
							String id = deletes.getString(i);
							// Ids already in the static deleteMap are skipped, so a delete list
							// repeated on every page is applied only once.
							if(!deleteMap.containsKey(id)){
								ids.add(id);
								deleteMap.put(id, null);
							}
						}
						if(!ids.isEmpty()){
							goodsDd.delete(ids);
						}
					}
				}
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject item = data.getJSONObject(i);
						// A record fastjson cannot convert is logged and dropped, so the page can
						// be shorter than the server's. That shorter size feeds both the hasRemain
						// test and the progress count in download.
						try {
							Goods goods = JSON.toJavaObject(item, Goods.class);
							goodsList.add(goods);
						} catch (Exception e) {
							TLog.i("jsonerror:"+item.toJSONString());
						}

					}
				}
			}
		}
		return goodsList;
	}

	
	/**
	 * 终端功能开放
	 */
	public void synDevices() {
	}

	/**
	 * 获取促销计划; null when the request fails.
	 */
	public ArrayList<PromotionPlan> synPromotionPlan() {
		// An ok reply without a data array yields an empty list, which download then installs as
		// the application-wide plan list.
		ArrayList<PromotionPlan> promotionplans = null;
		String url = Net.URL + "/promotionplan/query.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid" }, storeid);
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				promotionplans = new ArrayList<PromotionPlan>();
				JSONArray data = json.getJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						JSONObject item = data.getJSONObject(i);
						PromotionPlan promotionPlan = JSON.toJavaObject(item,
								PromotionPlan.class);
						promotionplans.add(promotionPlan);
					}
				}
			}
		}
		return promotionplans;
	}

	/**
	 * 获取销售设置信息
	 */
	public ElescaleSet synElescaleset() {
		// On success, the four scale settings are copied into shared preferences before returning;
		// a null data object leaves the stored values unchanged.
		String url = Net.URL + "/elescaleset/query.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid" }, storeid);
		ElescaleSet elescaleSet = null;
		if (json != null) {
			type = json.getString("type");
			if (isOk()) {
				elescaleSet = json.getObject("data", ElescaleSet.class);
				if (elescaleSet != null) {
					// eleScaleType（OutType），CodeLead，eleFloat（WightAccuracy）,eleRoundType(CodeAccuracy)
					SharedPreferencesUtil.putString("ELECTRONIC_START_PREFIX", elescaleSet.code);
					SharedPreferencesUtil.putString("ELECTRONIC_SCALETYPE", elescaleSet.outtype);
					SharedPreferencesUtil.putString("ELECTRONIC_WEIGHT_BIT", elescaleSet.wightaccuracy);
					SharedPreferencesUtil.putString("ELECTRONIC_CASH_BIT", elescaleSet.codeaccuracy);
				}
			}
		}
		return elescaleSet;
	}

	/**
	 * Posts a batch as one JSON string with clienttype "2", then marks each payment whose id
	 * appears in the reply's data through updatePaymentState. Returns true whenever the server
	 * answered with type "1", even if data is empty.
	 */
	public boolean uploadPayment(List<Payment> payments) {

		// This local flag shadows the field of the same name.
		boolean flag  = false;
		
		for(Payment payment :payments){
			String paymentid = String.valueOf(payment.id);
			// The payment objects themselves are modified, so the serialized JSON below includes
			// their relaList and paydetail.
			payment.relaList = paymentDetailDB.getAllPaymentDetail(paymentid);
			payment.paydetail = paymentPayDB.getAllPayDetail(paymentid);
		}
		String  url = Net.URL + "/selllog/batchadd.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid", "clienttype", "selllogList" }, storeid,
				"2", JSON.toJSONString(payments));
		if (json != null) {
			type = json.getString("type");
			msg = json.getString("msg");
			if (isOk()) {
				flag = true;
				JSONArray data =  json.getJSONArray("data");
				if(data != null && !data.isEmpty()){
					//updatemaster
					for(int i=0;i<data.size();i++){
						String id = data.getString(i);
						paymentDB.updatePaymentState(id);
					}
				}
			} else {
				TLog.i(msg);
			}
		}
		return flag;
	}
	/**
	 * Sends one payment as a return against returnorderid to /selllog/returnGoods.do, with its
	 * detail and pay records attached the same way as uploadPayment. Ids listed in the reply's
	 * data are marked through updatePaymentState; the result is true when type is "1".
	 */
	public boolean uploadReturnPayment(final Payment payment,int returnorderid) {

		boolean flag  = false;
		String paymentid = String.valueOf(payment.id);
		payment.relaList = paymentDetailDB.getAllPaymentDetail(paymentid);
		payment.paydetail = paymentPayDB.getAllPayDetail(paymentid);
		String url = Net.URL + "/selllog/returnGoods.do";
		JSONObject json = HttpPostClient.sendReqJson(url, new String[] {
				"storeid","returnorderid", "selllog" }, storeid,String.valueOf(returnorderid),
				JSON.toJSONString(payment));
		if (json != null) {
			type = json.getString("type");
			msg = json.getString("msg");
			if (isOk()) {
				flag = true;
				JSONArray data =  json.getJSONArray("data");
				if(data != null && !data.isEmpty()){
					//updatemaster
					for(int i=0;i<data.size();i++){
						String id = data.getString(i);
						paymentDB.updatePaymentState(id);
					}
				}
			} else {
				TLog.i(msg);
			}
		}
		return flag;
	}
}
