/*
 * Holds process-wide state for the point-of-sale app. On creation it stores itself in a static
 * instance, reads the machine type from preferences, initialises the printer device and installs
 * the crash handler. Static helpers read login and terminal values from shared preferences and the
 * SysparmsDb parameter table, round amounts by the mantissa method of the static saleSet, and
 * lazily index promotion plans by product id. genNextTicket reads the last bill number and stored
 * maximum serial from SysparmsDb, derives the next store-code, date and serial number, and writes
 * both back, so successive calls count upward within a day.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ByApplication extends Application {
    /**
     * Replaced in onCreate by the stored MACH_TYPE preference; read through getMachType.
     */
    public static int MACH_TYPE=1;

    /**
     * Set in onCreate; static helpers such as getSysparmDb and haoAddOne build their database
     * access from it, so they need onCreate to have run.
     */
    static ByApplication instance;

    private static String LastYwNo;

    private static Integer int_LastYwNo;

    /**
     * Read by the three rounding and format helpers below; when it or its mantissa method is null
     * they fall back to two decimals or leave the value unchanged.
     */
    public static SaleSet saleSet;

    private static  List<PromotionPlan> promotionPlanList;

    private static final String STR_FORMAT = "0000";

    public static ByApplication getInstance() {
        return instance;
    }

    public static int getMachType() {
        return MACH_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The default "0" applies when the preference is absent; a stored value that is not an
        // integer makes parseInt throw here, before the printer and crash handler are set up.
        MACH_TYPE = Integer.parseInt( SharedPreferencesUtil.getString("MACH_TYPE","0"));
        // A printer setup failure is only logged, so the app still starts without a printer.
        try {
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

    /**
     * Both the terminal serial and key must be non-blank; either one missing gives false.
     */
    public static boolean checkPayAccount() {
        String accountName = getTerminal_SN();
        String password = getTerminal_KEY();
        if(StringUtils.isNotBlank(accountName) && StringUtils.isNotBlank(password)) {
            return true;
        }

        return false;
    }

    public void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    public void uploadSellRecord(){
        // Runs the upload on a new thread so the caller is not blocked; the store id is read when
        // the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SynService synService = new SynService(ByApplication.this,ByApplication.getStoreId(),SynService.UPLOAD,null);
                synService.uploadSellLog();
            }
        }).start();
    }

    /**
     * Method 2 and 5 give one decimal, 3 and 4 give none, and 1, any other value or no settings
     * give two, matching the scales getSaleSetBigDecimal produces.
     */
    public static DecimalFormat getDefaultDecimalFormat(){
        if(saleSet==null||saleSet.getMantissamethod()==null){
            return  MathUtils.df_2bit;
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
     * integer, 5 rounds half-up to one decimal; for 12.36 that is 12.3, 12, 12 and 12.4, while
     * method 1 or any other value returns the input unchanged.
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
     * Same rules as getBigDecimal, but starting from a double via BigDecimal.valueOf, and method 1
     * also truncates to two decimals, so 12.369 becomes 12.36.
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
        ByApplication.promotionPlanList = promotionPlanList;
        // Clearing the index makes getSortPromotionPlan rebuild it from the new list on its next
        // call.
        map.clear();
    }

    /**
     * Maps product id to the promotions covering it; filled lazily by getSortPromotionPlan.
     */
    static Map<Integer,PromotionSort> map = new HashMap<Integer, PromotionSort>();

    public static Map<Integer,PromotionSort> getSortPromotionPlan() {
        // Rebuilds only when the cache is empty; with an empty or null plan list it stays empty
        // and this check repeats on every call.
        if(map.isEmpty() && CollectionUtils.isNotEmpty(promotionPlanList)) {
            for(PromotionPlan plan: promotionPlanList) {
                if(CollectionUtils.isNotEmpty(plan.getRelaList())){
                    for(PromotionProdRela rela : plan.getRelaList()) {
                        PromotionSort ps = map.get(rela.getProductid());
                        // The first plan naming a product creates its entry; each later plan
                        // naming it, in list order, is added to that same entry.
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
        // SynService is itself the Runnable; SynService.ALL with the caller's callback runs the
        // full sync off the calling thread.
        new Thread( new SynService(this, storeid,SynService.ALL,callback)).start();
    }

    public static String getTerminal_SN(){
        return SharedPreferencesUtil.getString("TERMINALSN","");
    }

    //TERMINALKEY
    public static String getTerminal_KEY(){
        return SharedPreferencesUtil.getString("TERMINALKEY","");
    }

    public String getServerBillMaxNo(){
        SysparmsDb sysparmsDb=new SysparmsDb(this);
        // Stored under store id "0", so this maximum serial is shared by every store on the
        // device, unlike LAST_BILLNO, which is kept per store.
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
     * Caches the id in the static field after the first non-blank read; a later change to the
     * preference is not seen while the field stays non-blank.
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
        // Shared preferences take precedence; the parameter table is consulted only when the
        // preference is blank.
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



    /**
     *  生成下一张小票号：门店编码 + yyMMdd + 四位流水号
     */
    public Ticket genNextTicket() {
        String storeCode = getSysparmDb().getSysParamVal("LAST_LOGIN_CODE");
        String storeid =getStoreId();
        String lastBillNo = getLastBillNo(storeid);

        String timestamp = null;
        String maxSerial = null;
        // A stored bill is the store code, six date digits, then the serial; the strict length
        // check guarantees a non-empty serial after the date.
        if(StringUtils.isNotBlank(lastBillNo) && lastBillNo.length() > storeCode.length() + 6){
            //获取上一单中的年月日
            timestamp = lastBillNo.substring(storeCode.length(), storeCode.length() + 6);
            //获取上一单的流水号
            maxSerial = lastBillNo.substring(storeCode.length() + 6);
        }
        String today = DateUtils.getTimeStamp("yyMMdd");
        //系统中最大流水号
        int imaxNo=0;
        //如果最后一单与系统的当前日期是同一天,用最后一单流水号参与计算
        if(today.equals(timestamp)){
            // If the last bill is from another day or missing, both sources are ignored and the
            // base stays 0, so the day's first ticket gets serial 0001.
            String maxNo=getServerBillMaxNo();
            if(StringUtils.isNotBlank(maxSerial)){
                if(StringUtils.isNotBlank(maxNo)){
                    // Takes the larger of the stored maximum and the last bill's serial; with
                    // store code S01, last bill S01 + today + 0007 and stored max 9, the base is 9
                    // and the new bill ends in 0010.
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
        // %04d pads to four digits; a serial past 9999 just grows longer, and the parsing above
        // still reads it because the serial runs to the end of the string.
        String billno=storeCode+today+String.format("%04d", imaxNo);
        ticket.sourceTicket = billno;
        ticket.showTicket = storeCode+"-"+ today+"-"+String.format("%04d", imaxNo);

        //存储最大流水号
        updateServerBillMaxNo(""+imaxNo);
        // Both values are written before returning, so the next call builds on this ticket; the
        // maximum is stored unpadded, which parseInt reads the same way.
        updateLastBillNo(storeid,billno);
        return ticket;
    }


    /**
     * Parses the argument, adds one and formats it with at least four digits via the "0000"
     * pattern, so "0041" gives "0042"; a non-numeric argument makes parseInt throw.
     */
    public static String haoAddOne(String billno) {
        SysparmsDb sysparmsDb=new SysparmsDb(instance);
        String bil=sysparmsDb.getSysParamVal("KEY_MEMBER_BILLNO");
        if(StringUtils.isNotBlank(bil)){

        }
        Integer intHao = Integer.parseInt(billno);
        intHao = intHao + 1;

        DecimalFormat df = new DecimalFormat(STR_FORMAT);
        return df.format(intHao);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
