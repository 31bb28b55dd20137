/*
 * Builds receipt pages as lists of byte arrays and sends them to the printer driver chosen by
 * LakalaApplication.getMachType(). getInstance creates one shared instance and runs the driver
 * init for the current machine type; reload and close discard it so the next getInstance runs init
 * again. getPrintPage and getMallPrintPage start each page with CMD_INIT, lay out columns by
 * GB2312 byte width using paper size and flags read from SharedPreferencesUtil, and end with
 * getFooter's feed lines and optional cut. printTicket and printMallOrder hand the finished page
 * to printData, which picks the driver by machine type.
 */
package com.calveria.bypos.dev;

import android.content.Context;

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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is shared through the static field instance. The only per-instance state is the
 * Context it was created with, which printData passes to the drivers for machine types 1 and 2.
 */
public class PrintMemberDev
{

	/**
	 * Values matched against the "PRINT_PAPER_SIZE" setting. Any other value gets the same result
	 * as 80 in getPageSize, formatPrintLine, formatPrintSpace and formatPrintSplitLine.
	 */
	public static final String PAPER58 = "58";
	public static final String PAPER76 = "76";
	public static final String PAPER80 = "80";

	/**
	 * Alignment codes for fillStr. Any value other than ALIGN_CENTER or ALIGN_LEFT pads on the
	 * left, so ALIGN_RIGHT works only as that fallback.
	 */
	public static final int ALIGN_CENTER = 12;
	public static final int ALIGN_LEFT = 11;
	public static final int ALIGN_RIGHT = 13;

	static PrintMemberDev instance;

	/**
	 * CMD_INIT is the first entry of every page built here. getFooter appends CMD_CUT for machine
	 * types 1 and 2, and for type 0 when the cut setting is on.
	 */
	public static final byte[] CMD_INIT = { (byte) 0x1B, 0x40 };
	public static final byte[] CMD_CUT = { 29, 86, 0 };

	/**
	 * Column widths in GB2312 bytes for name, price, count and total, used by formatPrintLine.
	 * When every value fits, an 80 line is 22+2+6+2+6+2+6 = 46 bytes and a 58 line is
	 * 13+1+4+1+4+1+4 = 28 bytes.
	 */
	static PrintStyle PS80 = new PrintStyle(22, 6, 6, 6);
	static PrintStyle PS76 = new PrintStyle(18, 6, 6, 6);
	static PrintStyle PS58 = new PrintStyle(13, 4, 4, 4);

	Context ctx;


	private PrintMemberDev(Context context)
	{
		this.ctx = context;
	}

	/**
	 * Clears the cached instance so that getInstance builds a new one and runs driver init again.
	 * It returns null when init throws, because getInstance then leaves instance null.
	 */
	public static PrintMemberDev reload(final Context context)
	{
		if (instance != null)
		{
			instance = null;
		}
		PrintMemberDev _dev = null;
		try
		{
			_dev = getInstance(context);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("reload 出现异常");
		}
		return _dev;
	}

	/**
	 * Driver init runs only when an instance exists and the machine type is 2. In every path
	 * instance ends up null, so the next getInstance starts over.
	 */
	public static void close(Context ctx)
	{
		if (instance != null)
		{
			try
			{
				switch (LakalaApplication.getMachType())
				{
					case 2:
					{
						PrintData.init(ctx);
						break;
					}
					default:
						break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("初始化异常");
				instance = null;
			}
		}
		instance = null;
	}

	/**
	 * Creates the instance on first use. instance is assigned before driver init, and an Exception
	 * during init resets it to null so a later call retries. Type 1 catches Throwable from
	 * SDK.init itself, so a failure there still leaves the instance set. An unknown type gets an
	 * instance with no driver init.
	 */
	public static PrintMemberDev getInstance(Context ctx)
	{
		if (instance == null)
		{
			try
			{
				instance = new PrintMemberDev(ctx);

				switch (LakalaApplication.getMachType())
				{
					case 0:
					{

						// getPrintPort defaults to "", so an unset port does not match "无设备" and
						// init still runs.
						if (!getPrintPort().equals("无设备"))
						{
							com.calveria.bypos.dev.rictos.PrintData.init();
						}
						if (!getDisplayPort().equals("无设备"))
						{
							CustomDisplay.init();
						}
						break;
					}
					case 1:
					{
						try
						{
							SDK.init(ctx);
						} catch (Throwable e)
						{
							e.printStackTrace();
						}
						break;
					}
					case 2:
					{
						PrintData.init(ctx);
						break;
					}
					case 3:
					{
						com.calveria.bypos.dev.rictos.PrintData.init();
						CustomDisplay.init();
						break;
					}
					case 4:
					{
						KSPOS_PrintData.init();
						KSPOS_CustomDisplay.init();
						break;
					}
					default:
						break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("初始化异常");
				instance = null;
			}
		}
		return instance;
	}

	/**
	 * A null order prints nothing and returns false.
	 */
	public boolean printMallOrder(final MallOrder order)
	{
		boolean result = false;
		if (order != null)
		{
			List<byte[]> bytes = getMallPrintPage(order);
			result = printData(bytes);
		}
		return result;
	}

	/**
	 * Returns the line width in characters used to centre the header and thank-you lines. Type 1
	 * always gets 48 whatever the paper. Otherwise 58 gives 32, 76 gives 40, and anything else
	 * gives 42.
	 */
	public static int getPageSize(String printPaperSize)
	{
		int lienSize = 42;// "80"
		if (LakalaApplication.getMachType() == 1)
		{
			lienSize = 48;
		} else
		{
			if (PAPER58.equals(printPaperSize))
			{
				lienSize = 32;
			}
			else if (PAPER76.equals(printPaperSize))
			{
				lienSize = 40;
			}
			else if (PAPER80.equals(printPaperSize))
			{
				lienSize = 42;
			}
		}
		return lienSize;
	}

	/**
	 * Measures in GB2312 bytes, so a Chinese character counts as two columns. The odd extra space
	 * goes to the right: "AB" centred in 5 gets 1 space before and 2 after. Text at or over size
	 * is returned unchanged, not truncated. If the encoding is unavailable, the source is returned
	 * unpadded.
	 */
	public static String fillStr(String source, int size, int align, char fill)
	{
		int _sourceLen = 0;
		try
		{
			_sourceLen = source.getBytes("GB2312").length;
		} catch (UnsupportedEncodingException e)
		{
			return source;
		}
		if (_sourceLen < size)
		{
			String _ret = "";
			if (align == ALIGN_CENTER)
			{
				int _add = (size - _sourceLen) / 2;
				_ret = fill(_add, fill) + source + fill(size - _sourceLen - _add, fill);
			}
			else if (align == ALIGN_LEFT)
			{
				_ret = source + fill(size - _sourceLen, fill);
			}
			else
			{
				_ret = fill(size - _sourceLen, fill) + source;
			}
			return _ret;
		}
		return source;
	}

	/**
	 * Returns an empty string for a size of zero or less, which fillStr relies on only in the
	 * padded branches.
	 */
	public static String fill(int size, char fill)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			sb = sb.append(fill);
		}
		return sb.toString();
	}

	/**
	 * Returns false for an unknown machine type, and for type 0 when the print port is set to
	 * "无设备". Type 1 opens the drawer through the posin driver on PIN2.
	 */
	public boolean openKickOutCashDrawer()
	{
		boolean _ret = false;
		switch (LakalaApplication.getMachType())
		{
			case 2:
			{
				_ret = PrintData.openKickOutCashDrawer();
				break;
			}
			case 1:
			{
				_ret = com.calveria.bypos.dev.posin.PrintData.openKickOutCashDrawer(com.calveria.bypos.dev.posin.PrintData.PIN2);
				break;
			}
			case 0:
			{
				if (!getPrintPort().equals("无设备"))
				{
					_ret = com.calveria.bypos.dev.rictos.PrintData.openKickOutCashDrawer();

				}
				break;
			}
			case 3:
			{
				_ret = com.calveria.bypos.dev.rictos.PrintData.openKickOutCashDrawer();
				break;
			}
			case 4:
			{
				_ret = KSPOS_PrintData.openKickOutCashDrawer();
				break;
			}
			default:
				break;
		}
		return _ret;
	}

	/**
	 * Only the BillOrder list is passed. Attachments, payment details and sell-log rows are null,
	 * so getPrintPage skips those sections.
	 */
	public boolean printTicket(String billno, String billMoney, String getMoney, String returnMoney, ArrayList<BillOrder> tickets)
	{
		List<byte[]> bytes = getPrintPage(billno, billMoney, getMoney, returnMoney, null, tickets, null, null);
		return printData(bytes);
	}


	/**
	 * The store, order number, user, contact and address lines appear only when the store name is
	 * not blank. Columns use the fixed widths of getSpace and getPrice (22 and 6) rather than the
	 * paper-size styles of formatPrintLine. A line whose encoding fails is left out.
	 */
	public static List<byte[]> getMallPrintPage(final MallOrder order)
	{

		List<byte[]> list = new ArrayList<byte[]>();
		list.add(CMD_INIT);

		String store = LakalaApplication.getInstance().getStoreName();
		if (StringUtils.isNotBlank(store))
		{
			try
			{
				list.add(("  " + store + "            移动商城订单  " + "\n").getBytes("gb2312"));
				list.add(("  NO:" + order.getOrderno() + "        " + "用户名:" + order.getUsername() + "\n").getBytes("gb2312"));
				list.add(("联系方式 :" + order.getContact() + "\n").getBytes("gb2312"));
				list.add(("地址:" + order.getAddress() + "\n").getBytes("gb2312"));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		Date d = new Date();
		String date = d.toLocaleString();

		try
		{
			list.add((date + "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Rule lines hold only dashes and a newline, which are plain ASCII, so encoding them with
		// the platform default encoding still matches GB2312.
		list.add(formatPrintSplitLine().getBytes());
		String s = "商品名" + getSpace("商品名") + "  价格" + getPrice("价格") + " 数量" + getPrice("数量") + "   小计" + "\n";
		try
		{
			list.add(s.getBytes("gb2312"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		list.add(formatPrintSplitLine().getBytes());
		List<MallOrderGoods> goods = order.getGoodsList();
		if (goods != null)
		{
			for (int j = 0; j < goods.size(); j++)
			{
				MallOrderGoods bo = goods.get(j);
				// Price is padded after its value, while count and subtotal are padded before
				// theirs within 6 bytes. For example, goodsnum 3 becomes five spaces then "3".
				String info = bo.goodsname + getSpace(bo.goodsname) + "  " + bo.price + getPrice("" + bo.price) + "  "
						+ getPrice("" + bo.goodsnum) + bo.goodsnum + "  " + getPrice("" + bo.totalprice) + bo.totalprice + "\n";
				TLog.i("line:" + info);
				try
				{
					list.add(info.getBytes("gb2312"));
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		list.add(formatPrintSplitLine().getBytes());
		try
		{
			list.add(("总金额:" + order.getOrderamount() + "\n").getBytes("gb2312"));
			list.add(formatPrintSplitLine().getBytes());
			list.add(("                          谢谢惠顾" + "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		getFooter(list);

		return list;
	}

	/**
	 * The first argument is cut to nameWidth bytes by subChineseString and then padded on the
	 * right. Arguments 1 to 3 are right-aligned in their widths, and any argument past the fourth
	 * is ignored. On 80 paper, price "3.50" (4 bytes) gets 2 leading spaces. A null array returns
	 * "". The paper size is read again on each call.
	 */
	public static String formatPrintLine(String... args)
	{
		String printPaperSize = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
		String line = "";
		if (args != null)
		{
			String placeHolder = "  ";
			PrintStyle ps = PS80;
			if (PAPER80.equals(printPaperSize))
			{
				ps = PS80;
			}
			else if (PAPER76.equals(printPaperSize))
			{
				ps = PS76;
			}
			else if (PAPER58.equals(printPaperSize))
			{
				ps = PS58;
				placeHolder = " ";
			}
			for (int i = 0; i < args.length; i++)
			{
				String _arg = args[i];
				if (i == 0)
				{
					_arg = subChineseString(_arg, ps.nameWidth);
					line += _arg + getSpaceInfo(_arg, ps.nameWidth) + placeHolder;
				}
				else if (i == 1)
				{
					line += getSpaceInfo(_arg, ps.priceWidth) + _arg + placeHolder;
				}
				else if (i == 2)
				{
					line += getSpaceInfo(_arg, ps.numWidth) + _arg + placeHolder;
				}
				else if (i == 3)
				{
					line += getSpaceInfo(_arg, ps.totalWidth) + _arg;
				}
			}
		}
		return line;
	}


	/**
	 * A blank lead-in sized to the paper. It is used only in getPrintPage's last fallback for the
	 * thank-you line.
	 */
	public static String formatPrintSpace()
	{
		String printPaperSize = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
		String line = "                       \n";

		if (PAPER80.equals(printPaperSize))
		{
			line = "                       \n";
		}
		else if (PAPER76.equals(printPaperSize))
		{
			line = "                       \n";
		}
		else if (PAPER58.equals(printPaperSize))
		{
			line = "            \n";
		}

		return line;
	}

	/**
	 * Returns a dash rule whose length depends on paper size: 80 is longest, 76 is shorter and 58
	 * is shortest.
	 */
	public static String formatPrintSplitLine()
	{
		String printPaperSize = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
		String line = "------------------------------------------------\n";

		if (PAPER80.equals(printPaperSize))
		{
			line = "------------------------------------------------\n";
		}
		else if (PAPER76.equals(printPaperSize))
		{
			line = "--------------------------------------------\n";
		}
		else if (PAPER58.equals(printPaperSize))
		{
			line = "--------------------------------\n";
		}

		return line;
	}

	/**
	 * 获取打印信息
	 * 
	 * @param billMoney
	 *            总金额
	 * @param getMoney
	 *            收款
	 * @param returnMoney
	 *            找零
	 */
	public static List<byte[]> getPrintPage(String billNo, String billMoney, String getMoney, String returnMoney, String[] printAttach,
	        ArrayList<BillOrder> orders, ArrayList<PaymentDetail> details, List<SellLogRela> sellLogRelas)
	{
		// The page is built in this order: init command, store header, time, bill number, rule,
		// column titles, rows from orders, then details, then sellLogRelas (each list optional),
		// rule, totals, rule, attachment lines, centred thank-you, footer. The line width is
		// computed once here from the paper setting.
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(CMD_INIT);

		String printPaperSize = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", PAPER80);
		int lienSize = getPageSize(printPaperSize);
		String store = LakalaApplication.getInstance().getStoreName();
		getHead(list, store, lienSize);

		Date d = new Date();
		String date = d.toLocaleString();
		try
		{
			list.add((date + "\n").getBytes("gb2312"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		list.add(("   NO:" + billNo + "\n").getBytes());
		list.add(formatPrintSplitLine().getBytes());
		boolean printNum = true;
		// Count, price and total columns are hidden only when their setting is exactly "0", so
		// they show by default. The code line prints unless SYS_PRINT_CODE_IMG is "0", so with no
		// setting it also prints.
		if ("0".equals(SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", "")))
		{
			printNum = false;
		}
		boolean printPrice = true;
		if ("0".equals(SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", "")))
		{
			printPrice = false;
		}
		boolean printTotal = true;
		if ("0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", "")))
		{
			printTotal = false;
		}

		boolean printCode = false;
		if (!"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", "")))
		{
			printCode = true;
		}
		// A hidden column still passes "", and formatPrintLine pads that to full width, so the
		// remaining columns keep their positions.
		String title = formatPrintLine("商品名", printPrice ? "价格" : "", printNum ? "数量" : "", printTotal ? "小计" : "") + "\n";
		TLog.i("line:" + title);
		try
		{
			list.add(title.getBytes("gb2312"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		list.add(formatPrintSplitLine().getBytes());
		{
			if (orders != null)
			{
				for (int i = 0; i < orders.size(); i++)
				{

					BillOrder bo = orders.get(i);
					String info = formatPrintLine(bo.goods.name, printPrice ? MathUtils.getFormatPlainString(bo.goods.sellprice) : "",
					        printNum ? MathUtils.getFormatPlainString(bo.num) : "",
					        printTotal ? MathUtils.getFormatPlainString(bo.totalprice) : "") + "\n";
					TLog.i("line:" + info);
					try
					{
						list.add(info.getBytes("gb2312"));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
			if (details != null)
			{
				for (int i = 0; i < details.size(); i++)
				{

					PaymentDetail bo = details.get(i);
					String info = formatPrintLine(bo.goodsname, printPrice ? MathUtils.getFormatPlainString(bo.price) : "",
					        printNum ? MathUtils.getFormatPlainString(bo.count) : "", printTotal ? MathUtils.getFormatPlainString(bo.total) : "")
					        + "\n";
					TLog.i("line:" + info);
					try
					{
						// Only rows from the payment-detail list get a product-id line, and it is
						// printed above its item row.
						if (printCode)
						{
							list.add((bo.productid + "\n").getBytes("gb2312"));
						}

						list.add(info.getBytes("gb2312"));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
			if (sellLogRelas != null)
			{
				for (int i = 0; i < sellLogRelas.size(); i++)
				{

					SellLogRela bo = sellLogRelas.get(i);
					String info = formatPrintLine(bo.getProductname(), printPrice ? MathUtils.getFormatPlainString(bo.getSellprice()) : "",
					        printNum ? MathUtils.getFormatPlainString(bo.getCount()) : "",
					        printTotal ? MathUtils.getFormatPlainString(bo.getTotal()) : "") + "\n";
					TLog.i("line:" + info);
					try
					{
						list.add(info.getBytes("gb2312"));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		list.add(formatPrintSplitLine().getBytes());

		try
		{
			list.add(("总金额:" + billMoney + "\n").getBytes("gb2312"));
			list.add(("收  款:" + getMoney + "\n").getBytes("gb2312"));
			list.add(("找  零:" + returnMoney + "\n").getBytes("gb2312"));
			list.add(formatPrintSplitLine().getBytes());
			if (printAttach != null)
			{
				// 打印附加信息，多行显示
				for (String line : printAttach)
				{
					list.add(line.getBytes("gb2312"));
				}
			}
			try
			{
				// Centred over the width from getPageSize. No newline is added here; the footer's
				// feed lines follow on every machine type except type 0 when set to zero blank
				// lines.
				String content = fillStr("谢谢惠顾", lienSize, ALIGN_CENTER, ' ');
				list.add(content.getBytes("gb2312"));
			} catch (UnsupportedEncodingException e)
			{
				try
				{
					list.add(("谢谢惠顾").getBytes("gb2312"));
				} catch (UnsupportedEncodingException e1)
				{
					list.add((formatPrintSpace() + "谢谢惠顾" + "\n").getBytes("gb2312"));

				}
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		getFooter(list);

		return list;
	}

	/**
	 * Feed lines depend on the machine type. Type 1 adds 5 newlines and a cut, type 2 adds 4 and a
	 * cut, and types 3 and 4 add 6 with no cut. Type 0 uses the blank-line and cut settings, and
	 * other types add nothing. An exception is only logged, leaving whatever was already appended.
	 */
	private static void getFooter(List<byte[]> list)
	{
		try
		{
			if (LakalaApplication.getMachType() == 1)
			{
				String content = "\n\n\n\n\n";
				list.add(content.getBytes("gb2312"));
				list.add(CMD_CUT);
			}
			if (LakalaApplication.getMachType() == 2)
			{
				String content = "\n\n\n\n";
				list.add(content.getBytes("gb2312"));
				list.add(CMD_CUT);
			}
			if (LakalaApplication.getMachType() == 3)
			{
				String content = "\n\n\n\n\n\n";
				list.add(content.getBytes("gb2312"));
			}

			if (LakalaApplication.getMachType() == 4)
			{
				String content = "\n\n\n\n\n\n";
				list.add(content.getBytes("gb2312"));
			}

			if (LakalaApplication.getMachType() == 0)
			{
				// 空行数和切纸由设置决定
				String content = "";
				// getPrintBlankLine is read again at each loop check. A value of zero, a negative
				// value or an unparsable value gives no feed lines.
				for (int i = 0; i < getPrintBlankLine(); i++)
				{
					content += "\n";
				}
				if (content.length() > 0)
				{
					list.add(content.getBytes("gb2312"));
				}
				if (getPrintCut())
				{
					list.add(CMD_CUT);
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Type 2 first gets an empty line. With the big-title setting, the store name is wrapped in
	 * the bold, size and alignment commands by round-tripping them through a GB2312 String.
	 * Otherwise the name is centred with spaces over rulerSize.
	 */
	private static void getHead(List<byte[]> list, String storeName, int rulerSize)
	{
		try
		{
			String content = storeName;
			try
			{
				if (LakalaApplication.getMachType() == 2)
				{
					list.add(("\n").getBytes("gb2312"));
				}

				if (getPrintTitleBig())
				{
					byte[] _font2Big = fontBig();
					byte[] _boldOn = boldOn();
					byte[] _boldOff = boldOff();
					byte[] _font2Small = fontNormal();
					byte[] _alignCenter = alignCenter();
					byte[] _alignLeft = alignLeft();
					// For type 1 the size commands are overwritten in place. This touches no
					// shared data because fontBig and fontNormal return a new array on each call.
					if (LakalaApplication.getMachType() == 1)
					{
						_font2Big[0] = 0x1D;
						_font2Big[1] = 0x21;
						_font2Big[2] = 0x11;

						_font2Small[0] = 0x1D;
						_font2Small[1] = 0x21;
						_font2Small[2] = 0x00;
					}
					try
					{
						// If this conversion fails, content stays as the bare store name and is
						// still added below, without commands or newline.
						content = (new String(_boldOn, "gb2312")) + (new String(_font2Big, "gb2312")) + (new String(_alignCenter, "gb2312")) + content + "\n"
						        + (new String(_font2Small, "gb2312")) + (new String(_boldOff, "gb2312")) + (new String(_alignLeft, "gb2312"));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					list.add(content.getBytes("gb2312"));
					if (LakalaApplication.getMachType() == 1)
					{
						list.add(("\n").getBytes("gb2312"));
					}

				}
				else
				{
					// If encoding fails here, the catch below adds the plain store name instead.
					// The outer catch handles a second failure.
					list.add(fillStr(storeName, rulerSize, ALIGN_CENTER, ' ').getBytes("gb2312"));
				}
			} catch (UnsupportedEncodingException e)
			{
				list.add(content.getBytes("gb2312"));
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns num minus the name's GB2312 byte length in spaces, or none when the name is already
	 * that long. For example, "价格" (4 bytes) with num 6 gives 2 spaces.
	 */
	public static String getSpaceInfo(String name, int num)
	{
		byte[] bytes = null;
		try
		{
			bytes = name.getBytes("gb2312");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String space = "";
		if (name != null)
		{
			int remain = num - bytes.length;
			for (int i = 0; i < remain; i++)
			{
				space = space + " ";
			}
		}
		return space;
	}

	/**
	 * The fixed 6-byte and 22-byte widths here are used only by getMallPrintPage.
	 */
	public static String getPrice(String name)
	{
		return getSpaceInfo(name, 6);
	}

	public static String getSpace(String name)
	{
		return getSpaceInfo(name, 22);
	}

	/**
	 * result starts as true, so an unknown machine type or a type 0 printer set to "无设备" reports
	 * true; an exception raised before a driver returns reports false.
	 */
	private boolean printData(List<byte[]> datas)
	{
		boolean result = true;
		try
		{
			switch (LakalaApplication.getMachType())
			{
				case 2:
				{
					System.out.println("得到的byte是：" + datas);
					result = PrintData.printData(ctx, datas);
					break;
				}
				case 1:
				{
					result = com.calveria.bypos.dev.posin.PrintData.printData(ctx, datas);
					break;
				}
				case 0:
				{
					if (!getPrintPort().equals("无设备"))
					{
						result = com.calveria.bypos.dev.rictos.PrintData.printData(datas);
					}
					break;
				}
				case 3:
				{
					result = com.calveria.bypos.dev.rictos.PrintData.printData(datas);
					break;
				}
				case 4:
				{
					result = KSPOS_PrintData.printData(datas);
					break;
				}
				default:
					break;
			}
		} catch (Exception ex)
		{
			result = false;
			System.out.println("++++++++++++++printdata++++++++++++++++++");
			ex.printStackTrace();
			System.out.println("++++++++++++++printdata++++++++++++++++++");
		}
		return result;
	}

	/**
	 * Every byte from index length onward becomes a space, and the bytes with the high bit set
	 * (negative in Java) are then counted. An odd count means a two-byte character straddles the
	 * cut, so byte length-1 is blanked too. For example, "可口可乐" (8 bytes) with length 5 keeps 5
	 * high bytes, which is odd, so byte 4 is cleared and the trimmed result is "可口". Any
	 * exception, such as null data, gives "".
	 */
	public static String subChineseString(String data, int length)
	{
		String _result = "";
		try
		{
			byte[] _data = data.getBytes("gb2312");
			int _chineseCount = 0;
			for (int i = 0; i < _data.length; i++)
			{
				if (i >= length)
				{
					_data[i] = 0x20;
				}
				if (_data[i] < 0)
				{
					_chineseCount++;
				}
			}
			if (_chineseCount % 2 != 0)
			{
				if (_chineseCount >= 0)
				{
					_data[length - 1] = 0x20;
				}
			}
			_result = new String(_data, "gb2312");
			_result = _result.trim();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * These port and baud-rate getters return "" when the setting is missing.
	 */
	public static String getPrintPort()
	{
		return SharedPreferencesUtil.getString("SYS_COM_PRINT_PORT", "");
	}

	public static String getPrintbaudrate()
	{
		return SharedPreferencesUtil.getString("SYS_COM_PRINT_BAUDRATE", "");
	}

	public static String getDisplayPort()
	{
		return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_PORT", "");
	}

	public static String getDisplaybaudrate()
	{
		return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_BAUDRATE", "");
	}

	/**
	 * Returns 0 when the setting does not parse as an integer.
	 */
	public static int getPrintBlankLine()
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(SharedPreferencesUtil.getString("SYSCOM_PRINT_BLANKLINE", "0"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * True only for the exact string "1". A null setting is treated as "".
	 */
	public static boolean getPrintCut()
	{
		try
		{
			String _cut = SharedPreferencesUtil.getString("SYSCOM_PRINT_CUTPAPER", "0");
			if (_cut == null)
			{
				_cut = "";
			}
			if (_cut.equals("1"))
			{
				return true;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same exact "1" rule as getPrintCut. When true, getHead prints the store name with
	 * the large-title commands.
	 */
	public static boolean getPrintTitleBig()
	{
		try
		{
			String _cut = SharedPreferencesUtil.getString("SYS_PRINT_TITLE_BIG", "0");
			if (_cut == null)
			{
				_cut = "";
			}
			if (_cut.equals("1"))
			{
				return true;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Each command builder returns a new array on every call, so callers such as getHead may
	 * change the bytes without affecting later calls.
	 */
	public static byte[] fontBig()
	{
		byte[] result = { 0x1B, 0x21, 0x21 };
		return result;
	}

	public static byte[] fontNormal()
	{
		byte[] result = { 0x1b, 0x21, (byte) 0 };
		return result;
	}

	public static byte[] boldOn()
	{
		byte[] result = { 0x1B, 69, 0x0F };
		return result;
	}

	public static byte[] boldOff()
	{
		byte[] result = { 0x1B, 69, 0x00 };
		return result;
	}

	public static byte[] alignLeft()
	{
		byte[] result = { 0x1B, 97, 0x00 };
		return result;
	}

	public static byte[] alignCenter()
	{
		byte[] result = { 0x1B, 97, 0x01 };
		return result;
	}

	public static byte[] alignRight()
	{
		byte[] result = { 0x1B, 97, 0x02 };
		return result;
	}

	/**
	 * Widths are in GB2312 bytes, so a Chinese character uses two of them.
	 */
	public static class PrintStyle
	{

		public int nameWidth;

		public int priceWidth;

		public int numWidth;

		public int totalWidth;

		public PrintStyle(int nameWidth, int priceWidth, int numWidth, int totalWidth)
		{
			this.nameWidth = nameWidth;
			this.priceWidth = priceWidth;
			this.numWidth = numWidth;
			this.totalWidth = totalWidth;
		}
	}

}
