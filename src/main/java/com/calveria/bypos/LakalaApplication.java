/*
 * Holds process-wide state for the point-of-sale app and connects the printing service. onCreate
 * stores the static instance, marks AIDL as in use, requests the printer service connection, then
 * reads the machine type, initialises the printer device and installs the crash handler. Static
 * helpers read login and terminal values from preferences and the SysparmsDb table, round amounts
 * by the saleSet mantissa method, and lazily index promotion plans by product id. genNextTicket
 * builds bill numbers of the form 18, device code, store code, date and serial, storing the last
 * bill and maximum serial so successive calls increase.
 */
package com.calveria.bypos;

import android.app.Application;
import android.os.Looper;

import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.PromotionProdRela;
import com.calveria.bypos.entity.PromotionSort;
import com.calveria.bypos.entity.SaleSet;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.service.SynService;
import com.calveria.bypos.ui.ICallback;
import com.calveria.bypos.util.CollectionUtils;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.sunmi.printerhelper.utils.AidlUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LakalaApplication extends Application {
    public static int MACH_TYPE=1;

    /**
     * Set in onCreate; static helpers such as getSysparmDb depend on it, so they need onCreate to
     * have run.
     */
    static LakalaApplication instance;

    private static String LastYwNo;

    private static Integer int_LastYwNo;

    /**
     * Read by the rounding helpers; a null value or null mantissa method means two decimals for
     * display and no rounding for getBigDecimal.
     */
    public static SaleSet saleSet;

    private static  List<PromotionPlan> promotionPlanList;

    private static final String STR_FORMAT = "0000";

    /**
     * Set to true in onCreate; isAidl and setAidl let other code read or change it.
     */
    private boolean isAidl;

    public boolean isAidl() {
        return isAidl;
    }

    public void setAidl(boolean aidl) {
        isAidl = aidl;
    }

    public static LakalaApplication getInstance() {
        return instance;
    }


    public static int getMachType() {
        return MACH_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isAidl=true;
        // The printer service connection is requested before MACH_TYPE is parsed, so a non-integer
        // stored machine type, which makes parseInt throw, does not stop that request.
        AidlUtil.getInstance().connectPrinterService(this);
        MACH_TYPE = Integer.parseInt( SharedPreferencesUtil.getString("MACH_TYPE","0"));
        try {
            // A failure here is only logged, so the app still starts without the printer device.
            PrintDev.getInstance(this);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("初始化打印机失败");
        }

        initCrash();
    }

    public static SysparmsDb getSysparmDb(){
        return new SysparmsDb(instance);
    }

    public static boolean isInMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean checkPayAccount() {
        String accountName = getTerminalSn();
        String password = getTerminalKey();
        // Both the terminal serial and key must be non-blank; either one missing gives false.
        return StringUtils.isNotBlank(accountName) && StringUtils.isNotBlank(password);
    }

    public void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * Passes the listener to uploadSellLog; synchronized only covers starting the thread, not the
     * upload it runs.
     */
    public synchronized void uploadSellRecord(SynService.OverInter inter){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SynService synService = new SynService(LakalaApplication.this,LakalaApplication.getStoreId(),SynService.UPLOAD,null);
                synService.uploadSellLog(inter);
            }
        }).start();
    }
    /**
     * Same upload without a completion listener; the store id is read when the thread runs.
     */
    public synchronized void uploadSellRecord(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SynService synService = new SynService(LakalaApplication.this,LakalaApplication.getStoreId(),SynService.UPLOAD,null);
                synService.uploadSellLog();
            }
        }).start();
    }

    /**
     * Method 2 and 5 give one decimal, 3 and 4 give none, and 1, any other value or no settings
     * give two.
     */
    public static DecimalFormat getDefaultDecimalFormat(){
        if(saleSet==null||saleSet.getMantissamethod()==null){
            return MathUtils.df_2bit;
        }else{
            if(saleSet.getMantissamethod()==2){
                return MathUtils.df_1bit;
            }else if(saleSet.getMantissamethod()==3){
                return MathUtils.df_0bit;
            }else if(saleSet.getMantissamethod()==4){
                return MathUtils.df_0bit;
            }else if(saleSet.getMantissamethod()==5){
                return  MathUtils.df_1bit;
            }else{
                return MathUtils.df_2bit;
            }
        }
    }

    /**
     * Method 2 truncates to one decimal, 3 truncates to an integer, 4 rounds half-up to an
     * integer, 5 rounds half-up to one decimal; for 7.85 that is 7.8, 7, 8 and 7.9, and method 1
     * or any other value leaves the input unchanged.
     */
    public static BigDecimal getBigDecimal(BigDecimal retDec){
        if(saleSet!=null && saleSet.getMantissamethod() != null){
            if(saleSet.getMantissamethod()==2){
                retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
            }else if(saleSet.getMantissamethod()==3){
                retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
            }else if(saleSet.getMantissamethod()==4){
                retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
            }else if(saleSet.getMantissamethod()==5){
                retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
            }
        }
        return retDec;
    }

    /**
     * Like getBigDecimal but from a double via BigDecimal.valueOf, and method 1 truncates to two
     * decimals, so 7.859 becomes 7.85.
     */
    public static BigDecimal getSaleSetBigDecimal(double number){
        BigDecimal retDec = BigDecimal.valueOf(number);
        if(saleSet!=null && saleSet.getMantissamethod() != null){
            if(saleSet.getMantissamethod()==1){
                retDec = retDec.setScale(2, BigDecimal.ROUND_DOWN);
            }
            else if(saleSet.getMantissamethod()==2){
                retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
            }else if(saleSet.getMantissamethod()==3){
                retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
            }else if(saleSet.getMantissamethod()==4){
                retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
            }else if(saleSet.getMantissamethod()==5){
                retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
            }
        }
        return retDec;
    }

    public static void setPromotionPlanList(List<PromotionPlan> promotionPlanList) {
        LakalaApplication.promotionPlanList = promotionPlanList;
        // Clearing the index makes getSortPromotionPlan rebuild it from the new list on its next
        // call.
        map.clear();
    }

    static Map<Integer,PromotionSort> map = new HashMap<Integer, PromotionSort>();

    public static Map<Integer,PromotionSort> getSortPromotionPlan() {
        // Rebuilds only when the cache is empty; with no plans it stays empty and the check
        // repeats on every call.
        if(map.isEmpty() && CollectionUtils.isNotEmpty(promotionPlanList)) {
            for(PromotionPlan plan: promotionPlanList) {
                if(CollectionUtils.isNotEmpty(plan.getRelaList())){
                    for(PromotionProdRela rela : plan.getRelaList()) {
                        PromotionSort ps = map.get(rela.getProductid());
                        // The first plan naming a product creates its entry; each later plan
                        // naming it is added to that entry in list order.
                        if(ps==null) {
                            map.put(rela.getProductid(),new PromotionSort(plan));
                        }else{
                            ps.add(plan);
                        }
                    }
                }
            }
        }
        return map;
    }

    public void downloadRecord( ICallback callback){
        String storeid =getStoreId();
        // SynService is the Runnable here; SynService.ALL with the callback runs the full sync on
        // a new thread.
        new Thread( new SynService(this, storeid,SynService.ALL,callback)).start();
    }

    public static String getTerminalSn(){
        return SharedPreferencesUtil.getString("TERMINALSN","");
    }

    //TERMINALKEY
    public static String getTerminalKey(){
        return SharedPreferencesUtil.getString("TERMINALKEY","");
    }

    public String getServerBillMaxNo(){
        SysparmsDb sysparmsDb=new SysparmsDb(this);
        // Kept under store id "0", so the maximum serial is shared by every store on the device,
        // while LAST_BILLNO is per store.
        return sysparmsDb.getSysParamVal("0", "LAST_BILLMAXNO");
    }

    public String getMemberBillno(){
        SysparmsDb sysparmsDb=new SysparmsDb(this);
        return sysparmsDb.getSysParamVal("0", "KEY_MEMBER_BILLNO");
    }

    public void updateServerBillMaxNo(String billno){
        getSysparmDb().updateSysParams("0", "LAST_BILLMAXNO",billno);
    }

    public void updateLastBillNo(String storeid,String billno){
        getSysparmDb().updateSysParams(storeid, "LAST_BILLNO",billno);
    }

    public String getLastBillNo(String storeid){
        return getSysparmDb().getSysParamVal(storeid, "LAST_BILLNO");
    }

    public String getKeyValue(String key){
        return getSysparmDb().getSysParamVal(getStoreId(), key);
    }


    static String userid;

    /**
     * Cached in the static field after the first non-blank read; later preference changes are not
     * seen while it stays non-blank.
     */
    public static String getUserId_2(){
        if(StringUtils.isBlank(userid)) {
            userid = SharedPreferencesUtil.getString("LAST_LOGIN_USERID", "");
        }
        return userid;
    }

    public String getStoreAccount(){
        return getSysparmDb().getSysParamVal("LAST_LOGIN_ACCOUNT");
    }

    public String getStoreCode(){
        return getSysparmDb().getSysParamVal("STORE_CODE");
    }

    public static String getStoreId(){
        // Shared preferences take precedence; the parameter table is used only when the preference
        // is blank.
        String storeid= SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID","");
        if(StringUtils.isBlank(storeid)) {
            storeid=getSysparmDb().getSysParamVal("LAST_LOGIN_STORE_ID");
        }
        return  storeid;
    }

    public String getCashier(){
        return getSysparmDb().getSysParamVal("LAST_LOGIN_USERID");
    }

    public String getStoreName(){
        return getSysparmDb().getSysParamVal("LAST_LOGIN_STORE_NAME");
    }

    public String getMinDiscount(){
        return getSysparmDb().getSysParamVal("MIN_DISCOUNT");
    }

    public String getLastLoginCode(){
        // Reads LAST_LOGIN_CODE from shared preferences, whereas genNextTicket reads the same key
        // from the parameter table.
        return  SharedPreferencesUtil.getString("LAST_LOGIN_CODE","");
    }
    /**
     *  生成下一张小票号：18 + 设备编码 + 门店编码 + yyMMdd + 四位流水号
     */
    public Ticket genNextTicket() {
        String storeCode = getSysparmDb().getSysParamVal("LAST_LOGIN_CODE");
        String storeid =getStoreId();
        // Defaults to empty, in which case bills are just 18, store code, date and serial.
        String devicecode=  SharedPreferencesUtil.getString("KEY_DEVICECODE","");
        String lastBillNo = getLastBillNo(storeid);

        String timestamp = null;
        String maxSerial = null;
        // A stored bill is "18", device code, store code, six date digits, then the serial, so the
        // date starts two characters past the codes; the >= check allows an empty serial, which
        // the blank check below handles.
        if(StringUtils.isNotBlank(lastBillNo) && lastBillNo.length() >= storeCode.length() + 8 + devicecode.length()){
            //获取上一单中的年月日
            timestamp = lastBillNo.substring(storeCode.length()+devicecode.length()+2, storeCode.length() + 8+devicecode.length());
            //获取上一单的流水号
            maxSerial = lastBillNo.substring(storeCode.length() + 8+devicecode.length());
        }
        String today = DateUtils.getTimeStamp("yyMMdd");
        //系统中最大流水号
        int imaxNo=0;
        //如果最后一单与系统的当前日期是同一天,用最后一单流水号参与计算
        if(today.equals(timestamp)){
            // If the last bill is from another day or missing, the base stays 0 and the day's
            // first ticket gets serial 0001.
            String maxNo=getServerBillMaxNo();
            if(StringUtils.isNotBlank(maxSerial)){
                if(StringUtils.isNotBlank(maxNo)){
                    // Takes the larger of the stored maximum and the last bill's serial; with
                    // device code D1, store code S01, last bill 18D1S01 + today + 0012 and stored
                    // max 15, the base is 15 and the new serial is 0016.
                    if(Integer.parseInt(maxNo)>Integer.parseInt(maxSerial)){
                        imaxNo=Integer.parseInt(maxNo);
                    }else {
                        imaxNo=Integer.parseInt(maxSerial);
                    }
                }else {
                    imaxNo=Integer.parseInt(maxSerial);
                }
            }else {
                if(StringUtils.isNotBlank(maxNo)){
                    imaxNo=Integer.parseInt(maxNo);
                }
            }
        }
        //自增
        imaxNo= new AtomicInteger(imaxNo).addAndGet(1);

        Ticket ticket= new Ticket();
        //订单号前面加上18
        String billno="18"+devicecode+storeCode+today+String.format("%04d", imaxNo);
        ticket.sourceTicket = billno;
        // The display form puts hyphens between the same parts; only sourceTicket is persisted
        // below.
        ticket.showTicket = "18"+devicecode+"-"+storeCode+"-"+ today+"-"+String.format("%04d", imaxNo);

        //存储最大流水号
        updateServerBillMaxNo(""+imaxNo);
        // Both values are written before returning, so the next call builds on this ticket; the
        // maximum is stored unpadded, which parseInt reads the same way.
        updateLastBillNo(storeid,billno);
        return ticket;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
