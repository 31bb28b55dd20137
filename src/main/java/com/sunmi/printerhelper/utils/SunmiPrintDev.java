/*
 * Prints sales receipts and cashier reconciliation slips by sending text, alignment bytes from
 * ESCUtil and line feeds through the AidlUtil singleton, one call per printed line. The receipt
 * path reads the paper size from the PRINT_PAPER_SIZE preference (default "80"), and the static
 * helpers turn that size into padded item columns and separator lines. Column padding and
 * truncation measure text in encoded bytes, not characters, so a double-byte character fills two
 * columns. The static helpers hold no state and re-read preferences on each call, so a change to
 * the paper size applies from the next line formatted.
 */
package com.sunmi.printerhelper.utils;

import android.content.Context;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class SunmiPrintDev {

    /**
     * Replaced on every getInstance call, so it always holds the object from the latest call.
     */
    private static SunmiPrintDev instance;
    Context context;

    public SunmiPrintDev(Context con){
        this.context = con;
    }

    /**
     * Compared against the PRINT_PAPER_SIZE preference string by formatPrintLine, getPageSize and
     * formatPrintSplitLine.
     */
    public static final String PAPER58 = "58";
    public static final String PAPER80 = "80";
    public static final String PAPER76 = "76";
    // 打印字体名称长度
    static PrintDev.PrintStyle PS80 = new PrintDev.PrintStyle(22, 6, 6, 6);
    static PrintDev.PrintStyle PS76 = new PrintDev.PrintStyle(18, 6, 6, 6);
    static PrintDev.PrintStyle PS58 = new PrintDev.PrintStyle(13, 4, 4, 4);
    // CMD
    public static final byte CMD_INIT[] = new byte[]{0x1B, 0x40};
    public static final byte CMD_CUT[] = new byte[]{};

    /**
     * Read only by fillStr, where any value other than ALIGN_CENTER or ALIGN_LEFT pads on the
     * left, giving right alignment.
     */
    public static final int ALIGN_LEFT = 11;
    public static final int ALIGN_CENTER = 12;
    public static final int ALIGN_RIGHT = 13;

    /**
     * Font sizes passed to printText: normal for body lines, titleTextSize or titleBigText for the
     * heading, chosen by setTitlePrint.
     */
    private int normalTextSize = 30;
    private int titleTextSize = 35;
    private int titleBigText = 40;
    // 初始化
    public static SunmiPrintDev getInstance(Context context) {
        instance = new SunmiPrintDev(context);
        AidlUtil.getInstance().initPrinter();
        return instance;
    }

    /**
     * Prints in a fixed order: centered title, separator, left-aligned date, bill number and login
     * code, separator, header and item rows, separator, amounts, an optional member block,
     * separator, closing notes, then a three-line feed.
     */
    public void pirntPayTicket(String billno,String billMoney,String getMoney,String returnMoney,
                               String membername,String membercode,String memberpoints,String nowmoney,
                               ArrayList<BillOrder> orders){

        /** 是否打印数量 */
        boolean printNum = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG",""));
        // As with printNum, price and total columns stay on unless the stored value is exactly
        // "0"; a missing key reads as "" and so enables them, whereas SYS_PRINT_TITLE_BIG defaults
        // to "0" and stays off until set.
        boolean printPrice = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG",""));
        boolean printTotal = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG",""));

        /** 是否打印大标题 */
        boolean isTitleBig = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TITLE_BIG","0"));

        String storeName = LakalaApplication.getInstance().getStoreName();

        String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE","80");
        //打印纸张大小
        getPageSize(size);

        //对齐方式：居中
        AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
        //打印标题

        if(LakalaApplication.saleSet != null && StringUtils.isNotBlank(LakalaApplication.saleSet.getNotetitle())){
            // A non-blank note title from saleSet takes priority; when saleSet is null or the
            // title is blank, the store name is printed instead.
            String titleName = LakalaApplication.saleSet.getNotetitle();
            setTitlePrint(isTitleBig, titleName);
        }else{
            setTitlePrint(isTitleBig, storeName);
        }

        AidlUtil.getInstance().printText(formatPrintSplitLine(),normalTextSize,false,false);
        Date d = new Date();
        // Formatted with the device's default locale and time zone.
        String date = d.toLocaleString();
        //对齐方式：左对齐
        AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
        //打印基本信息
        AidlUtil.getInstance().printText(date,normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+billno,normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+LakalaApplication.getInstance().getLastLoginCode(),normalTextSize,false,false);

        //打印分隔线
        AidlUtil.getInstance().printText(formatPrintSplitLine(),normalTextSize,false,false);

        //打印商品信息
        String title = formatPrintLine( "",
                    printPrice ? "" : "",
                    printNum ? "" : "", // 数量
                    printTotal ? "" : ""); // 合计
        // The header row goes through the same column formatter as the items, so its padding
        // follows the same widths.
        AidlUtil.getInstance().printText(title,normalTextSize,false,false);
        // With a null list, the header row still prints but no item rows follow.
        if(orders != null){
            for(int i=0;i<orders.size();i++){
                BillOrder bo = orders.get(i);
                // formatPrintLine picks a column by argument position, so a hidden column is
                // passed an empty value rather than left out; dropping it would shift price into
                // the quantity slot.
                String info = formatPrintLine( bo.goods.name,
                        printPrice ? MathUtils.getFormatPlainString(bo.goods.sellprice) : "",
                        printNum ? MathUtils.getFormatPlainString(bo.num) : "", // 数量
                        printTotal ? MathUtils.getFormatPlainString(bo.totalprice) : ""); // 合计
                AidlUtil.getInstance().printText(info,normalTextSize,false,false);
            }

        }
        AidlUtil.getInstance().printText(formatPrintSplitLine(),normalTextSize,false,false);
        // Exceptions from here to the final feed are printed and swallowed, so the trailing
        // sendRawData still runs; failures before this point propagate to the caller.
        try{
            //应收
            AidlUtil.getInstance().printText(""+billMoney,normalTextSize,false,false);
            AidlUtil.getInstance().printText(""+getMoney,normalTextSize,false,false);
            AidlUtil.getInstance().printText(""+returnMoney,normalTextSize,false,false);

            // The member block prints only when a member code is present, with one blank line
            // above it; name, points and balance are printed as given, so a null shows as "null".
            if(StringUtils.isNotBlank(membercode)) {
                AidlUtil.getInstance().lineWrap(1);
                AidlUtil.getInstance().printText(""+membername,normalTextSize,false,false);
                AidlUtil.getInstance().printText(""+membercode,normalTextSize,false,false);
                AidlUtil.getInstance().printText(""+memberpoints,normalTextSize,false,false);
                AidlUtil.getInstance().printText(""+nowmoney,normalTextSize,false,false);
            }

            AidlUtil.getInstance().printText(formatPrintSplitLine(),normalTextSize,false,false);
            //结束语
            if(LakalaApplication.saleSet != null && (LakalaApplication.saleSet.getNoteend1()!=null||
                    LakalaApplication.saleSet.getNoteend2()!=null||LakalaApplication.saleSet.getNoteend3()!=null
                    ||LakalaApplication.saleSet.getNoteend4()!=null||LakalaApplication.saleSet.getNoteend5()!=null
                    ||LakalaApplication.saleSet.getNoteend6()!=null||LakalaApplication.saleSet.getNoteend7()!=null
                    ||LakalaApplication.saleSet.getNoteend8()!=null )){
                // The outer test only needs one of the eight notes to be non-null; each note is
                // then printed on its own only if non-blank, in order 1 through 8, so gaps are
                // skipped.
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend1(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend2(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend3(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend4(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend5(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend6(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend7(),normalTextSize,false,false);
                }
                if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8())){
                    AidlUtil.getInstance().printText(LakalaApplication.saleSet.getNoteend8(),normalTextSize,false,false);
                }
            }


            AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
            AidlUtil.getInstance().printText("",normalTextSize,false,false);

            AidlUtil.getInstance().lineWrap(3);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the try block whether or not it failed.
        AidlUtil.getInstance().sendRawData(new byte[]{});
    }
    /**
     * Prints the heading at titleBigText (40) when the flag is set, otherwise at titleTextSize
     * (35).
     */
    private void setTitlePrint(boolean isTitleBig, String params) {
        if (isTitleBig) {
            AidlUtil.getInstance().printText(params,titleBigText,false,false);
        } else {
            AidlUtil.getInstance().printText(params,titleTextSize,false,false);
        }
    }

    /**
     * 收银员对账凭证
     */
    public void pintCheckCashierTicket(String storename, String userid, String cashierchecktime, String firsttime, String lasttime, int cash_number, double cash_amount,
                                       int bank_number, double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number, double zhifubao_amount,
                                       int valuecard_number, double valuecard_amount, int other_number, double other_amount, int returnmoney_number, double returnmoney_amount,
                                       int order_number, double order_amount, int reject_number, double reject_amount, double recharge_total_amount, double recharge_cash_amount,
                                       double recharge_bank_amount, double recharge_weixin_amount, double recharge_zhifubao_amount, double recharge_other_amount){
        // Unlike the receipt, this slip ignores the paper size: its separators are fixed literals
        // and alignment is switched to center only around them.
        AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
        //打印标题
        AidlUtil.getInstance().printText("",titleTextSize,false,false);
        AidlUtil.getInstance().printText("-----------------------------",normalTextSize,false,false);
        AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());

        AidlUtil.getInstance().printText(""+storename,normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+userid,normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+cashierchecktime,normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+lasttime,normalTextSize,false,false);
        AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
        AidlUtil.getInstance().printText("-----------------------------",normalTextSize,false,false);
        AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());

        //现金
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        // Doubles print through Double.toString, so 12.5 shows as "12.5" and 100 as "100.0", not
        // rounded to two decimals.
        AidlUtil.getInstance().printText(""+cash_number+""+cash_amount,normalTextSize,false,false);

        //银行卡
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+bank_number+""+bank_amount,normalTextSize,false,false);

        //微信
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+weixin_number+""+weixin_amount,normalTextSize,false,false);

        //支付宝
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+zhifubao_number+""+zhifubao_amount,normalTextSize,false,false);

        //积分/储值卡
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+valuecard_number+""+valuecard_amount,normalTextSize,false,false);

        //其他
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+other_number+""+other_amount,normalTextSize,false,false);

        //退货
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+returnmoney_number+""+returnmoney_amount,normalTextSize,false,false);

        //订单
        AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        AidlUtil.getInstance().printText(""+order_number+""+order_amount,normalTextSize,false,false);

        // Only an amount exactly equal to zero takes the first branch; any other value, negative
        // included, prints the count and amount on separate lines.
        if(reject_amount==0.00){
            AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
            AidlUtil.getInstance().printText(""+"",normalTextSize,false,false);
        }else{
            AidlUtil.getInstance().printText(""+reject_number,normalTextSize,false,false);//驳回（信用）的数量
            AidlUtil.getInstance().printText(""+reject_amount,normalTextSize,false,false);//驳回（信用）的金额
        }

        AidlUtil.getInstance().sendRawData(ESCUtil.alignCenter());
        AidlUtil.getInstance().printText("-----------------------------",normalTextSize,false,false);
        AidlUtil.getInstance().sendRawData(ESCUtil.alignLeft());
        // The six recharge amounts print only when the total is not exactly zero; otherwise a
        // single fixed message replaces them, whatever the individual amounts hold.
        if(recharge_total_amount != 0.00){
            AidlUtil.getInstance().printText(""+recharge_total_amount,normalTextSize,false,false);//充值总金额
            AidlUtil.getInstance().printText(""+recharge_cash_amount,normalTextSize,false,false);//充值现金
            AidlUtil.getInstance().printText(""+recharge_bank_amount,normalTextSize,false,false);//充值银行
            AidlUtil.getInstance().printText(""+recharge_zhifubao_amount,normalTextSize,false,false);//充值支付宝金额
            AidlUtil.getInstance().printText(""+recharge_weixin_amount,normalTextSize,false,false);//充值微信金额
            AidlUtil.getInstance().printText(""+recharge_other_amount,normalTextSize,false,false);//充值其他金额
        }else{
            AidlUtil.getInstance().printText("无相应得充值记录！",normalTextSize,false,false);
        }
        // Feeds three lines, then makes one final raw send, in the same order as the receipt.
        AidlUtil.getInstance().lineWrap(3);
        AidlUtil.getInstance().sendRawData(new byte[]{});
    }


    /**
     * 对字符串进行格式化（注意：单个汉字占两个字符）
     * @param infos 依次为名称、单价、数量、合计四列，按纸张规格补齐宽度
     */
    public static String formatPrintLine(String... infos) {
        // Picks the column style from the stored paper size: 58 uses PS58 with a single-space gap,
        // 76 uses PS76, and 80 or any other value uses PS80; 80 and 76 use two-space gaps.
        String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        String line = "";
        PrintDev.PrintStyle ps;
        String split = "  ";
        // A null argument array yields an empty line.
        if (infos != null) {
            ps = PS80;
            if (PAPER80.equals(size)) {
                ps = PS80;
            } else if (PAPER76.equals(size)) {
                ps = PS76;
            } else if (PAPER58.equals(size)) {
                split = " ";
                ps = PS58;
            }
            // Position sets the column: index 0 is truncated and left-aligned with trailing
            // spaces, 1 to 3 are right-aligned with leading spaces, and arguments past the fourth
            // are ignored.
            for (int i = 0; i < infos.length; i++) {
                String content = infos[i];
                if (i == 0) {
                    content = subChineseString(content, ps.nameWidth);
                    line += content + getSpaceInfo(content, ps.nameWidth) + split;
                } else if (i == 1) {
                    line += getSpaceInfo(content, ps.priceWidth) + content
                        + split;
                } else if (i == 2) {
                    line += getSpaceInfo(content, ps.numWidth) + content
                        + split;
                } else if (i == 3) {
                    line += getSpaceInfo(content, ps.totalWidth) + content;
                }
            }
        }
        return line;
    }

    // 该函数实现了截取一半字符的功能,当后面一个是汉字时，如果大于size,则舍弃这个字
    public static String subChineseString(String data, int size) {
        // Bytes at index size and beyond become spaces, and negative bytes (those with the high
        // bit set) are counted in the first size bytes. The parity test below treats every
        // non-ASCII character as two bytes.
        String _result = "";
        try {
            byte[] _data = data.getBytes("");
            int chinese = 0;
            for(int i=0;i<_data.length;i++) {
                if(i>=size) {
                    _data[i] = ' ';
                }
                if (_data[i]<0)
                    chinese++;
            }
            // An odd count means the cut split a two-byte character, so its leading byte is
            // blanked too. For example, with size 3 and bytes a, b, x1, x2 (x negative), x2
            // becomes a space, the count is 1, byte 2 is blanked, and trimming leaves "ab".
            if (chinese%2!=0 && chinese >= 0) {
                _data[size-1]=' ';
            }
            _result = new String(_data,"");
            _result=_result.trim();
        } catch (Exception e) {
            // Any failure, including a null data, leaves the result as an empty string.
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * 生成空白字符串
     * @param name 要生成空白的字符串
     * @param width 空白的最大长度
     */
    public static String getSpaceInfo(String name, int width) {
        // Returns width minus the encoded byte length in spaces, so a 4-byte name at width 6 gets
        // two; a name as long as or longer than width gets none, because the loop never runs.
        byte[] bytes = null;
        try {
            bytes = name.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String space = "";
        if (name != null) {
            int remain = width - bytes.length;
            for (int i = 0; i < remain; i++) {
                space += " ";
            }
        }
        return space;
    }

    /**
     * 按打印纸规格返回每行字符数
     */
    public static int getPageSize(String paper) {
        // Gives characters per line: machine type 1 forces 48 whatever the paper; otherwise 58
        // gives 32, 76 gives 40, and 80 or any unknown size gives 42.
        int pageSize = 42;
        if (LakalaApplication.getMachType() == 1) {
            pageSize = 48;
        } else if (PAPER58.equals(paper)) {
            pageSize = 32;
        } else if (PAPER76.equals(paper)) {
            pageSize = 40;
        } else if (PAPER80.equals(paper)) {
            pageSize = 42;
        }
        return pageSize;
    }

    /**
     * Pads to length measured in encoded bytes and never truncates longer text. Centering puts the
     * odd extra on the right: a 2-byte source at length 7 gets 2 fill characters before it and 3
     * after. If the encoding lookup fails, the source is returned unchanged.
     */
    public static String fillStr(String source, int length, int align,
                                 char fillc) {
        int _sourceLen;
        try {
            _sourceLen = source.getBytes("").length;
        } catch (UnsupportedEncodingException e) {
            return source;
        }
        if (_sourceLen < length) {
            if (align == ALIGN_CENTER) {
                int _add = (length - _sourceLen) / 2;
                source = fill(_add, fillc) + source
                    + fill(length - _sourceLen - _add, fillc);
            } else if (align == ALIGN_LEFT) {
                source = source + fill(length - _sourceLen, fillc);
            } else {
                source = fill(length - _sourceLen, fillc) + source;
            }
        }
        return source;
    }

    /**
     * A length of zero or less returns an empty string.
     */
    public static String fill(int length, char fillc) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb = sb.append(fillc);
        }
        return sb.toString();
    }

    /**
     * A missing key gives 1, but a stored value that does not parse as an integer is caught and
     * gives 0.
     */
    public static int getPrintPageCount() {
        int count = 0;
        try {
            count = Integer.parseInt(SharedPreferencesUtil.getString(
                "COM_PRINT_PAGECOUNT", "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Separator width follows the stored paper size: 58 gets the shortest line, 76 a medium one,
     * and 80 or any unrecognised value the longest.
     */
    public static String formatPrintSplitLine() {
        String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE","80");
        String line = "------------------------------------------------";
        if (PAPER80.equals(size)) {
            line = "------------------------------------------------";
        } else if (PAPER76.equals(size)) {
            line = "--------------------------------------------";
        } else if (PAPER58.equals(size)){
            line = "--------------------------------";
        }
        return line;
    }

    /**
     * 打开钱箱
     */
    public static boolean openSunmiKickOutCashDrawer() {
        // Returns false only if sendRawData throws; true means the bytes were handed over without
        // an exception, not that the drawer opened.
        boolean isSuccess = true;
        byte[] bytes = new byte[] {};
        try {
            AidlUtil.getInstance().sendRawData(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

}
