/*
 * Collects the string key names under which the point-of-sale's settings and session values are
 * filed. It also holds a few fixed values: the RMB symbol, two scale-type codes and the int
 * device-type codes. Every member is a static final constant, so nothing here holds state or needs
 * setup. For the string keys, any lookup matches the literal text, not the field name. Several
 * literals differ from their field names, such as LAST_LOCALBILLNO and the COM_PRINT and
 * COM_DISPLAY keys, so editing a literal changes which entry a lookup finds.
 */
package com.calveria.bypos.net;

/**
 * Holds only static constants, so callers read the fields directly and never need an instance.
 */
public class ConstantKey {

    // 不是本地地址 是用来取文件的key
    public static final String SYS_PRINT_NUM_IMG = "SYS_PRINT_NUM_IMG";// 快快_编号_二维码_促销文字
    /**
     * These four print-image keys must stay distinct strings, since two equal literals would make
     * them share one entry.
     */
    public static final String SYS_PRINT_TOTAL_IMG = "SYS_PRINT_TOTAL_IMG";// 快快_合计
    public static final String SYS_PRINT_CODE_IMG = "SYS_PRINT_CODE_IMG";// 快快_扫码_盘存
    public static final String SYS_PRINT_PRICE_IMG = "SYS_PRINT_PRICE_IMG";// 快快_价_单位

    // 是否是销售员 下单显示
    public static final String IS_SHOW_SELLER = "IS_SHOW_SELLER";

    // 无条码手动输入条码时上传电商平台 的 店铺 id
    public static final String KEY_BRISATIX_STOREID = "KEY_BRISATIX_STOREID";

    // 无条码手动输入条码时上传电商平台需要的 appid
    public static final String KEY_BRISATIX_APP_ID = "KEY_BRISATIX_APP_ID";

    // 无条码手动输入条码时上传电商平台需要的 appkey
    public static final String KEY_BRISATIX_APP_KEY = "KEY_BRISATIX_APP_KEY";

    // vip充值续费时的钱 与规则id 0:续费 1:充值
    public static final String VIP_RECHARGE = "VIP_RECHARGE";

    // 会员卡是否可用 0:未开启 1:开启
    public static final String MEMBERCARD_USING_ORNOT = "MEMBERCARD_USING_ORNOT";

    // 储存门店的storeCode
    public static final String STORE_CODE = "STORE_CODE";

    // 录入方式 0手动,1扫描枪,2扫描枪+称
    public static final String INPUT_TYPE = "INPUT_TYPE";

    // 用户账号 跟 用户密码
    public static final String LOCAL_USER_ACCOUNT = "LOCAL_USER_ACCOUNT";
    /**
     * Kept as a separate key from LOCAL_USER_ACCOUNT, so the account and the password are filed as
     * two independent entries.
     */
    public static final String LOCAL_USER_PWD = "LOCAL_USER_PWD";
    // 服务器提供的收银员唯一标识
    public static final String LOCAL_USER_CODE = "LOCAL_USER_CODE";
    // 开启关闭 是否需要小票打印跟打印设置
    public static final String IS_PRINT_BARCODE = "IS_PRINT_BARCODE";
    // 储纸规格
    public static final String PRINT_PAPER_SIZE = "PRINT_PAPER_SIZE";

    // 是否开启 重新销售
    public static final String IS_OPEN_RESELL = "IS_OPEN_RESELL";

    // 最低折扣
    public static final String MIN_DISCOUNT = "MIN_DISCOUNT";

    // 乐刷账号
    public static final String LESHUAACCOUNT = "LESHUAACCOUNT";

    // 约定双屏异显IC卡读取的起始串编码
    public static final String ELECTRONIC_START_PREFIX = "ELECTRONIC_START_PREFIX";

    // 约定双屏异显重量,位数/小数位数
    public static final String ELECTRONIC_WEIGHT_BIT = "ELECTRONIC_WEIGHT_BIT";
    // 约定双屏异显金额,位数/小数位数
    public static final String ELECTRONIC_CASH_BIT = "ELECTRONIC_CASH_BIT";

    // 约定双屏异显电子秤类型
    public static final String ELECTRONIC_SCALETYPE = "ELECTRONIC_SCALETYPE";
    public static final String ELECTRONIC_JSON = "ELECTRONIC_JSON";

    /**
     * Unlike the keys around it, this constant and the next are values rather than key names. As
     * strings, "07" only equals "07", so a scale type written as "7" would not match.
     */
    public static final String ELECTRONIC_SCALETYPE_WEIGHT = "07";// 磅秤
    public static final String ELECTRONIC_SCALETYPE_CASH = "12";// 钱寄存

    // 约定双屏异显设置钱箱 只需要知道钱箱类型
    public static final String CASH_BOX = "CASH_BOX";
    /**
     * There is one key per cash box, numbered one to five, while CASH_BOX above holds only the box
     * type.
     */
    public static final String CASH_BOX_ONE = "CASH_BOX_ONE";
    public static final String CASH_BOX_TWO = "CASH_BOX_TWO";
    public static final String CASH_BOX_THREE = "CASH_BOX_THREE";
    public static final String CASH_BOX_FOUR = "CASH_BOX_FOUR";
    public static final String CASH_BOX_FIVE = "CASH_BOX_FIVE";

    // 约定双屏异显设置网络 设备码跟key
    public static final String TERMINALSN = "TERMINALSN";
    public static final String TERMINALKEY = "TERMINALKEY";

    // 约定双屏异显 设置pos最大单据号
    public static final String LAST_BILLMAXNO = "LAST_BILLMAXNO";
    // 约定双屏异显设置员工
    public static final String CASHIER_AUTHORITY = "CASHIER_AUTHORITY";

    // 是否获取自动合计
    public static final String SYS_AUTO_TOTAL_GOODS = "SYS_AUTO_TOTAL_GOODS";

    // 以下是自定义的虚拟打印机预览去掉缩放
    public static final String SYS_PRINT_TITLE_BIG = "SYS_PRINT_TITLE_BIG";//大标题

    // 上次订单号
    public static final String LAST_LOCALBILLNO = "LAST_BILLNO";
    /**
     * Its literal matches its field name, unlike LAST_LOCALBILLNO just above, whose value is
     * "LAST_BILLNO".
     */
    public static final String KEY_LASTYWNO = "KEY_LASTYWNO";
    // 是否SQB_跟ELE_登陆
    public static final String LOGIN_TIME = "LOGIN_TIME";

    public static final String KEY_MEMBER_BILLNO = "KEY_MEMBER_BILLNO";

    // 人民币符号
    public static final String RMB = "￥";

    // 是否使用预售结转人工费
    public static final String PRESALESELEMP = "PRESALESELEMP";
    // 是否使用预约挂帐收款
    public static final String PAYINTERFLAG = "PAYINTERFLAG";
    // 预约挂帐收款金额
    public static final String PAYALLMONEY = "PAYALLMONEY";
    // 设备号与上一次转换设备号
    public static final String KEY_DEVICECODE = "KEY_DEVICECODE";

    // 上一次设备号 用户 密码助记码
    public static final String LAST_LOGIN_ACCOUNT = "LAST_LOGIN_ACCOUNT";
    /**
     * Each LAST_LOGIN_ key is its own entry, so the details of the previous login are saved and
     * read field by field rather than as one record.
     */
    public static final String LAST_LOGIN_ID = "LAST_LOGIN_ID";
    public static final String LAST_LOGIN_TYPE_USERCODE = "LAST_LOGIN_TYPE_USERCODE";
    public static final String LAST_LOGIN_TYPE_ACCOUNT = "LAST_LOGIN_TYPE_ACCOUNT";
    public static final String LAST_LOGIN_PARENT_STORE_ID = "LAST_LOGIN_PARENT_STORE_ID";
    public static final String LAST_LOGIN_USERID = "LAST_LOGIN_USERID";
    public static final String LAST_LOGIN_CODE = "LAST_LOGIN_CODE";
    public static final String LAST_LOGIN_MAX_CODE = "LAST_LOGIN_MAX_CODE";
    public static final String LAST_LOGIN_SHORT = "LAST_LOGIN_SHORT";// 助记码
    public static final String LAST_LOGIN_STORE_NAME = "LAST_LOGIN_STORE_NAME";
    public static final String LAST_LOGIN_STORE_ID = "LAST_LOGIN_STORE_ID";
    public static final String LAST_LOGIN_TYPE = "LAST_LOGIN_TYPE";

    // 上次访问云端 崩溃时间
    public static final String LAST_CRASH_TIME = "LAST_CRASH_TIME";
    // 上次访问云端 崩溃时配置信息
    public static final String PAY_SET = "PAY_SET";
    // 退出此账号是 结束时间
    public static final String EXITTIME = "EXITTIME";
    // 登录时间
    public static final String LASTLOGINTIME = "LASTLOGINTIME";
    // VENDORID
    public static final String VENDORID = "VENDORID";
    // DAYSREMAINS
    public static final String DAYSREMAINS = "DAYSREMAINS";
    // EXPIRETIME
    public static final String EXPIRETIME = "EXPIRETIME";
    // VENDORKEY
    public static final String VENDORKEY = "VENDORDEY";
    // VENDORCODE
    public static final String VENDORCODE = "VENDORCODE";
    // USERNAME
    public static final String USERNAME = "USERNAME";

    // 显示屏
    public static final String USB_PORT = "USB_PORT";

    // 无设备
    public static final String COM_NO_DRIVER = "无设备";

    // 打印串口
    public static final String COM_PRINT_PORT = "SYS_COM_PRINT_PORT";
    // 波特率
    public static final String COM_PRINT_BAUDRATE = "SYS_COM_PRINT_BAUDRATE";
    // 是否切纸
    public static final String COM_PRINT_CUTPAPER = "SYSCOM_PRINT_CUTPAPER";
    // 空行行数
    public static final String COM_PRINT_BLANKLINE = "SYSCOM_PRINT_BLANKLINE";
    // 打印页数
    public static final String COM_PRINT_PAGECOUNT = "COM_PRINT_PAGECOUNT";
    // 显示屏串口
    public static final String COM_DISPLAY_PORT = "SYS_COM_DISPLAY_PORT";
    // 显示屏波特率
    public static final String COM_DISPLAY_BAUDRATE = "SYS_COM_DISPLAY_BAUDRATE";

    // 底层设备类型
    public static final String MACH_TYPE = "MACH_TYPE";

    // 0-常规 1-银联POSIN 2-GP商码 3-瑞驰POS 4-金石POS40 5-升迈 6- 硬件为USB
    public static final int MACH_NORMAL = 0;
    /**
     * These codes run from 0 to 6 in the order of the list above MACH_NORMAL. They are ints,
     * unlike the string keys elsewhere in this class, and no two of them share a value.
     */
    public static final int MACH_POSIN = 1;
    public static final int MACH_GP = 2;
    public static final int MACH_RICTOS = 3;
    public static final int MACH_KSPOS40 = 4;
    public static final int MACH_SUMIN = 5;
    /**
     * MACH_USB takes the highest code, 6, so a new device type needs the next free number to keep
     * every code unique.
     */
    public static final int MACH_USB = 6;

}
