/*
 * Builds receipt print jobs as lists of byte arrays and sends them to the printer driver that
 * matches the machine type from LakalaApplication.getMachType(). The static builders
 * (getPrintPage, getMallPrintPage, getMemcharge, PrintCashierTicket) start each list with
 * CMD_INIT, add a title through getHead and GB2312-encoded text rows whose columns are padded by
 * formatPrintLine, fillStr or getSpaceInfo. Three of them end with getFooter's machine-specific
 * paper feed and optional cut. Paper width comes from the PRINT_PAPER_SIZE preference ("58", "76"
 * or "80"), which is read again on every call, so a settings change takes effect on the next
 * receipt. The instance methods send a built list through printData, so getInstance must run
 * first: it initialises the driver for the machine type and, for type 6, opens the static USB
 * pointer.
 */
package com.calveria.bypos.dev;

import android.content.Context;
import android.widget.Toast;

import com.caysn.printerlibs.printerlibs_caysnpos.printerlibs_caysnpos;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.dev.gprinter.PrintData;
import com.calveria.bypos.dev.kspos_40.KSPOS_CustomDisplay;
import com.calveria.bypos.dev.kspos_40.KSPOS_PrintData;
import com.calveria.bypos.dev.rictos.CustomDisplay;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.MallOrder;
import com.calveria.bypos.entity.MallOrderGoods;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.entity.SellLogRela;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.TLog;
import com.posin.device.SDK;
import com.sun.jna.Pointer;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrintDev {
	/**
	 * Shared singleton. It is created lazily by getInstance and cleared by reload, by close and by
	 * a failed initialisation, so the next getInstance call initialises the drivers again.
	 */
	static PrintDev instance = null; 
	/**
	 * Context passed to the drivers for machine types 1 and 2, and used for the Toast shown when a
	 * USB write fails.
	 */
	Context ctx;
	/**
	 * Column widths, in GB2312 bytes, for the name, price, quantity and total columns of
	 * formatPrintLine; a Chinese character counts as two bytes.
	 */
	public static class PrintStyle {
		public int nameWidth;
		public int priceWidth;
		public int numWidth;
		public int totalWidth;
		public PrintStyle(int nameWidth, int priceWidth, int numWidth, int totalWidth) {
			this.nameWidth = nameWidth;
			this.priceWidth = priceWidth;
			this.numWidth = numWidth;
			this.totalWidth = totalWidth;
		}
	}
	/**
	 * Values compared against the PRINT_PAPER_SIZE preference.
	 */
	public static final String PAPER58 = "58";
	public static final String PAPER76 = "76";
	public static final String PAPER80 = "80";
	
	/**
	 * Alignment codes for fillStr; any value other than ALIGN_CENTER or ALIGN_LEFT pads on the
	 * left, which right-aligns the text.
	 */
	public static final int ALIGN_LEFT = 11;
	public static final int ALIGN_CENTER = 12;
	public static final int ALIGN_RIGHT = 13;
	   
	/**
	 * USB printer handle opened in getInstance for machine type 6 and written through by
	 * printData; it stays unset when the USB_PORT preference is empty.
	 */
	static private Pointer pointer;
	
	/**
	 * Added to the front of every page the builders produce; these arrays are shared, so they must
	 * not be modified.
	 */
	public static final byte[] CMD_INIT = { 0x1B, 0x40 };	
	public static final byte[] CMD_CUT = { 0x1d, 0x56,  0x00 };
	
	
	/**
	 * Row widths with separators: 80 mm gives 22+2+6+2+6+2+6 = 46 bytes, and 58 mm gives
	 * 13+1+4+1+4+1+4 = 28 bytes against its 32-column page.
	 */
	static PrintStyle PS80 = new  PrintStyle(22,6,6,6);
	static PrintStyle PS76 = new  PrintStyle(18,6,6,6);
	static PrintStyle PS58 = new  PrintStyle(13,4, 4,4);
	
	
	/**
	 * Private; instances exist only through getInstance.
	 */
	private PrintDev(Context ctx)
	{
		this.ctx = ctx;
	}
	
	/**
	 * Forgets the current instance and runs getInstance again so the driver for the current
	 * machine type is reinitialised; returns null when that initialisation fails.
	 */
	public static PrintDev reload(Context ctx)
	{
		if(instance != null) {
			instance = null;
		}
		PrintDev r = null;
		try {
			r = PrintDev.getInstance(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("reload 出现异常");
		}
		return r;
	}
	
	/**
	 * For machine type 2 the driver's init is called before the instance is dropped; in every path
	 * instance ends up null, so the next getInstance starts fresh.
	 */
	public static void close(Context ctx)
	{
		if(instance != null)
		{
			try {
				switch (LakalaApplication.getMachType()) {
					case 2:
						PrintData.init(ctx);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("初始化异常");
				instance = null;
			}
			
		}
		instance = null;
	}
	
	/**
	 * Not synchronised. If any driver initialisation throws an Exception, instance is reset and
	 * null is returned, so callers must check for null; for type 1 SDK.init failures are caught as
	 * Throwable and leave the instance in place.
	 */
	public static PrintDev getInstance(Context ctx)
	{
		if(instance == null)
		{
			try {
				//如果打印库尚未初始化
				instance = new PrintDev(ctx);
				switch (LakalaApplication.getMachType()) {
				case 0:
					// Type 0 initialises the printer and the customer display only when their
					// configured serial port is not the "无设备" (no device) value; an unset port
					// reads as "" and still triggers initialisation.
					if(!getPrintPort().equals("无设备"))
						com.calveria.bypos.dev.rictos.PrintData.init();
					if(!getDisplayPort().equals("无设备"))
						CustomDisplay.init();
					break;
				case 1: // PosIn
					try {
						SDK.init(ctx);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				case 2: // Tyajia
					PrintData.init(ctx);
					break;
				case 3:
					com.calveria.bypos.dev.rictos.PrintData.init();
					CustomDisplay.init();
					break;
				case 4:
					KSPOS_PrintData.init();
					KSPOS_CustomDisplay.init();
					break;
				case 6:
					// The USB_PORT preference holds the string passed to the Caysn open call; when
					// it is empty, pointer is left as it was.
					String aPrinterPath= SharedPreferencesUtil.getString("USB_PORT","");
					if(!"".equals(aPrinterPath))
					    pointer =printerlibs_caysnpos.INSTANCE.CaysnPos_OpenUsbVidPidStringA(aPrinterPath);
					break;
				default:
					break;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("初始化异常");
				instance = null;
			}
		}
		return instance;
	}
	
	
	/**
	 * Number of character columns per line, used to centre text with fillStr. Machine type 1
	 * always uses 48 whatever the paper, and an unknown size falls back to 42.
	 */
	public static int getPageSize(String size)
	{
		if(LakalaApplication.getMachType()==1)
			return 48;
		if("58".equals(size))
			return 32;
		if("76".equals(size))
			return 40;
		if("80".equals(size))
			return 42;
		return 42;
	}
	/**
	 * Measures width in GB2312 bytes, so each Chinese character takes two columns. Example: "谢谢惠顾"
	 * is 8 bytes; centring it to 42 adds 17 spaces on each side. Text already at or over size is
	 * returned unchanged, not truncated, and no newline is added.
	 */
	public static String fillStr(String sourcestr,int size,int aligntype,char fillchar)
	{
		try
		{
			int rbytelen = sourcestr.getBytes("GB2312").length;
			if(rbytelen < size)
			{
				if(aligntype==ALIGN_CENTER)
				{
					// An odd remainder goes to the right side: 7 bytes centred in 32 gives 12
					// spaces before and 13 after.
					int halflen = (size - rbytelen)/2;	
					sourcestr = fill(halflen,fillchar)+sourcestr+fill(size - rbytelen - halflen,fillchar);
				}
				else if(aligntype==ALIGN_LEFT)
				{
					sourcestr = sourcestr + fill(size - rbytelen, fillchar);
				}
				else 
				{
					sourcestr = fill(size - rbytelen, fillchar) + sourcestr;
				}
			}
		}
		catch(UnsupportedEncodingException e) 
		{
		}
		return sourcestr;
	}
	
	/**
	 * Returns an empty string when count is zero or negative, which happens when callers pad text
	 * that is already too wide.
	 */
	public static String fill(int count,char fillc)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<count;i++)
		{
			sb = sb.append(fillc);
		}
		return sb.toString(); 
	}
	
	/**
	 * Member top-up slip. Unlike the other builders it does not call getFooter, so it ends with
	 * three blank lines and never cuts the paper. nowmoney is printed with float string
	 * conversion.
	 */
	public static List<byte[]> getMemcharge(String membername,String membercode,String memberphone,String rechargemoney,String sendmoney,float nowmoney,String paymethod,String operator)
	{
		List<byte[]> list = new ArrayList<byte[]>();
		// 初始化打印机
		list.add(CMD_INIT);
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE","80");
		int pagesize = getPageSize(size);
		// 小票头部 打印标题
		getHead(list,"储值卡充值凭证",pagesize);
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());
		Date d = new Date();
		// Date text follows the device locale's format.
		String saleDate = d.toLocaleString();
		try
		{
			list.add(("会员姓名："+membername+"\n").getBytes("gb2312"));
			list.add(("会员号："+membercode+"\n").getBytes("gb2312"));
			list.add(("手机号码："+memberphone+"\n").getBytes("gb2312"));
			list.add(("充值金额："+rechargemoney+"\n").getBytes("gb2312"));
			list.add(("赠送金额："+sendmoney+"\n").getBytes("gb2312"));
			list.add(("会员余额："+nowmoney+"\n").getBytes("gb2312"));
			list.add(("付款方式："+paymethod+"\n").getBytes("gb2312"));
			list.add(("充值时间："+saleDate+"\n").getBytes("gb2312"));
			list.add(("操作员："+operator+"\n").getBytes("gb2312"));
			list.add(formatPrintSplitLine().getBytes());
			list.add(("\n").getBytes("gb2312"));
			list.add(("\n").getBytes("gb2312"));
			list.add(("\n").getBytes("gb2312"));
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Mall order receipt. The store, order number, contact and address rows appear only when the
	 * store name is not blank. Columns use the fixed widths of getSpace (22) and getPrice (6)
	 * rather than the paper-size styles.
	 */
	public static  List<byte[]> getMallPrintPage(MallOrder order)
	{
		List<byte[]> list = new ArrayList<byte[]>();
		// 初始化打印机
		list.add(CMD_INIT);
		// 小票头部 打印门店和订单信息
		String sshopname = LakalaApplication.getInstance().getStoreName();
		if(StringUtils.isNotBlank(sshopname))
		{
			try
			{
				list.add(("  "+sshopname+"            "+"移动商城订单  \n").getBytes("gb2312"));
				list.add(("  NO:"+order.getOrderno() +"        用户名"+":"+order.getUsername()+"\n").getBytes("gb2312"));
				list.add(("联系方式 :"+order.getContact() +"\n" ).getBytes("gb2312"));
				list.add(("地址"+":"+order.getAddress()+"\n").getBytes("gb2312"));
			}catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		// 销售日期
		Date d = new Date();
		String saleDate = d.toLocaleString();
		try {
			list.add((saleDate + "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());
		// 打印标题
		String line = "商品名"
				+ getSpace("商品名")
				+ "  价格"
				+ getPrice("价格")
				+ " 数量"+ getPrice("数量")
				+"   小计"+ "\n";
		
		try 
		{
			list.add(line.getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());

		// 打印商品列表
		List<MallOrderGoods> ticket = order.getGoodsList();
		if (ticket != null) {
			for (int i = 0; i < ticket.size(); i++) {
				MallOrderGoods bo = ticket.get(i);
				
				// The price is left-aligned and padded after it, while the quantity and the total
				// are right-aligned by padding placed before them, each in 6 bytes.
				line = bo.goodsname
						+ getSpace(bo.goodsname)+ "  "
						+ bo.price
						+ getPrice(bo.price + "")+"  "
						+ getPrice(bo.goodsnum + "")
						+ bo.goodsnum+"  "
						+ getPrice(bo.totalprice + "")
						+ bo.totalprice + "\n";
				TLog.i("line:" + line);
				try {
					list.add(line.getBytes("gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());
		// 合计
		try
		{
			list.add(("总金额:"+order.getOrderamount()+"\n").getBytes("gb2312"));
			list.add(formatPrintSplitLine().getBytes());
			list.add(("                          谢谢惠顾\n").getBytes("gb2312"));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		getFooter(list);
		return list;
	}
	/**
	 * Lays out up to four columns. Column 0 is cut to nameWidth by subChineseString and padded
	 * after; columns 1 to 3 are padded before, which right-aligns them, but are not cut, so an
	 * over-wide value pushes the rest of the row right. Arguments past the fourth are ignored.
	 * Example at 80 mm: ("可乐","3.5","2","7") gives "可乐", 18 spaces, 2 spaces, "   3.5", 2 spaces,
	 * "     2", 2 spaces, "     7".
	 */
	public static  String formatPrintLine(String ...strings)
	{
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", PAPER80);
		PrintStyle ps;
		String s="";
		// The gap between columns is a single space on 58 mm paper so the row fits 32 columns.
		String spc = "  ";
		if(PAPER80.equals(size)) {
			ps = PS80;
		} else if(PAPER76.equals(size)) {
			ps = PS76;
		} else if(PAPER58.equals(size)) {
			ps = PS58;
			spc = " ";
		} else {
			ps = PS80;
		}
		
		if(strings!=null)
		{
			
			for(int i=0;i<strings.length;i++)
			{
				String si = strings[i];
				if(i==0)
				{
					si = subChineseString(si,ps.nameWidth);
					String name = si + getSpaceInfo(si,ps.nameWidth)+spc;
					s = s +name;
				}
				else if(i==1)
				{
					si = getSpaceInfo(si,ps.priceWidth)+si;
					s = s + si+spc;
				}
				else if(i==2)
				{
					si = getSpaceInfo(si,ps.numWidth) + si;
					s = s + si+spc;
				}
				else if(i==3)
				{
					si = getSpaceInfo(si,ps.totalWidth) + si;
					s = s + si;
				}
			}
		}
		return s;
	}
	
	
	/**
	 * Run of spaces ending in a newline, used only by the last encoding fallback of getPrintPage's
	 * closing line.
	 */
	public static  String formatPrintSpace()
	{
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
		String line="                       \n";
		if("80".equals(size))
		{
			line="                       \n";
		}
		else if("76".equals(size))
		{
			line="                       \n";
		}
		else if("58".equals(size))
		{
			line="            \n";
		}
		return line;

	}
	 
	
	/**
	 * Gives 48, 44 or 32 dashes for 80, 76 or 58 mm paper; any other size gets the 48-dash line.
	 */
	public static  String formatPrintSplitLine()
	{
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
		String line="------------------------------------------------\n";
		if("80".equals(size))
		{
			line="------------------------------------------------\n";
		}
		else if("76".equals(size))
		{
			line="--------------------------------------------\n";
		}
		else if("58".equals(size))
		{
			line="--------------------------------\n";
		}
		return line;

	}
	/**
	 * Sales receipt. Item rows come from whichever of ticket, detail and sellLogRela are non-null;
	 * the callers here each pass just one. The member block is printed only when membercode is not
	 * blank. Each attachs entry is added as it is, with no newline appended.
	 */
	public static List<byte[]> getPrintPage(String billno,String billMoney,String getMoney,String returnMoney,String membername,String membercode 
				,String memberpoints,String nowmoney, String[] attachs, ArrayList<BillOrder> ticket,ArrayList<PaymentDetail> detail,List<SellLogRela> sellLogRela)
	{

		List<byte[]> list = new ArrayList<byte[]>();
		// 初始化打印机
		list.add(CMD_INIT);
		// 小票头部 打印每页长度 对应不同打印机纸
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE","80");
		int pagesize = getPageSize(size);
		// 小票头部 打印标题
		String sshopname = LakalaApplication.getInstance().getStoreName();
		// The configured note title is used when set; otherwise the store name.
		if(LakalaApplication.saleSet!=null&&LakalaApplication.saleSet.getNotetitle()!=null)
			getHead(list,LakalaApplication.saleSet.getNotetitle(),pagesize);
		else
			getHead(list,sshopname,pagesize);
		//销售日期
		Date d = new Date();
		String saleDate = d.toLocaleString();
		try {
			list.add((saleDate + "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The bill number is encoded with the platform default charset, unlike the GB2312 lines
		// around it.
		list.add(("NO:" + billno + "\n").getBytes());
		// 收银员 打印当前操作收银员
		try {
			list.add((
					"收银员"+ ":" + LakalaApplication.getInstance().getLastLoginCode()
					+ "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());
		// A column is shown unless its preference is exactly "0"; a missing preference reads as ""
		// and so counts as shown.
		boolean printNum = false;
		if(!"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", ""))){
			printNum = true;
		}
				
		boolean printPrice= false;
		if(!"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", ""))){
			printPrice = true;
		}
		boolean printTotal= false;
		if(!"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", ""))){
			printTotal = true;
		}
		boolean printCode =false;
		if(!"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", ""))){
			printCode = true;
		}
		// 打印标题
		String line = formatPrintLine( "商品名"
				,printPrice?"价格":""
				,printNum?"数量":""
				,printTotal?"小计":"")
				+"\n";
		
		TLog.i("line:" + line);
		try {
			list.add(line.getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());

		// 打印商品列表
		if (ticket != null) {
			for (int i = 0; i < ticket.size(); i++) {
				BillOrder bo = ticket.get(i);
				
				// When IS_PRINT_BARCODE is "1", the goods code is printed on its own line above
				// each item row; the preference is read again for every row.
				if (SharedPreferencesUtil.getString("IS_PRINT_BARCODE", "0").equals("1")) {
					try {
						list.add((bo.goods.code+"\n").getBytes("gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				 line = formatPrintLine( bo.goods.name
						,printPrice?MathUtils.getFormatPlainString(bo.goods.sellprice):""
						,printNum?MathUtils.getFormatPlainString(bo.num):""
							,printTotal?MathUtils.getFormatPlainString(bo.totalprice):"")
						+"\n";
				TLog.i("line:" + line);
				try {
					list.add(line.getBytes("gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
			}
		}
		if(detail!=null)
		{
			for (int i = 0; i < detail.size(); i++) {
				PaymentDetail bo = detail.get(i);
				
				if (SharedPreferencesUtil.getString("IS_PRINT_BARCODE", "0").equals("1")) {
					try {
						list.add((bo.getShopcode()+"\n").getBytes("gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				 line = formatPrintLine( bo.goodsname
						,printPrice?MathUtils.getFormatPlainString(bo.price):""
						,printNum?MathUtils.getFormatPlainString(bo.count):""
							,printTotal?MathUtils.getFormatPlainString(bo.total):"")
						+"\n";
				TLog.i("line:" + line);
				try {
					// Only payment-detail rows honour SYS_PRINT_CODE_IMG; the product id line
					// comes after any shop-code line and before the item row.
					if (printCode)
						list.add((bo.productid+"\n").getBytes("gb2312"));
					list.add(line.getBytes("gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if(sellLogRela!=null) {
			for (int i = 0; i < sellLogRela.size(); i++) {
				SellLogRela bo = sellLogRela.get(i);
				
				if (SharedPreferencesUtil.getString("IS_PRINT_BARCODE", "0").equals("1")) {
					try {
						list.add((bo.getShopcode()+"\n").getBytes("gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				 line = formatPrintLine( bo.getProductname()
						,printPrice?MathUtils.getFormatPlainString(bo.getSellprice()):""
							,printNum?MathUtils.getFormatPlainString(bo.getCount()):""
							,printTotal?MathUtils.getFormatPlainString(bo.getTotal()):"")
						+"\n";
				TLog.i("line:" + line);
				try {
					list.add(line.getBytes("gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		// 打印一条分割线
		list.add(formatPrintSplitLine().getBytes());
		// 合计
		try {
			list.add(("总金额:"  +billMoney+"\n").getBytes("gb2312"));
			list.add(("收  款:"  +getMoney+"\n").getBytes("gb2312"));
			list.add(("找  零:"  +returnMoney+"\n").getBytes("gb2312"));
			if(StringUtils.isNotBlank(membercode))
			{
				list.add(("\n").getBytes("gb2312"));
				list.add(("会员名:"+membername+"\n").getBytes("gb2312"));
				list.add(("会员号:"+membercode+"\n").getBytes("gb2312"));
				list.add(("积分:"+memberpoints+"\n").getBytes("gb2312"));
				list.add(("会员余额:"+nowmoney+"\n").getBytes("gb2312"));
			}
			// 打印一条分割线
			list.add(formatPrintSplitLine().getBytes());
			
			// 打印附加消息内容
			if(attachs!=null&&attachs.length>0)
			{
				for(String str : attachs)
					list.add(str.getBytes("gb2312"));
				
			}
			
			// 打印票尾信息
			try
			{
				// With no sale settings, or all eight note-end fields null, a centred "谢谢惠顾"
				// closes the receipt. Otherwise each non-blank note end is centred on its own
				// line, so fields that are all blank or null in mixed form print no closing line
				// at all.
				if(LakalaApplication.saleSet!=null)
				{
					if(LakalaApplication.saleSet.getNoteend1()==null&&LakalaApplication.saleSet.getNoteend2()==null&&LakalaApplication.saleSet.getNoteend3()==null&&LakalaApplication.saleSet.getNoteend4()==null
						&&LakalaApplication.saleSet.getNoteend5()==null&&LakalaApplication.saleSet.getNoteend6()==null&&LakalaApplication.saleSet.getNoteend7()==null&&LakalaApplication.saleSet.getNoteend8()==null)
					{
						//窗体居中打印
						list.add(fillStr("谢谢惠顾",pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));	
					}
					else
					{
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend1()))
						{
							list.add(fillStr(LakalaApplication.saleSet.getNoteend1(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend2()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend2(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend3()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend3(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend4()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend4(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend5()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend5(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend6()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend6(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend7()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend7(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
						if(StringUtils.isNotBlank(LakalaApplication.saleSet.getNoteend8()))
						{	
							list.add(fillStr(LakalaApplication.saleSet.getNoteend8(),pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));
						}
					}
				}
				else
				{
					//窗体居中打印
					list.add(fillStr("谢谢惠顾",pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));	
				}
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the closing text is tried again without centring, then with
				// formatPrintSpace padding.
				try
				{
					list.add(("谢谢惠顾").getBytes("gb2312"));
				}catch(UnsupportedEncodingException e1)
				{
					
					try {
						list.add((formatPrintSpace()+"谢谢惠顾\n").getBytes("gb2312"));
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getFooter(list);

			
		return list;
	}
	
	/**
	 * Cashier reconciliation slip. Amounts are joined with double string conversion, so 12.5
	 * prints as "12.5" rather than "12.50", and values of 10,000,000 or more print in exponent
	 * form.
	 */
	public static List<byte[]> PrintCashierTicket(String storename,String userid,String cashierchecktime,String firsttime,String lasttime,
			int cash_number,double cash_amount,int bank_number,double bank_amount,int weixin_number,double weixin_amount,
			int zhifubao_number,double zhifubao_amount,int valuecard_number,double valuecard_amount,int other_number,double other_amount,
			int returnmoney_number,double returnmoney_amount,int order_number,double order_amount,int reject_number,double reject_amount,
			double recharge_total_amount,double recharge_cash_amount,double recharge_bank_amount,double recharge_weixin_amount,double recharge_zhifubao_amount,double recharge_other_amount)
	{

		List<byte[]> list = new ArrayList<byte[]>();
		// 初始化打印机
		list.add(CMD_INIT);
		// 小票头部 打印每页长度 对应不同打印机纸
		String size = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE","80");
		int pagesize = getPageSize(size);
		LakalaApplication.getInstance().getStoreName();

		try{
			//窗体居中打印
			list.add(fillStr("收银对账",pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));	
			
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		list.add(formatPrintSplitLine().getBytes());
		
		try {
			
		
			list.add(("营业门店:"+storename+"\n").getBytes("gb2312"));
			list.add(("收银员:"+userid+"\n").getBytes("gb2312"));
			list.add(("对账日期:"+cashierchecktime+"\n").getBytes("gb2312"));
			list.add(("首笔时间:"+firsttime+"\n").getBytes("gb2312"));
			list.add(("末笔时间:"+lasttime+"\n").getBytes("gb2312"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list.add(formatPrintSplitLine().getBytes());
		try {
			
			list.add(("现金:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+cash_number+"       金额"+cash_amount+"\n").getBytes("gb2312"));
			list.add(("银行卡:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+bank_number+"       金额"+bank_amount+"\n").getBytes("gb2312"));
			list.add(("微信:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+weixin_number+"       金额"+weixin_amount+"\n").getBytes("gb2312"));
			list.add(("支付宝:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+zhifubao_number+"       金额"+zhifubao_amount+"\n").getBytes("gb2312"));
			list.add(("储值卡:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+valuecard_number+"       金额"+valuecard_amount+"\n").getBytes("gb2312"));
			list.add(("其他支付:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+other_number+"       金额"+other_amount+"\n").getBytes("gb2312"));
			list.add(("支出找零:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+returnmoney_number+"       金额"+returnmoney_amount+"\n").getBytes("gb2312"));
			list.add(("订单总计:"+"\n").getBytes("gb2312"));
			list.add(("笔数:"+order_number+"       金额"+order_amount+"\n").getBytes("gb2312"));
			// When there are no refunds, fixed text replaces both refund rows and reject_amount is
			// not printed.
			if(reject_number==0)
			{
				list.add(("退款笔数:无退款订单！\n").getBytes("gb2312"));
				list.add(("退款金额：退款金额为0.00！\n").getBytes("gb2312"));
			}
			else
			{	
				list.add(("退款笔数:"+reject_number+"\n").getBytes("gb2312"));
				list.add(("退款金额:"+reject_amount+"\n").getBytes("gb2312"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list.add(formatPrintSplitLine().getBytes());
		
		// The recharge block appears only when the total is non-zero, and then prints every method
		// even if its own amount is zero; otherwise a centred "no recharge record" line is
		// printed.
		if(recharge_total_amount!=0)
		{
			try {
				list.add(("充值总金额:"+recharge_total_amount+"\n\n").getBytes("gb2312"));
				list.add(("现金充值:"+recharge_cash_amount+"\n").getBytes("gb2312"));
				list.add(("银行卡充值:"+recharge_bank_amount+"\n").getBytes("gb2312"));
				list.add(("支付宝充值:"+recharge_zhifubao_amount+"\n").getBytes("gb2312"));
				list.add(("微信充值:"+recharge_weixin_amount+"\n").getBytes("gb2312"));
				list.add(("其他充值:"+recharge_other_amount+"\n\n\n").getBytes("gb2312"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				list.add(fillStr("无相应充值记录！",pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));	
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
		}
		

		getFooter(list);

			
		return list;
	}
	
	
	
	/**
	 * Adds the paper feed and cut for the current machine type: type 1 gets five newlines and a
	 * cut, type 2 four and a cut, types 3, 4 and 6 six newlines with no cut, and type 0 the
	 * configured number of blank lines, plus a cut when SYSCOM_PRINT_CUTPAPER is "1". Type 5 and
	 * unknown types add nothing.
	 */
	private static void getFooter(List<byte[]> list)
	{
		try
		{
			// 根据机器类型决定走纸多少
			if(LakalaApplication.getMachType() == 1)
			{
				byte[] bt = "\n\n\n\n\n".getBytes("gb2312");
				list.add(bt);	
				list.add(CMD_CUT);
			}
			if(LakalaApplication.getMachType() == 2)
			{
				byte[] bt = "\n\n\n\n".getBytes("gb2312");
				list.add(bt);	
				list.add(CMD_CUT);
			}
			if(LakalaApplication.getMachType() == 3)
			{
                byte[] bt = "\n\n\n\n\n\n".getBytes("gb2312");
				list.add(bt);
			}
			if(LakalaApplication.getMachType() == 4)
			{
                byte[] bt = "\n\n\n\n\n\n".getBytes("gb2312");
				list.add(bt);
			}
			if(LakalaApplication.getMachType() == 6)
			{
                byte[] bt = "\n\n\n\n\n\n".getBytes("gb2312");
				list.add(bt);
			}

			if(LakalaApplication.getMachType() == 0) {
				
				String str = "";	
				// The blank-line count is read from preferences again on each loop test; zero or
				// an unparsable value adds no feed.
				for(int i=0;i<getPrintBlankLine();i++)
				{
					str += '\n';	
				}
				if(str.length()>0)
				{
					byte[] bt = str.getBytes("gb2312");
					list.add(bt);
				}
				//判断是否切纸
				if(getPrintCut())
					list.add(CMD_CUT);
			}

			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Machine type 2 gets a leading blank line. When SYS_PRINT_TITLE_BIG is "1", the title is
	 * wrapped in the bold, big-font and centre command bytes, then the normal, bold-off and left
	 * commands. Those bytes are all below 0x80, which GB2312 keeps one to one, so building them
	 * into a String and encoding it again leaves them intact. Otherwise the title is centred with
	 * spaces to pagesize.
	 */
	private static void getHead(List<byte[]> list, String title ,int pagesize)
	{
		try 
		{
			// 根据机器类型决定走纸多少
			if(LakalaApplication.getMachType() == 2)
			{
				list.add("\n".getBytes("gb2312"));
			}
			if(getPrintTitleBig())
			{
				// 当前默认 所有大标题打印都将居中
				// 字体是否加粗各个设备不统一。
				byte[] bigfont = fontBig();
				byte[] boldfont = boldOn();
				byte[] noboldfont = boldOff();
				byte[] normalfont = fontNormal();
				byte[] centerfont = alignCenter();
				byte[] leftfont = alignLeft();
				//重新拼接
				if(LakalaApplication.getMachType() == 1)
				{
					bigfont[0] = 0x1D;
					bigfont[1] = 0x21;
					bigfont[2] = 0x11;
					
					normalfont[0] = 0x1D;
					normalfont[1] = 0x21;
					normalfont[2] = 0x00;
				}
				try {
					title = new String(boldfont,"gb2312") + new String(bigfont,"gb2312") + new String(centerfont,"gb2312") + title + "\n"+new String(normalfont,"gb2312")+new String(noboldfont,"gb2312")+new String(leftfont,"gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				byte[] bt = title.getBytes("gb2312");
				list.add(bt);
				// Machine type 1 gets an extra blank line after the big title.
				if(LakalaApplication.getMachType() == 1)
				{
					list.add(("\n").getBytes("gb2312"));
				}
				
			}
			else
			{
				//窗体居中打印
				list.add(fillStr(title,pagesize,ALIGN_CENTER,' ').getBytes("gb2312"));	
			}
		} catch (UnsupportedEncodingException e1) {
			try 
			{
				list.add(title.getBytes("gb2312"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}	
	
	/**
	 * Returns count minus the GB2312 byte length of name in spaces, or "" when name already fills
	 * count. Example: "价格" is 4 bytes, so count 6 gives 2 spaces.
	 */
	public static String getSpaceInfo(String name,int count)
	{
		byte[] name_byte = null;
		try {
			name_byte = name.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String space = "";
		if (name != null) {
			int nameleng = count - name_byte.length;
			for (int i = 0; i < nameleng; i++) {
				space = space + " ";
			}
		}
		return space;
	}

	/**
	 * Fixed 6-byte width used by the mall receipt's price, quantity and total columns.
	 */
	public static String getPrice(String name) {
		return getSpaceInfo(name,6);
	}

	/**
	 * Fixed 22-byte width used by the mall receipt's name column.
	 */
	public static String getSpace(String name) {
		return getSpaceInfo(name,22);
	}

	/**
	 * Cuts data to len GB2312 bytes by blanking every byte from len onward and then trimming; trim
	 * also removes spaces at the start and end of the original text. Only bytes with the high bit
	 * set inside the first len are counted, because later ones are blanked before the check.
	 */
	public static String subChineseString(String data ,int len)
	{
		String _result = "";
		try
		{
			byte[] _data = data.getBytes("gb2312");
			int chinese = 0;
			for(int i=0;i<_data.length;i++)
			{
				if(i>=len)
					_data[i]=' ';
				if(_data[i]<0)
				{
					++chinese;
				}
			}
			// 截断在汉字中间时，去掉半个汉字
			if(!(chinese%2==0))
			{
				if(chinese >= 0)
				{
					_data[len - 1] = ' ';
				}
			}
			_result = new String(_data,"gb2312");
			_result = _result.trim();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return _result;
	}
	
	public static String getPrintPort()
	{
		return SharedPreferencesUtil.getString("SYS_COM_PRINT_PORT","");
	}
	public static String getPrintbaudrate()
	{
		return SharedPreferencesUtil.getString("SYS_COM_PRINT_BAUDRATE","");
	}
	public static String getDisplayPort()
	{
		return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_PORT","");
	}
	public static String getDisplaybaudrate()
	{
		return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_BAUDRATE","");
	}
	/**
	 * Extra feed lines for machine type 0; a non-numeric value gives 0.
	 */
	public static int getPrintBlankLine()
	{
		int rval = 0;
		try
		{
			rval = Integer.parseInt(SharedPreferencesUtil.getString("SYSCOM_PRINT_BLANKLINE","0"));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return rval;
	}
	
	/**
	 * Number of copies printed by printTicket and PrintCheckTicket; the default is 1, and an
	 * unparsable value gives 0, so no copy is printed.
	 */
	public static int getPrintPageCount()
	{
		int rval = 0;
		try
		{
			rval = Integer.parseInt(SharedPreferencesUtil.getString("COM_PRINT_PAGECOUNT","1"));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return rval;
	}
	
	/**
	 * True only when SYSCOM_PRINT_CUTPAPER is exactly "1"; getFooter reads it for machine type 0.
	 */
	public static boolean getPrintCut()
	{
		try
		{
			String _cut = SharedPreferencesUtil.getString("SYSCOM_PRINT_CUTPAPER","0");
			if(_cut==null)
				_cut="";
			if(_cut.equals("1")) //0 => false 1 => true
				return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when SYS_PRINT_TITLE_BIG is exactly "1"; it chooses getHead's big-title path.
	 */
	public static boolean getPrintTitleBig()
	{
		try
		{
			String _cut = SharedPreferencesUtil.getString("SYS_PRINT_TITLE_BIG","0");
			if(_cut==null)
				_cut="";
			if(_cut.equals("1")) //0 => false 1 => true
				return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
	//大号字体
	public static byte[] fontBig()
	{
		// Each of these helpers allocates a new array per call, so callers such as getHead may
		// change the result freely.
		byte[] result = { 0x1b, 0x21, 0x21 };
		return result;
	}
	
	//普通标题，还原之前格式。
	public static byte[] fontNormal()
	{
		byte[] result = { 0x1b, 0x21, 0x00 };
		return result;
	}
	//字体加粗
	public static byte[] boldOn()
	{
		byte[] result = { 0x1b, 0x45, 0x0f };
		return result;
	}
	//字体不加粗
	public static byte[] boldOff()
	{
		byte[] result = { 0x1b, 0x45, 0x00 };
		return result;
	}
	//左对齐
	public static byte[] alignLeft()
	{
		byte[] result = { 0x1b, 0x61, 0x00 };
		return result;
	}
	//居中对齐
	public static byte[] alignCenter()
	{
		byte[] result = { 0x1b, 0x61, 0x01 };
		return result;
	}
	//右对齐
	public static byte[] alignRight()
	{
		byte[] result = { 0x1b, 0x61, 0x02 };
		return result;
	}

	/*****************************************
	 * 
	 * 单据明细打印方法部分
	 * 
	 *****************************************/
	public boolean printMallOrder(MallOrder order)
	{
		// Returns false without printing when order is null; otherwise returns printData's result.
		boolean _result = false;
		if(order!=null)
		{
			List<byte[]> list = getMallPrintPage(order);
			_result = printData(list);
		}
		return _result;
	}
	//打开钱箱。
	public boolean openKickOutCashDrawer() {
		// Type 0 opens the drawer only when a printer port other than "无设备" is configured; type 6
		// and unknown types return false.
		boolean _result = false;
		switch (LakalaApplication.getMachType()) {
		case 1:
			_result = com.calveria.bypos.dev.posin.PrintData.openKickOutCashDrawer(com.calveria.bypos.dev.posin.PrintData.PIN2);
			break;
		case 0:
			if(!getPrintPort().equals("无设备"))
				_result = com.calveria.bypos.dev.rictos.PrintData.openKickOutCashDrawer();
			break;
		case 2:
			_result =PrintData.openKickOutCashDrawer();
			break;
		case 3:
			_result = com.calveria.bypos.dev.rictos.PrintData.openKickOutCashDrawer();
			break;
		case 4:
			_result = KSPOS_PrintData.openKickOutCashDrawer();
			break;
		case 5: 
			if(LakalaApplication.getMachType() == 5)	
            _result = SunmiPrintDev.openSunmiKickOutCashDrawer();
			break;
		}		
		return _result;
	}
	
	/**
	 * Builds and prints getPrintPageCount() copies with a 100 ms pause between them. printData's
	 * result is ignored, so this always returns true.
	 */
	public boolean printTicket(String billno, String billMoney, String getMoney, String returnMoney,String membername,String membercode,String memberpoints,String nowmoney, ArrayList<BillOrder> ticket) {
		int count = getPrintPageCount();
		for(int i=0;i<count;i++)
		{
			List<byte[]> list = getPrintPage(billno,billMoney,getMoney,returnMoney,membername,membercode,memberpoints,nowmoney,null,ticket,null,null);
			printData(list);
			try
			{
				Thread.sleep(100);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
    
	/**
	 * Prints getPrintPageCount() copies with a 100 ms pause between them; it always returns true
	 * whatever printData reports.
	 */
	public boolean PrintCheckTicket(String storename,String userid,String cashierchecktime,String firsttime,String lasttime,int cash_number,double cash_amount,int bank_number,double bank_amount,int weixin_number,double weixin_amount,
			int zhifubao_number,double zhifubao_amount,int valuecard_number,double valuecard_amount,int other_number,double other_amount,
			int returnmoney_number,double returnmoney_amount,int order_number,double order_amount,int reject_number,double reject_amount,
			double recharge_total_amount,double recharge_cash_amount,double recharge_bank_amount,double recharge_weixin_amount,double recharge_zhifubao_amount,double recharge_other_amount)
	{
		int count = getPrintPageCount();
		for(int i=0;i<count;i++)
		{
			List<byte[]> list = PrintCashierTicket(storename,userid,cashierchecktime,firsttime,lasttime,cash_number,cash_amount,bank_number,bank_amount,weixin_number,weixin_amount,
					zhifubao_number,zhifubao_amount,valuecard_number,valuecard_amount,other_number,other_amount,returnmoney_number,returnmoney_amount,order_number,
					order_amount,reject_number,reject_amount,recharge_total_amount,recharge_cash_amount,recharge_bank_amount,recharge_weixin_amount,recharge_zhifubao_amount,recharge_other_amount);
			printData(list);
			try
			{
				Thread.sleep(100);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	/**
	 * Prints a single copy and returns printData's result.
	 */
	public boolean PrintMemberCharge(String membername,String membercode,String memberphone,String rechargemoney,String sendmoney,float nowmoney,String paymethod,String operator)
	{
		List<byte[]> list = getMemcharge(membername,membercode,memberphone,rechargemoney,sendmoney,nowmoney,paymethod,operator);
			
		return printData(list);
	}

	/**
	 * Prints a single copy of the payment-detail receipt with no member block.
	 */
	public boolean printTicketDetails(String billno, String billMoney, String getMoney, String returnMoney,ArrayList<PaymentDetail> ticket) {
		List<byte[]> list = getPrintPage(billno,billMoney,getMoney,returnMoney,null,null,null,null,null,null,ticket,null);
			
		return printData(list);
	}
	
	/**
	 * Prints a single copy of the sales-log receipt with no member block.
	 */
	public boolean printTicketSellLogDetails(String billno, String billMoney, String getMoney, String returnMoney,List<SellLogRela> ticket) {
		List<byte[]> list = getPrintPage(billno,billMoney,getMoney,returnMoney,null,null,null,null,null,null,null,ticket);
			
		return printData(list);
	}
	
	/**
	 * Machine types 0 to 4 hand the whole list to their driver and return its result. Type 6
	 * writes each array through the USB pointer with a 3000 timeout and stops at the first
	 * exception or -1 result; a null or empty list returns false there. Type 5 and unknown types
	 * report true without printing.
	 */
	private boolean printData(List<byte[]> list) {
		try
		{
			boolean _result = false;
			int written = 0;
			switch (LakalaApplication.getMachType()) {
			case 0:
				if(!getPrintPort().equals("无设备"))
					return com.calveria.bypos.dev.rictos.PrintData.printData(list);
				break;
			case 1:
				return com.calveria.bypos.dev.posin.PrintData.printData(ctx,list);
			case 2:
				return PrintData.printData(ctx,list);	
			case 3:
				return com.calveria.bypos.dev.rictos.PrintData.printData(list);
			case 4:
				return KSPOS_PrintData.printData(list);
			case 6:
				break;
			default:
				return true;
			}
			// 通过USB打印机逐条写入
			if(list!=null&&list.size()>0)
			{
				
				_result = true;

				for(int i=0;i<list.size();i++)
				{
					byte []bytePrinter= list.get(i);
					try {
						written = printerlibs_caysnpos.INSTANCE.CaysnPos_Write(pointer,bytePrinter, bytePrinter.length , 3000);
					}catch(Exception e)
					{
						e.printStackTrace();
						_result = false;
						Toast.makeText(ctx, "usb打印由于错误打印失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
						break;
					}
					
					// A -1 return from CaysnPos_Write marks a failed write; the remaining arrays
					// are not sent.
					if(written==-1)
					{
						_result = false;
						break;
					}
				}
			}
			return _result;
		}catch(Exception e)
		{
			System.out.println("++++++++++++++printdata++++++++++++++++++");
			e.printStackTrace();
			System.out.println("++++++++++++++printdata++++++++++++++++++");
		}
		// An exception thrown from a device driver reports the print as failed.
		return false;
	}

}
