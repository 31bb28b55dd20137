// Stand-in for the POS back-office server (the "posService" HTTP API the app calls through HttpPostClient),
// for the cloud goods-lookup service, and for the app download its version answer
// points at. An HTTP server on loopback with its state
// in memory, seeded from one data file: system property bypos.backoffice.data, else stubs/backoffice-data.json
// relative to the working directory. Point the app at it with bypos.url = getBaseUrl() and
// bypos.goods.url = getGoodsUrl(). Form-urlencoded bodies and query-string parameters are read; many endpoints
// take one field "json" holding JSON text, whose keys are read case-insensitively.
package stubs.backoffice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Each request's query-string and form-body fields are merged into one map, with a body value
 * replacing a query value of the same name. The request is then handled while holding this
 * object's lock, the same lock reset takes. The path picks the goods lookup, a stored download
 * text, or the dispatch switch; any null answer becomes a 404 "not found". Every posService answer
 * is a JSON object with type "1" or "0", msg and an optional data, and a RuntimeException thrown
 * inside a handler becomes a type "0" answer. Handlers change the rows of db in place, and the
 * counter seq supplies the ids and bill-number suffixes they create.
 */
public class BackOfficeServer {
	/** Path prefix of the back-office API. */
	public static final String SERVICE = "/posService";
	/** Path of the cloud goods lookup. */
	public static final String GOODS_PATH = "/byGoodsService/byMessage.asmx/GetGoodsinfo";
	/** Path prefix of the app downloads: GET /download/<name> answers the text stored under that name in "downloads". */
	public static final String DOWNLOAD = "/download/";
	// The software expiry sent with every login. It is a licence check: always a date that has passed.
	private static final String EXPIRETIME = "2020-01-01";

	private final HttpServer server;
	private JSONObject db;
	private int seq = 1000;
	// ids of the goods the goods lists have answered: those since gone from the goods are answered as deleted
	private final List<String> listed = new ArrayList<String>();

	public BackOfficeServer(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Puts the state back to the seed data file's. */
	public synchronized void reset() throws IOException {
		String file = System.getProperty("bypos.backoffice.data", "stubs/backoffice-data.json");
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		listed.clear();
		for (String k : new String[]{"selllogs", "memberorders", "presells", "crashes"}) {
			if (db.getJSONArray(k) == null) {
				db.put(k, new JSONArray());
			}
		}
		for (String k : new String[]{"devices", "downloads"}) {
			if (db.getJSONObject(k) == null) {
				db.put(k, new JSONObject());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		BackOfficeServer s = new BackOfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.start();
		System.out.println("bypos.url=" + s.getBaseUrl());
		System.out.println("bypos.goods.url=" + s.getGoodsUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for bypos.url. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + SERVICE;
	}

	/** The value for bypos.goods.url. */
	public String getGoodsUrl() {
		return "http://127.0.0.1:" + getPort() + GOODS_PATH;
	}

	/** The whole state (the data file's keys plus selllogs, memberorders, presells, crashes, devices, downloads), for tests. */
	public JSONObject getState() {
		return db;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String reply;
		synchronized (this) {
			if (path.equals(GOODS_PATH)) {
				reply = cloudGoods(p);
			} else if (path.startsWith(DOWNLOAD)) {
				reply = db.getJSONObject("downloads").getString(path.substring(DOWNLOAD.length()));
			} else {
				JSONObject r = path.startsWith(SERVICE) ? dispatch(path.substring(SERVICE.length()), p) : null;
				reply = r == null ? null : r.toJSONString();
			}
		}
		byte[] out = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", path.equals(GOODS_PATH) ? "text/xml; charset=utf-8"
				: path.startsWith(DOWNLOAD) ? "application/vnd.android.package-archive" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject dispatch(String path, Map<String, String> p) {
		try {
			switch (path) {
			case "/pos/login/tologin.do": return login(p);
			case "/user/getuserinfo.do": return userInfo(p);
			case "/user/updatePwdV2.do": return updatePwd(p);
			case "/cashier/verifier.do": return verifier(p);
			case "/product/type/list.do": return ok(page(ofStore("categories", p.get("storeid")), p));
			case "/product/info/list.do": return goodsList(p);
			case "/product/info/add.do": return addGoods(json(p));
			case "/productstock/query.do": return stock(json(p));
			case "/promotionplan/query.do": return ok(ofStore("promotionplans", p.get("storeid")));
			case "/elescaleset/query.do": return elescale(p);
			case "/param/listPayWay.do": return ok(ofStore("payways", p.get("parentstoreid")));
			case "/employee/query.do": return ok(ofStore("employees", p.get("storeid")));
			case "/selllog/batchadd.do": return batchAdd(p);
			case "/selllog/returnGoods.do": return returnGoods(p);
			case "/selllog/queryByNoteV2.do": return querySellLog(p);
			case "/memberinfo/query.do": return memberQuery(json(p));
			case "/memberinfo/ywmx.do": return ywmx(p);
			case "/memberinfo/ywQuery.do": return ywQuery(json(p));
			case "/memberinfo/ywDel.do": return ywDel(json(p));
			case "/memberinfo/queryRecharge.do": return queryRecharge(p);
			case "/memberinfo/integralop.do": return integralop(p);
			case "/giftchange/query.do": return giftQuery(p);
			case "/giftchange/changeGift.do": return changeGift(json(p));
			case "/mallorder/query.do": return mallQuery(p);
			case "/mallorder/updPosstatus.do": return mallStatus(p);
			case "/presell/add.do": return presellAdd(p);
			case "/presell/queryList.do": return presellList(p);
			case "/presell/queryDetail.do": return presellDetail(p);
			case "/presell/delete.do": return presellDelete(p);
			case "/version/queryversion.do": return version();
			case "/app/crash/upload.do": return crash(p);
			default: return null;
			}
		} catch (RuntimeException e) {
			return fail("请求参数错误: " + e);
		}
	}

	// ---------------------------------------------------------------- cashiers

	private JSONObject login(Map<String, String> p) {
		JSONObject store = db.getJSONObject("store");
		String account = s(p.get("account"));
		JSONObject c;
		if ("1".equals(p.get("type"))) {
			// quick login: the account is the cashier's name or mobile
			c = first(arr("cashiers"), x -> account.equals(x.getString("mobile")) || account.equals(x.getString("name")));
			if (c == null) {
				return fail("用户不存在");
			}
		} else {
			if (!account.equals(store.getString("account"))) {
				return fail("商户号不存在");
			}
			c = first(arr("cashiers"), x -> s(p.get("user")).equals(x.getString("code")));
			if (c == null) {
				return fail("工号不存在");
			}
		}
		if (!s(p.get("pwd")).equals(c.getString("password"))) {
			return fail("密码错误");
		}
		JSONObject devices = db.getJSONObject("devices");
		String deviceid = s(p.get("deviceid"));
		if (!devices.containsKey(deviceid)) {
			devices.put(deviceid, String.format("%02d", devices.size() + 1));
		}
		String devicecode = devices.getString(deviceid);
		JSONObject d = new JSONObject();
		d.putAll(store);
		d.putAll(cashierInfo(c));
		d.put("userid", c.get("userid"));
		d.put("mobile", c.get("mobile"));
		d.put("devicecode", devicecode);
		d.put("LastOrderNo", String.valueOf(lastSerial("18" + devicecode + c.getString("code") + now("yyMMdd"))));
		d.put("expiretime", EXPIRETIME);
		return ok("登录成功", d);
	}

	private JSONObject cashierInfo(JSONObject c) {
		JSONObject d = new JSONObject();
		d.put("usercode", c.getString("code"));
		d.put("id", c.get("id"));
		d.put("mindiscount", c.get("mindiscount"));
		d.put("storecode", db.getJSONObject("store").get("storecode"));
		d.put("cashierauthority", c.get("roles"));
		return d;
	}

	// the highest serial among stored bills whose number starts with prefix
	private int lastSerial(String prefix) {
		int max = 0;
		for (JSONObject x : match(arr("selllogs"), x -> s(x.getString("note")).startsWith(prefix))) {
			String rest = x.getString("note").substring(prefix.length());
			if (rest.matches("\\d{1,9}")) {
				max = Math.max(max, Integer.parseInt(rest));
			}
		}
		return max;
	}

	private JSONObject cashier(String userid) {
		return first(arr("cashiers"), x -> s(userid).equals(x.getString("userid")));
	}

	private JSONObject userInfo(Map<String, String> p) {
		JSONObject c = cashier(p.get("userid"));
		return c == null ? fail("用户不存在") : ok(cashierInfo(c));
	}

	private JSONObject updatePwd(Map<String, String> p) {
		JSONObject c = cashier(p.get("userid"));
		if (c == null) {
			return fail("用户不存在");
		}
		if (!s(p.get("oldpwd")).equals(c.getString("password"))) {
			return fail("原密码错误");
		}
		if (s(p.get("newpwd")).trim().isEmpty()) {
			return fail("新密码不能为空");
		}
		c.put("password", p.get("newpwd"));
		return ok("密码修改成功", null);
	}

	// manager authorisation: a cashier's code + password, or the authorisation code alone; the cashier needs a discount role
	private JSONObject verifier(Map<String, String> p) {
		String user = s(p.get("user")), code = s(p.get("code"));
		JSONObject c = !user.isEmpty()
				? first(arr("cashiers"), x -> user.equals(x.getString("code")) && s(p.get("password")).equals(x.getString("password")))
				: first(arr("cashiers"), x -> !code.isEmpty() && code.equals(x.getString("authcode")));
		if (c == null) {
			return fail("授权码或密码错误");
		}
		List<String> roles = Arrays.asList(s(c.getString("roles")).split(","));
		if (!roles.contains("2") && !roles.contains("3")) {
			return fail("该用户没有折扣授权权限");
		}
		return ok("授权成功", null);
	}

	// ---------------------------------------------------------------- goods

	private JSONObject goodsList(Map<String, String> p) {
		JSONArray all = ofStore("goods", p.get("storeid"));
		JSONObject r = ok(page(all, p));
		JSONObject attach = new JSONObject();
		attach.put("count", all.size());
		for (JSONObject g : match(all, g -> !listed.contains(g.getString("id")))) {
			listed.add(g.getString("id"));
		}
		List<String> gone = new ArrayList<String>(listed);
		gone.removeIf(id -> first(arr("goods"), g -> id.equals(g.getString("id"))) != null);
		attach.put("delete", gone);
		r.put("attach", attach);
		return r;
	}

	private JSONObject addGoods(JSONObject q) {
		String code = s(q.getString("code")).trim(), name = s(q.getString("name")).trim(), storeid = q.getString("storeid");
		if (code.isEmpty() || name.isEmpty()) {
			return fail("商品条码和名称不能为空");
		}
		if (first(ofStore("goods", storeid), g -> code.equals(g.getString("code"))) != null) {
			return fail("商品条码已存在");
		}
		int id = 0;
		for (JSONObject g : match(arr("goods"), g -> true)) {
			id = Math.max(id, g.getIntValue("id"));
		}
		BigDecimal price = new BigDecimal(q.getString("sellprice"));
		JSONObject g = new JSONObject();
		g.put("id", ++id);
		g.put("storeid", Integer.valueOf(storeid));
		g.put("code", code);
		g.put("name", name);
		g.put("sellprice", price);
		g.put("memberprice", price);
		g.put("memberprice2", price);
		g.put("minprice", BigDecimal.ZERO);
		g.put("importprice", new BigDecimal(s(q.getString("importprice")).isEmpty() ? "0" : q.getString("importprice")));
		g.put("unitname", "");
		g.put("typeid", 0);
		g.put("status", 1);
		g.put("valuationtype", "0");
		g.put("changeprice", "1");
		g.put("inventory", 0);
		arr("goods").add(g);
		JSONObject d = new JSONObject();
		d.put("id", id);
		return ok("商品添加成功", d);
	}

	// note: a goods code, or a category id list "(3,7)"; an unknown code falls back to a code/name search
	private JSONObject stock(JSONObject q) {
		String note = s(q.getString("note")).trim();
		JSONArray goods = ofStore("goods", q.getString("storeid"));
		List<JSONObject> rows;
		if (note.startsWith("(")) {
			List<String> types = Arrays.asList(note.replaceAll("[() ]", "").split(","));
			rows = match(goods, g -> types.contains(g.getString("typeid")));
		} else {
			rows = match(goods, g -> note.isEmpty() || note.equals(g.getString("code")));
			if (rows.isEmpty()) {
				rows = match(goods, g -> s(g.getString("code")).contains(note) || s(g.getString("name")).contains(note));
			}
		}
		if (rows.isEmpty()) {
			return fail("未查询到商品库存");
		}
		JSONArray out = new JSONArray();
		for (JSONObject g : rows) {
			JSONObject r = new JSONObject();
			r.put("productname", g.get("name"));
			r.put("productcode", g.get("code"));
			r.put("unitname", g.get("unitname"));
			r.put("count", g.get("inventory"));
			out.add(r);
		}
		return ok(out);
	}

	private JSONObject elescale(Map<String, String> p) {
		JSONArray a = ofStore("elescalesets", p.get("storeid"));
		return a.isEmpty() ? fail("未设置电子秤") : ok(a.get(0));
	}

	// ---------------------------------------------------------------- sell logs

	private JSONObject batchAdd(Map<String, String> p) {
		JSONArray ids = new JSONArray();
		for (Object o : (JSONArray) lower(JSON.parseArray(p.get("selllogList")))) {
			storeSell((JSONObject) o, p.get("storeid"));
			ids.add(((JSONObject) o).getString("id"));
		}
		return ok("上传成功", ids);
	}

	// files an uploaded payment once per (storeid, note), moves the goods stock and marks a returned original
	private JSONObject storeSell(JSONObject sl, String storeid) {
		if (sl.getIntValue("storeid") == 0) {
			sl.put("storeid", storeid);
		}
		JSONObject old = first(arr("selllogs"), x -> s(x.getString("storeid")).equals(sl.getString("storeid")) && s(x.getString("note")).equals(sl.getString("note")));
		if (old != null) {
			return old;
		}
		sl.put("serverid", ++seq);
		arr("selllogs").add(sl);
		for (JSONObject line : match(sl.getJSONArray("relalist"), x -> true)) {
			JSONObject g = first(arr("goods"), x -> x.getString("id").equals(line.getString("productid")));
			if (g != null && g.get("inventory") != null && line.get("count") != null) {
				g.put("inventory", g.getBigDecimal("inventory").subtract(sl.getIntValue("paymethod") == 2 ? line.getBigDecimal("count").abs().negate() : line.getBigDecimal("count")));
			}
		}
		if (sl.getIntValue("paymethod") == 2 && !s(sl.getString("relanote")).isEmpty()) {
			JSONObject orig = first(arr("selllogs"), x -> sl.getString("relanote").equals(x.getString("note")) && x.get("returnednote") == null);
			if (orig != null) {
				orig.put("returnednote", sl.getString("note"));
			}
		}
		return sl;
	}

	private JSONObject returnGoods(Map<String, String> p) {
		JSONObject sl = (JSONObject) lower(JSON.parseObject(p.get("selllog")));
		JSONObject orig = first(arr("selllogs"), x -> x.getString("serverid").equals(p.get("returnorderid")));
		if (orig == null) {
			return fail("原单不存在");
		}
		String done = orig.getString("returnednote");
		if (done != null && !done.equals(sl.getString("note"))) {
			return fail("该单已退货");
		}
		storeSell(sl, p.get("storeid"));
		orig.put("returnednote", sl.getString("note"));
		JSONArray ids = new JSONArray();
		ids.add(sl.getString("id"));
		return ok("退货成功", ids);
	}

	// paymethod "1" lists sales that have not been returned
	private JSONObject querySellLog(Map<String, String> p) {
		JSONObject q = json(p);
		String note = s(q.getString("note")), pm = s(q.getString("paymethod"));
		String storeid = q.getString("storeid") != null ? q.getString("storeid") : p.get("storeid");
		List<JSONObject> rows = match(arr("selllogs"), x -> s(x.getString("storeid")).equals(storeid)
				&& (note.isEmpty() || note.equals(x.getString("note")))
				&& (pm.isEmpty() || pm.equals(x.getString("paymethod")) && x.get("returnednote") == null));
		if (rows.isEmpty() && !note.isEmpty()) {
			return fail("未查询到该单据");
		}
		JSONArray out = new JSONArray();
		for (JSONObject x : rows) {
			JSONObject o = new JSONObject();
			o.put("id", x.get("serverid"));
			for (String k : new String[]{"note", "total", "createtime", "membercode", "memberid", "employee", "employeecode"}) {
				o.put(k, x.get(k));
			}
			JSONArray rela = new JSONArray();
			for (JSONObject d : match(x.getJSONArray("relalist"), d -> true)) {
				JSONObject r = new JSONObject();
				r.put("productid", d.get("productid"));
				r.put("productname", d.get("goodsname"));
				r.put("shopcode", d.get("shopcode"));
				r.put("count", d.get("count"));
				r.put("total", d.get("total"));
				r.put("sellprice", d.get("price"));
				rela.add(r);
			}
			JSONArray pay = new JSONArray();
			for (JSONObject d : match(x.getJSONArray("paydetail"), d -> true)) {
				JSONObject r = new JSONObject();
				for (String k : new String[]{"paymethod", "total", "finaltotal", "rate"}) {
					r.put(k, d.get(k));
				}
				r.put("wxTrade", d.get("wx_trade"));
				r.put("wxClientSn", d.get("wx_client_sn"));
				r.put("wxRefund", d.get("wx_refund"));
				r.put("selllogid", x.get("serverid"));
				r.put("storeid", x.get("storeid"));
				r.put("createtime", x.get("createtime"));
				pay.add(r);
			}
			o.put("relaListv2", rela);
			o.put("paydetail", pay);
			out.add(o);
		}
		return ok(out);
	}

	// ---------------------------------------------------------------- members

	private JSONObject member(String code) {
		return code == null ? null : first(arr("members"), m -> code.equals(m.getString("code")) || code.equals(m.getString("mobile")));
	}

	// the member as sent to the app, with a fresh bill number for its next transaction
	private JSONObject memberView(JSONObject m) {
		JSONObject v = (JSONObject) m.clone();
		v.put("billno", "YW" + now("yyyyMMddHHmmss") + (++seq));
		return v;
	}

	private JSONObject memberQuery(JSONObject q) {
		JSONObject m = member(q.getString("code"));
		return m == null ? fail("会员不存在") : ok(memberView(m));
	}

	// type 1/3 move money (positive credits, negative is a stored-value payment), 4 lost, 5 reopen, 6 reissue
	private JSONObject ywmx(Map<String, String> p) {
		Object v = lower(JSON.parse(p.get("json")));
		JSONArray list = v instanceof JSONArray ? (JSONArray) v : new JSONArray(new ArrayList<Object>(Arrays.asList(v)));
		JSONObject m = null;
		for (Object o : list) {
			JSONObject t = (JSONObject) o;
			m = member(t.getString("membercode"));
			if (m == null) {
				return fail("会员不存在");
			}
			final JSONObject mem = m;
			boolean lost = "1".equals(m.getString("state"));
			BigDecimal money = t.getBigDecimal("ywmoney") == null ? BigDecimal.ZERO : t.getBigDecimal("ywmoney");
			BigDecimal balance = m.getBigDecimal("nowmoney");
			String type = s(t.getString("type"));
			switch (type) {
			case "1":
			case "3":
				if (lost) {
					return fail("会员卡已挂失");
				}
				if (money.signum() == 0) {
					return fail("金额错误");
				}
				if (money.signum() < 0) {
					if (!s(m.getString("pwd")).isEmpty() && !m.getString("pwd").equals(t.getString("pwd"))) {
						return fail("会员密码错误");
					}
					if (first(arr("memberorders"), x -> "0".equals(x.getString("delstatus")) && x.getBigDecimal("ywmoney").signum() < 0
							&& s(x.getString("billno")).equals(t.getString("billno")) && x.getString("memberid").equals(mem.getString("id"))) != null) {
						return fail("该单已支付");
					}
					if (balance.add(money).signum() < 0) {
						return fail("会员卡余额不足");
					}
				}
				m.put("nowmoney", balance.add(money));
				break;
			case "4":
				if (lost) {
					return fail("该卡已挂失");
				}
				m.put("state", "1");
				break;
			case "5":
				if (!lost) {
					return fail("该卡未挂失");
				}
				m.put("state", "0");
				break;
			case "6":
				String nc = s(t.getString("newmembercode")).trim();
				if (nc.isEmpty() || member(nc) != null) {
					return fail("新卡号为空或已被使用");
				}
				m.put("code", nc);
				m.put("state", "0");
				break;
			default:
				return fail("不支持的业务类型");
			}
			JSONObject r = new JSONObject();
			for (String k : new String[]{"billno", "membercode", "userid", "operatorcode", "paymethod", "type", "realmoney", "sendmoney", "memo", "storeid"}) {
				r.put(k, t.get(k));
			}
			r.put("id", ++seq);
			r.put("memberid", m.get("id"));
			r.put("ywmoney", money);
			r.put("nowmoney", m.get("nowmoney"));
			r.put("stroeid", t.get("storeid"));
			r.put("delstatus", "0");
			r.put("createtime", now("yyyy-MM-dd HH:mm:ss"));
			arr("memberorders").add(r);
		}
		return ok("交易成功", m == null ? null : memberView(m));
	}

	// the member's latest live transaction with that bill number
	private JSONObject memberOrder(JSONObject q) {
		String billno = s(q.getString("billno")), type = s(q.getString("type")), mc = s(q.getString("membercode"));
		JSONObject m = member(mc);
		if (!mc.isEmpty() && m == null) {
			return null;
		}
		List<JSONObject> rows = match(arr("memberorders"), x -> "0".equals(x.getString("delstatus"))
				&& (billno.isEmpty() || billno.equals(x.getString("billno"))) && (type.isEmpty() || type.equals(x.getString("type")))
				&& (m == null || m.getString("id").equals(x.getString("memberid"))));
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private JSONObject ywQuery(JSONObject q) {
		if (!q.containsKey("billno")) {
			// no bill number asked (Dialog_Vip_Pay_query's list): all the member's live transactions, as an array
			JSONObject m = member(q.getString("membercode"));
			List<JSONObject> rows = match(arr("memberorders"), x -> "0".equals(x.getString("delstatus"))
					&& m != null && m.getString("id").equals(x.getString("memberid")));
			return rows.isEmpty() ? fail("未查询到会员交易") : ok(new JSONArray(new ArrayList<Object>(rows)));
		}
		JSONObject r = memberOrder(q);
		return r == null ? fail("未查询到会员交易") : ok(r);
	}

	private JSONObject ywDel(JSONObject q) {
		if (s(q.getString("billno")).isEmpty()) {
			return fail("请输入单号");
		}
		JSONObject r = memberOrder(q);
		if (r == null) {
			return fail("未查询到会员交易");
		}
		JSONObject m = first(arr("members"), x -> x.getString("id").equals(r.getString("memberid")));
		BigDecimal back = m.getBigDecimal("nowmoney").subtract(r.getBigDecimal("ywmoney"));
		if (back.signum() < 0) {
			return fail("会员卡余额不足，不能撤销");
		}
		m.put("nowmoney", back);
		r.put("delstatus", "1");
		return ok("撤销成功", null);
	}

	// the gift amount of the highest recharge rule the amount reaches; data is always an object
	private JSONObject queryRecharge(Map<String, String> p) {
		JSONObject d = new JSONObject();
		BigDecimal money;
		try {
			money = new BigDecimal(s(p.get("money")).trim());
		} catch (NumberFormatException e) {
			return reply("0", "充值金额错误", d);
		}
		BigDecimal best = BigDecimal.ZERO, add = BigDecimal.ZERO;
		for (JSONObject rule : match(arr("rechargerules"), x -> true)) {
			if (money.compareTo(rule.getBigDecimal("money")) >= 0 && rule.getBigDecimal("money").compareTo(best) >= 0) {
				best = rule.getBigDecimal("money");
				add = rule.getBigDecimal("addmoney");
			}
		}
		d.put("addmoney", add.toPlainString());
		d.put("type", "1");
		return ok(d);
	}

	private JSONObject integralop(Map<String, String> p) {
		JSONObject m = member(p.get("membercode"));
		if (m == null) {
			return fail("会员不存在");
		}
		int score = Integer.parseInt(s(p.get("score")).trim());
		if (score <= 0) {
			return fail("积分必须大于0");
		}
		if ("increase".equals(p.get("operation"))) {
			m.put("useablepoint", m.getIntValue("useablepoint") + score);
			m.put("totalpoint", m.getIntValue("totalpoint") + score);
		} else if ("decrease".equals(p.get("operation"))) {
			if (m.getIntValue("useablepoint") < score) {
				return fail("会员可用积分不足");
			}
			m.put("useablepoint", m.getIntValue("useablepoint") - score);
		} else {
			return fail("不支持的积分操作");
		}
		return ok("积分操作成功", null);
	}

	private JSONObject giftQuery(Map<String, String> p) {
		JSONObject m = member(p.get("membercode"));
		if (m == null) {
			return fail("会员不存在");
		}
		JSONObject d = new JSONObject();
		d.put("memberinfo", memberView(m));
		d.put("giftinfo", arr("gifts"));
		return ok(d);
	}

	// one gift for its needcount points, out of the gift's stock
	private JSONObject changeGift(JSONObject q) {
		JSONObject m = member(q.getString("membercode"));
		JSONObject g = first(arr("gifts"), x -> x.getString("productid").equals(q.getString("productid")));
		if (m == null || g == null) {
			return fail(m == null ? "会员不存在" : "礼品不存在");
		}
		if (g.getIntValue("count") <= 0) {
			return fail("礼品库存不足");
		}
		if (m.getIntValue("useablepoint") < g.getIntValue("needcount")) {
			return fail("会员可用积分不足");
		}
		m.put("useablepoint", m.getIntValue("useablepoint") - g.getIntValue("needcount"));
		g.put("count", g.getIntValue("count") - 1);
		return ok("积分兑换成功", null);
	}

	// ---------------------------------------------------------------- mall orders

	// state "0" new, "3" shipping, "1" return requested
	private JSONObject mallQuery(Map<String, String> p) {
		String state = s(p.get("state"));
		return ok(new JSONArray(new ArrayList<Object>(match(arr("mallorders"), o -> s(p.get("storeaccount")).equals(o.getString("storeaccount"))
				&& s(p.get("storecode")).equals(o.getString("storecode"))
				&& ("1".equals(state) ? "1".equals(o.getString("refund")) && o.getIntValue("posstatus") != -1
						: !"1".equals(o.getString("refund")) && state.equals(o.getString("posstatus")))))));
	}

	// 3 ships a new order, 1 completes a shipping one, -1 takes back one whose return was requested
	private JSONObject mallStatus(Map<String, String> p) {
		JSONObject o = first(arr("mallorders"), x -> x.getString("orderno").equals(p.get("orderno")));
		if (o == null) {
			return fail("订单不存在");
		}
		String to = s(p.get("posstatus"));
		int now = o.getIntValue("posstatus");
		boolean allowed = "3".equals(to) ? now == 0 : "1".equals(to) ? now == 3 : "-1".equals(to) && "1".equals(o.getString("refund"));
		if (!allowed) {
			return fail("订单状态不允许此操作");
		}
		o.put("posstatus", Integer.parseInt(to));
		if ("-1".equals(to)) {
			o.put("refund", "2");
		}
		return ok("操作成功", null);
	}

	// ---------------------------------------------------------------- presell

	private JSONObject presellAdd(Map<String, String> p) {
		JSONObject b = JSON.parseObject(p.get("presell"));
		int id = ++seq;
		b.put("id", id);
		for (JSONObject d : match(b.getJSONArray("relaList"), x -> true)) {
			d.put("id", ++seq);
			d.put("masterid", id);
		}
		arr("presells").add(b);
		JSONObject d = new JSONObject();
		d.put("id", id);
		return ok("预售单上传成功", d);
	}

	// within starttime..endtime to the minute, for the employee with that code
	private JSONObject presellList(Map<String, String> p) {
		String from = s(p.get("starttime")).replaceAll("\\s+", " "), to = s(p.get("endtime")).replaceAll("\\s+", " "), code = s(p.get("code"));
		JSONObject e = first(arr("employees"), x -> code.equals(x.getString("code")));
		JSONArray out = new JSONArray();
		for (JSONObject b : match(arr("presells"), b -> s(b.getString("storeid")).equals(p.get("storeid"))
				&& (code.isEmpty() || e != null && e.getString("id").equals(b.getString("employee"))))) {
			String day = s(b.getString("createtime")), minute = day.substring(0, Math.min(16, day.length()));
			if (minute.compareTo(from) >= 0 && (to.isEmpty() || minute.compareTo(to) <= 0)) {
				JSONObject v = (JSONObject) b.clone();
				v.remove("relaList");
				out.add(v);
			}
		}
		return ok(out);
	}

	private JSONObject presell(String masterid) {
		return first(arr("presells"), b -> b.getString("id").equals(masterid));
	}

	private JSONObject presellDetail(Map<String, String> p) {
		JSONObject b = presell(p.get("masterid"));
		return b == null ? fail("预售单不存在") : ok(b.getJSONArray("relaList"));
	}

	private JSONObject presellDelete(Map<String, String> p) {
		JSONObject b = presell(p.get("masterid"));
		if (b == null) {
			return fail("预售单不存在");
		}
		arr("presells").remove(b);
		return ok("删除成功", null);
	}

	// ---------------------------------------------------------------- others

	// a download address given as a path ("/download/x.apk") is answered as an address on this server
	private JSONObject version() {
		JSONObject v = db.getJSONObject("appversion");
		if (v == null) {
			return fail("无版本信息");
		}
		v = (JSONObject) v.clone();
		if (s(v.getString("downloadaddress")).startsWith("/")) {
			v.put("downloadaddress", "http://127.0.0.1:" + getPort() + v.getString("downloadaddress"));
		}
		return ok(v);
	}

	private JSONObject crash(Map<String, String> p) {
		JSONObject c = new JSONObject();
		c.put("deviceid", p.get("deviceid"));
		c.put("content", p.get("content"));
		c.put("createtime", now("yyyy-MM-dd HH:mm:ss"));
		arr("crashes").add(c);
		return ok("上传成功", null);
	}

	// the ASP.NET-style string wrapper around a JSON object; sparm1 must be md5(sdogid) of the registered account
	private String cloudGoods(Map<String, String> p) {
		JSONObject cloud = db.getJSONObject("cloudgoods");
		JSONObject r = new JSONObject();
		String sdogid = cloud.getString("sdogid");
		if (!sdogid.equals(p.get("sdogid")) || !md5(sdogid).equals(p.get("sparm1"))
				|| !md5(sdogid + p.get("sparm3")).equals(p.get("sparm2"))) {
			r.put("error", "sign error");
		} else {
			JSONObject item = first(cloud.getJSONArray("items"), x -> x.getString("barcode").equals(p.get("barcode")));
			if (item != null) {
				r.put("item_name", item.getString("item_name"));
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + r.toJSONString() + "</string>";
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject reply(String type, String msg, Object data) {
		JSONObject r = new JSONObject();
		r.put("type", type);
		r.put("msg", msg);
		if (data != null) {
			r.put("data", data);
		}
		return r;
	}

	private static JSONObject ok(Object data) {
		return reply("1", "成功", data);
	}

	private static JSONObject ok(String msg, Object data) {
		return reply("1", msg, data);
	}

	private static JSONObject fail(String msg) {
		return reply("0", msg, null);
	}

	private JSONArray arr(String name) {
		return db.getJSONArray(name);
	}

	// the rows of a list whose storeid is the given one
	private JSONArray ofStore(String name, String storeid) {
		return new JSONArray(new ArrayList<Object>(match(arr(name), x -> s(x.getString("storeid")).equals(storeid))));
	}

	private static JSONArray page(JSONArray all, Map<String, String> p) {
		int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("pagesize", "5000"));
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
	}

	private static List<JSONObject> match(JSONArray a, Predicate<JSONObject> f) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				if (f.test(a.getJSONObject(i))) {
					out.add(a.getJSONObject(i));
				}
			}
		}
		return out;
	}

	private static JSONObject first(JSONArray a, Predicate<JSONObject> f) {
		List<JSONObject> l = match(a, f);
		return l.isEmpty() ? null : l.get(0);
	}

	// the "json" field, keys lower-cased
	private static JSONObject json(Map<String, String> p) {
		return (JSONObject) lower(JSON.parseObject(p.get("json")));
	}

	// a copy with every object key lower-cased, so uploads match whatever spelling the client used
	private static Object lower(Object v) {
		if (v instanceof JSONObject) {
			JSONObject o = new JSONObject();
			for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
				o.put(e.getKey().toLowerCase(), lower(e.getValue()));
			}
			return o;
		}
		if (v instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (Object x : (JSONArray) v) {
				a.add(lower(x));
			}
			return a;
		}
		return v;
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
