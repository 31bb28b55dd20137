package com.calveria.bypos.net;

/**
 * Global Constant Variable Definition Class
 *
 */
public class Constant {

    /**
     * Query_Stock and RechargememberPoint are built from Net.URL when this class loads, so later
     * changes to Net.URL don't reach them.
     */
    public static final String HEARTBEAT2 = "";

    //支付接口域名
    public static final String API_DOMAIN = "https://api.shouqianba.com";//正式环境

    //查询服务器商品资料URL，参数:条码
    public static final String QueryCloundURL = System.getProperty("bypos.goods.url", "http://goods.datasvc.example/byGoodsService/byMessage.asmx/GetGoodsinfo");

    //查询服务器商品库存 [库存商品]
    public static final String Query_Stock = Net.URL + "/productstock/query.do";
    //VIP充值积分功能 数据提交到服务器 [会员充值]
    public static final String RechargememberPoint = Net.URL + "/memberinfo/integralop.do";

}
