/*
 * The endpoints of the replacement backend (hyt.server), one handler per path exactly as the app
 * sends it: accounts, orders through their states, cars, people (follows, messages, ratings,
 * appeals, complaints), money, and the tbox platform under /api/ (its `data` arrives DES/CBC +
 * Base64 + URL-encoded as util/DESUtils makes it, or as plain JSON). Each reply carries the
 * fields and formats its callers read.
 */
package hyt.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hyt.server.ReplacementServer.Req;
import hyt.server.Store.Bid;
import hyt.server.Store.Car;
import hyt.server.Store.Order;
import hyt.server.Store.Position;
import hyt.server.Store.Rating;
import hyt.server.Store.User;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Api {
	interface Handler {
		Object handle(Req q) throws Exception;
	}

	private static final String NO_USER = "用户不存在", NO_ORDER = "找不到货源信息";
	private static final String[] ORDER_KEYS = {"product", "sl", "zl", "bzgg", "ystype", "stime", "ctime", "dtime",
			"cprovince", "ccity", "carea", "caddress", "dprovince", "dcity", "darea", "daddress", "psize", "danger", "csize", "distance"};
	private static final String[] CAR_KEYS = {"driver", "cartype", "cph", "tboxid", "license", "xsz", "yyz", "number",
			"dangeryyz", "yyyz"};
	private static final String[] USER_KEYS = {"name", "company", "sex", "type", "address", "headimg", "img",
			"licenseimg1", "licenseimg2", "bank", "paycard"};
	private static final String[] DRIVER_KEYS = {"name", "sex", "headimg", "licenseimg1", "licenseimg2", "bank", "paycard", "address"};

	final Map<String, Handler> routes = new HashMap<>();
	private final Store s;
	private final ReplacementServer server;

	Api(Store store, ReplacementServer server) {
		this.s = store;
		this.server = server;
		accounts();
		orders();
		cars();
		people();
		money();
		tbox();
	}

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	private User user(String username) {
		return s.users.get(username);
	}

	// ---------------------------------------------------------------- accounts

	private void accounts() {
		on("/SmsSend.aspx", q -> {
			String phone = str(first(q.p("date")), "username");
			if (phone.isEmpty()) {
				return J.fail("手机号码不能为空");
			}
			String code;
			do {
				code = String.format(Locale.ROOT, "%06d", s.rnd.nextInt(1000000));
			} while (code.equals(s.codes.get(phone)));
			s.codes.put(phone, code);
			return J.ok(code);
		});
		on("/Register.aspx", q -> register(q, "errmsg", "客户"));
		on("/DriverRegister.aspx", q -> register(q, "msg", "车主"));
		on("/Login.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null || !u.password.equals(q.p("password"))) {
				return J.fail("用户名或密码错误");
			}
			return J.ok("登录成功").with("sh", u.sh).with("Atype", u.atype);
		});
		on("/Forget.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			if (q.p("password").isEmpty()) {
				return J.fail("密码不能为空");
			}
			u.password = q.p("password");
			return J.ok("修改密码成功");
		});
		on("/SetPayPwd.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			if (q.p("password").isEmpty()) {
				return J.fail("支付密码不能为空");
			}
			u.paypwd = q.p("password");
			return J.ok("设置支付密码成功");
		});
		on("/GetUserinfo.aspx", q -> {
			User u = user(q.p("username"));
			return u == null ? J.fail(NO_USER) : J.ok("获取成功").from(u.f, "name", "headimg", "img", "paycard",
					"licenseimg1", "licenseimg2", "type", "company", "sex", "bank");
		});
		on("/GetDriverinfo.aspx", q -> {
			User u = user(q.p("username"));
			return u == null ? J.fail(NO_USER) : J.ok("获取成功").from(u.f, DRIVER_KEYS);
		});
		on("/UpdateUserInfo.aspx", q -> review(q, USER_KEYS));
		on("/UpdateDriverInfo.aspx", q -> review(q, DRIVER_KEYS));
		on("/UpdateHeadimg.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			u.f.put("headimg", q.p("headimg"));
			return J.ok("修改头像成功");
		});
		on("/ImageUpload.aspx", q -> {
			byte[] file = q.files.get("fileName");
			if (file == null || file.length == 0) {
				return J.fail("没有收到图片");
			}
			String type = q.p("fileType").isEmpty() ? "jpg" : q.p("fileType");
			String name = s.next() + "." + type;
			s.uploads.put(name, file);
			return J.ok(server.base() + "/upload/" + name);
		});
	}

	/** Register / DriverRegister: a new account, 未审核; a phone already registered is refused */
	private Object register(Req q, String msgKey, String atype) {
		String phone = q.p("Username");
		if (phone.isEmpty() || q.p("password").isEmpty()) {
			return J.fail(msgKey, "手机号和密码不能为空");
		}
		if (s.users.containsKey(phone)) {
			return J.fail(msgKey, "该手机号已注册");
		}
		User u = new User(phone, q.p("password"), q.p("Atype").isEmpty() ? atype : q.p("Atype"));
		for (String k : USER_KEYS) {
			u.f.put(k, q.p(k));
		}
		if (u.get("type").isEmpty()) {
			u.f.put("type", "个人");
		}
		s.users.put(phone, u);
		return J.ok("注册成功");
	}

	/** UpdateUserInfo / UpdateDriverInfo: the verification form; it waits for review (审核中) */
	private Object review(Req q, String[] keys) {
		User u = user(q.p("username"));
		if (u == null) {
			return J.fail(NO_USER);
		}
		for (String k : keys) {
			u.f.put(k, q.p(k));
		}
		u.sh = "审核中";
		return J.ok("提交成功，请等待审核");
	}

	// ---------------------------------------------------------------- orders

	private void orders() {
		on("/order.aspx", q -> {
			User u = user(q.p("Username"));
			if (u == null) {
				return J.fail("errmsg", NO_USER);
			}
			BigDecimal distance = Store.num(q.p("distance")), zl = Store.num(q.p("zl"));
			if (distance == null || distance.signum() <= 0) {
				return J.fail("errmsg", "两地距离不正确，请重新选择地址");
			}
			if (zl == null || zl.compareTo(BigDecimal.ONE) < 0) {
				zl = BigDecimal.ONE;
			}
			String id = LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.ROOT, "%04d", s.next());
			Order o = new Order(id, u.username);
			for (String k : ORDER_KEYS) {
				o.f.put(k, q.p(k));
			}
			if (o.f.get("stime").isEmpty() || o.f.get("stime").startsWith("1900-")) {
				o.f.put("stime", o.f.get("ctime")); // the app sends a placeholder: the pickup time stands for it
			}
			// reference price: 0.50 yuan per tonne-kilometre, at least 100; deposit: 10 % of it
			o.ckbj = distance.multiply(zl).multiply(new BigDecimal("0.5")).max(new BigDecimal("100"));
			o.bzj = o.ckbj.multiply(new BigDecimal("0.1"));
			o.ttime = Store.now();
			s.orders.put(id, o);
			return J.ok("保存成功").with("orderid", id).with("ckbj", o.ckbj).with("bzj", o.bzj);
		});
		on("/order_fb.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			if (!"待发布".equals(o.status)) {
				return J.fail("该订单已发布");
			}
			String cjfs = q.p("jjtype");
			if (!"客户出价".equals(cjfs) && !"车主竞价".equals(cjfs)) {
				return J.fail("请选择出价方式");
			}
			BigDecimal bj = Store.num(q.p("bj")), hours = Store.num(q.p("jjtime"));
			if (bj == null || bj.signum() <= 0) {
				return J.fail("请输入正确的报价");
			}
			if (hours == null || hours.signum() <= 0) {
				return J.fail("请选择截止时间");
			}
			o.cjfs = cjfs;
			o.bj = bj;
			o.jjtime = hours.toPlainString();
			o.img = q.p("img");
			o.paystatus = q.p("paystatus");
			publish(o);
			return J.ok("发布成功");
		});
		on("/order_rfb.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			if (!"待发布".equals(o.status) && !"已发布".equals(o.status)) {
				return J.fail("订单已成交，不能重新发布");
			}
			if (o.cjfs.isEmpty()) {
				return J.fail("订单信息不完整，请重新发布货源");
			}
			publish(o);
			return J.ok("重新发布成功");
		});
		on("/GetFbList.aspx", q -> {
			List<J> list = new ArrayList<>();
			for (Order o : Store.newest(s.orders.values())) {
				if (o.owner.equals(q.p("username"))) {
					list.add(new J().with("orderid", o.id).with("ttime", o.ttime).from(o.f, "product", "caddress", "daddress")
							.with("status", o.status).with("cjfs", o.cjfs));
				}
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/GetOrderInfo.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			String deadline = o.pubtime.isEmpty() ? "" : LocalDateTime.parse(o.pubtime, Store.TIME)
					.plusMinutes(new BigDecimal(o.jjtime).multiply(new BigDecimal(60)).longValue()).format(Store.TIME);
			return J.ok("获取成功").from(o.f, "caddress", "daddress", "stime", "ctime", "dtime", "product", "bzgg", "zl", "sl",
					"ystype", "ccity", "dcity", "csize").with("cjfs", o.cjfs).with("jg", o.bj == null ? BigDecimal.ZERO : o.bj)
					.with("minje", o.minje()).with("bzj", o.bzj).with("jjtime", deadline)
					.with("paystatus", "1".equals(o.paystatus) ? "已支付" : "未支付").with("status", o.status)
					.with("ttime", o.ttime).with("img", o.img);
		});
		on("/GetorderList.aspx", q -> {
			List<J> list = new ArrayList<>();
			for (Order o : Store.newest(s.orders.values())) {
				if ("已发布".equals(o.status) && matches(o, q)) {
					User owner = user(o.owner);
					BigDecimal price = o.price();
					list.add(new J().with("orderid", o.id).with("ttime", o.ttime).from(o.f, "product", "sl", "zl", "caddress",
							"daddress", "ystype", "stime").with("cjfs", o.cjfs).with("je", price == null ? "0" : price)
							.with("name", owner.get("name")).with("headimg", owner.get("headimg")).with("username", o.owner)
							.with("Atype", owner.get("type")));
				}
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/GetTbUser.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			List<J> list = new ArrayList<>();
			for (Bid b : o.bids) {
				User d = user(b.driver);
				list.add(new J().with("orderid", o.id).with("username", b.driver).with("name", d.get("name"))
						.with("headimg", d.get("headimg")).with("iszb", b == o.winner ? "True" : "False")
						.with("cjfs", o.cjfs).with("je", b.je).with("pf", s.avg(b.driver)));
			}
			return J.ok("获取成功").with("status", o.status).with("list", list);
		});
		on("/EvaDriver.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			if (!"已发布".equals(o.status)) {
				return J.fail("该订单已成交");
			}
			Bid b = o.bid(q.p("Duser"));
			if (b == null) {
				return J.fail("该车主没有应标");
			}
			o.winner = b;
			o.status = "已成交";
			for (String k : new String[] {"cname", "ctel", "ccaddress", "dname", "dtel", "ddaddress", "bz", "ctype"}) {
				o.fb.put(k, q.p(k));
			}
			return J.ok("确认成功");
		});
		on("/driverbid.aspx", q -> bid(q, false));
		on("/driverbid2.aspx", q -> bid(q, true));
		on("/GetTbList.aspx", q -> {
			String me = q.p("username");
			List<J> list = new ArrayList<>();
			for (Order o : Store.newest(s.orders.values())) {
				Bid b = o.bid(me);
				if (b == null || o.winner != null && o.winner != b) {
					continue; // not mine: no bid, or awarded to another driver
				}
				User c = user(o.owner);
				list.add(new J().with("name", c.get("name")).with("orderid", o.id).with("ttime", b.ttime).with("je", o.price())
						.with("iszb", b == o.winner ? "True" : "False").with("ispay", b.ispay).from(o.f, "product", "ccity", "dcity")
						.with("status", o.status).with("cjfs", o.cjfs).with("tel", c.username).with("headimg", c.get("headimg")));
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/GetTbinfobyUser.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			if (o.winner == null) {
				return J.fail("该订单还没有成交");
			}
			User d = user(o.winner.driver);
			return J.ok("获取成功").with("headimg", d.get("headimg")).with("name", d.get("name")).with("usertel", d.username)
					.with("cph", o.winner.cph).with("fristime", o.fristime).with("lasttime", o.lasttime)
					.with("pf", s.avg(d.username)).with("status", o.status).from(o.f, "product", "sl", "zl", "ystype", "ccity", "dcity")
					.with("IsAtt", user(o.owner).follows.contains(d.username) ? "True" : "False")
					.with("yjg", o.bj).with("price", o.winner.je);
		});
		on("/GetTbinfobyDriver.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			Bid b = o == null ? null : o.bid(q.p("username"));
			if (b == null || o.winner != null && o.winner != b) {
				return J.fail(NO_ORDER);
			}
			User c = user(o.owner), me = user(b.driver);
			return J.ok("获取成功").with("headimg", c.get("headimg")).with("name", c.get("name")).with("usertel", c.username)
					.with("status", o.status).from(o.f, "product", "sl", "zl", "ccity", "dcity")
					.with("fb_cname", o.fb.get("cname")).with("fb_ctel", o.fb.get("ctel")).with("fb_ccaddress", o.fb.get("ccaddress"))
					.with("fb_dname", o.fb.get("dname")).with("fb_dtel", o.fb.get("dtel")).with("fb_ddaddress", o.fb.get("ddaddress"))
					.with("fb_bz", o.fb.get("bz")).with("IsAtt", me != null && me.follows.contains(c.username) ? "True" : "False")
					.with("price", b.je).with("ispay", b.ispay).with("pf", s.avg(c.username));
		});
		on("/StartTransport.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null || o.winner == null || !o.winner.driver.equals(q.p("username"))) {
				return J.fail(NO_ORDER);
			}
			if (!"已成交".equals(o.status)) {
				return J.fail("订单状态不是已成交");
			}
			o.status = "运输中";
			o.fristime = String.valueOf(System.currentTimeMillis() / 1000);
			return J.ok("已开始运输");
		});
		on("/ConfirmArrive.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			String who = q.p("username");
			if (o == null || o.winner == null || !o.winner.driver.equals(who) && !o.owner.equals(who)) {
				return J.fail(NO_ORDER);
			}
			if (!"运输中".equals(o.status)) {
				return J.fail("订单不在运输中");
			}
			o.status = "等待付款";
			o.lasttime = String.valueOf(System.currentTimeMillis() / 1000);
			return J.ok("已确认送达");
		});
		on("/AddPay.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null || o.winner == null) {
				return J.fail(NO_ORDER);
			}
			if (!"运输中".equals(o.status) && !"等待付款".equals(o.status)) {
				return J.fail("订单状态不能添加差价");
			}
			BigDecimal je = Store.num(q.p("je"));
			if (je == null || je.signum() < 0) {
				return J.fail("请填写正确的金额");
			}
			if ("0".equals(q.p("type")) && je.compareTo(o.winner.je) > 0) {
				return J.fail("差价不能大于订单金额");
			}
			o.ew = "0".equals(q.p("type")) ? je.negate() : je;
			o.bz = q.p("bz");
			return J.ok("提交成功");
		});
		on("/GetBill.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null || o.winner == null) {
				return J.fail("暂无结算单");
			}
			return J.ok("获取成功").with("je", o.winner.je).with("ew", o.ew).with("bz", o.bz);
		});
		on("/ConfirmBill.aspx", q -> settle(q, "确认账单成功"));
		on("/PayHK.aspx", q -> settle(q, "确认收货及金额成功"));
	}

	private void publish(Order o) {
		o.status = "已发布";
		o.pubtime = o.ttime = Store.now();
	}

	/** GetorderList's filters: an empty one matches all; 箱式 and 厢式 are the same truck */
	private static boolean matches(Order o, Req q) {
		for (String k : new String[] {"cprovince", "ccity", "carea", "dprovince", "dcity", "darea"}) {
			if (!q.p(k).isEmpty() && !q.p(k).equals(o.f.get(k))) {
				return false;
			}
		}
		if (!q.p("ystype").isEmpty() && !q.p("ystype").replace('厢', '箱').equals(o.f.get("ystype").replace('厢', '箱'))) {
			return false;
		}
		BigDecimal want = Store.num(q.p("csize")), have = Store.num(o.f.get("csize"));
		return q.p("csize").isEmpty() || want != null && have != null && want.compareTo(have) == 0;
	}

	/** driverbid (客户出价: take the shipper's price) and driverbid2 (车主竞价: bid je) */
	private Object bid(Req q, boolean auction) {
		User u = user(q.p("Username"));
		Order o = s.orders.get(q.p("orderid"));
		if (u == null) {
			return J.fail(NO_USER);
		}
		if (o == null) {
			return J.fail(NO_ORDER);
		}
		if (!"已发布".equals(o.status)) {
			return J.fail("该货源已停止应标");
		}
		if (auction != "车主竞价".equals(o.cjfs)) {
			return J.fail(auction ? "该货源为一口价，不能竞价" : "该货源为车主竞价，请出价");
		}
		BigDecimal je = auction ? Store.num(q.p("je")) : o.bj;
		if (je == null || je.signum() <= 0) {
			return J.fail("请输入正确的报价");
		}
		String cph = null;
		for (String tid : q.p("carid").split(",")) {
			Car c = s.cars.get(tid.trim());
			if (c == null || !c.owner.equals(u.username)) {
				return J.fail("请选择您的车辆");
			}
			cph = cph == null ? c.f.get("cph") : cph;
		}
		Bid b = o.bid(u.username);
		if (b == null) {
			o.bids.add(b = new Bid(u.username));
		} else if (!auction) {
			return J.fail("您已应标该货源");
		}
		b.carid = q.p("carid");
		b.cph = cph;
		b.je = je;
		b.ttime = Store.now();
		return auction ? J.ok("竞价成功").with("ispay", b.ispay) : J.ok("应标成功");
	}

	/** ConfirmBill / PayHK: the bill is settled, 交易完成, the driver is paid je + ew and the shipper gets back what the quote yjg was above it */
	private Object settle(Req q, String msg) {
		Order o = s.orders.get(q.p("orderid"));
		if (o == null || o.winner == null) {
			return J.fail(NO_ORDER);
		}
		if (!"等待付款".equals(o.status)) {
			return J.fail("订单不在等待付款状态");
		}
		o.status = "交易完成";
		BigDecimal total = o.winner.je.add(o.ew);
		if (total.signum() > 0) {
			credit(user(o.winner.driver), "运费收入（订单" + o.id + "）", total);
		}
		if (o.bj.compareTo(total) > 0) {
			credit(user(o.owner), "退还金额（订单" + o.id + "）", o.bj.subtract(total));
		}
		return J.ok(msg);
	}

	private static void credit(User u, String name, BigDecimal je) {
		u.amount = u.amount.add(je);
		u.flows.add(new J().with("name", name).with("ttime", Store.now()).with("je", "+" + Store.money(je)));
	}

	// ---------------------------------------------------------------- cars

	private void cars() {
		on("/GetCarList.aspx", q -> {
			List<J> list = new ArrayList<>();
			for (Car c : s.cars.values()) {
				if (c.owner.equals(q.p("username"))) {
					list.add(new J().with("tid", c.tid).from(c.f, "cph", "driver", "xsz", "yyz", "cartype"));
				}
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/GetCarInfo.aspx", q -> {
			Car c = s.cars.get(q.p("carid"));
			return c == null ? J.fail("车辆不存在") : J.ok("获取成功").from(c.f, CAR_KEYS).from(c.f, "isdanger");
		});
		on("/Addcar.aspx", q -> {
			User u = user(q.p("Username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			if (q.p("cph").isEmpty()) {
				return J.fail("请填写车牌号");
			}
			for (Car c : s.cars.values()) {
				if (c.owner.equals(u.username) && c.f.get("cph").equals(q.p("cph"))) {
					return J.fail("该车辆已添加");
				}
			}
			Car c = new Car(String.valueOf(s.next()), u.username);
			fill(c, q);
			s.cars.put(c.tid, c);
			return J.ok("添加车辆成功");
		});
		on("/EditCar.aspx", q -> {
			Car c = s.cars.get(q.p("carid"));
			if (c == null) {
				return J.fail("车辆不存在");
			}
			fill(c, q);
			return J.ok("修改车辆成功");
		});
		on("/deletecar.aspx", q -> {
			Car c = s.cars.get(q.p("carid"));
			if (c == null || !c.owner.equals(q.p("Username"))) {
				return J.fail("车辆不存在");
			}
			s.cars.remove(c.tid);
			return J.ok("删除成功");
		});
	}

	private static void fill(Car c, Req q) {
		for (String k : CAR_KEYS) {
			c.f.put(k, q.p(k));
		}
		c.f.put("isdanger", "1".equals(q.p("isdanger")) || "true".equalsIgnoreCase(q.p("isdanger")) ? "True" : "False");
	}

	// ---------------------------------------------------------------- people

	private void people() {
		on("/AttDriver.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null || user(q.p("Duser")) == null) {
				return J.fail(NO_USER);
			}
			if (!u.follows.add(q.p("Duser"))) {
				return J.fail("您已关注过该用户");
			}
			return J.ok("关注成功");
		});
		on("/CancelAttDriver.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null || !u.follows.remove(q.p("Duser"))) {
				return J.fail("您还没有关注该用户");
			}
			return J.ok("取消关注成功");
		});
		on("/GetAttList.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			List<J> list = new ArrayList<>();
			for (String name : u.follows) {
				User f = user(name);
				list.add(new J().with("headimg", f.get("headimg")).with("name", f.get("name")).with("username", name)
						.with("pf", s.avg(name)));
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/SendMessage.aspx", q -> {
			User u = user(q.p("Username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			if (q.p("content").isEmpty()) {
				return J.fail("消息内容不能为空");
			}
			u.messages.add(new J().with("ttime", Store.now()).with("message", q.p("content")));
			return J.ok("发送成功");
		});
		on("/GetMessageList.aspx", q -> {
			User u = user(q.p("username"));
			return u == null ? J.fail(NO_USER) : J.ok("获取成功").with("list", Store.newest(u.messages));
		});
		on("/PJ.aspx", q -> {
			if (user(q.p("username")) == null || user(q.p("Puser")) == null) {
				return J.fail(NO_USER);
			}
			BigDecimal pf = Store.num(q.p("pf"));
			if (pf == null || pf.compareTo(BigDecimal.ONE) < 0 || pf.compareTo(new BigDecimal(5)) > 0) {
				return J.fail("请选择评分");
			}
			s.ratings.add(new Rating(q.p("username"), q.p("Puser"), pf.toPlainString(), q.p("ms")));
			return J.ok("评价成功");
		});
		on("/GetPJ.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			List<J> list = new ArrayList<>();
			for (Rating r : Store.newest(s.ratings)) {
				if (r.to.equals(u.username)) {
					list.add(new J().with("name", user(r.from).get("name")).with("ttime", r.ttime).with("ms", r.ms).with("pf", r.pf));
				}
			}
			return J.ok("获取成功").with("headimg", u.get("headimg")).with("AVG", s.avg(u.username)).with("list", list);
		});
		on("/Appeal.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			o.appeals.add(new J().with("ttime", Store.now()).with("content", q.p("content")).with("result", "")
					.with("username", q.p("username")).with("imgurl", q.p("imgurl")));
			return J.ok("申诉成功");
		});
		on("/AppealList.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			List<J> list = new ArrayList<>();
			for (J a : Store.newest(o.appeals)) {
				list.add(new J().from(a, "ttime", "content", "result"));
			}
			return J.ok("获取成功").with("list", list);
		});
		on("/TS.aspx", q -> {
			Order o = s.orders.get(q.p("orderid"));
			if (o == null) {
				return J.fail(NO_ORDER);
			}
			o.complaints.add(new J().with("ttime", Store.now()).with("tsuser", q.p("tsuser")).with("type", q.p("type"))
					.with("img", q.p("img")).with("ms", q.p("ms")));
			return J.ok("投诉成功");
		});
	}

	// ---------------------------------------------------------------- money

	private void money() {
		on("/GetAmount.aspx", q -> {
			User u = user(q.p("username"));
			// no account history yet: no balance at all ("" - the app shows 暂无余额)
			return u == null ? J.fail(NO_USER) : J.ok("获取成功").with("Amount", u.flows.isEmpty() ? "" : u.amount);
		});
		on("/GetAmountList.aspx", q -> {
			User u = user(q.p("username"));
			return u == null ? J.fail(NO_USER) : J.ok("获取成功").with("list", Store.newest(u.flows));
		});
		on("/AmountTX.aspx", q -> {
			User u = user(q.p("username"));
			if (u == null) {
				return J.fail(NO_USER);
			}
			BigDecimal je = Store.num(q.p("je"));
			if (je == null || je.signum() <= 0) {
				return J.fail("请输入正确金额");
			}
			if (je.compareTo(u.amount) > 0) {
				return J.fail("余额不足");
			}
			u.amount = u.amount.subtract(je);
			u.flows.add(new J().with("name", "提现").with("ttime", Store.now()).with("je", "-" + Store.money(je)));
			return J.ok("提现申请已提交");
		});
	}

	// ---------------------------------------------------------------- tbox platform (/api/)

	private void tbox() {
		on("/api/BindUserHyd.aspx", q -> {
			JsonObject d = data(q);
			String tboxid = str(d, "tboxid"), userid = str(d, "userid");
			if (tboxid.isEmpty() || userid.isEmpty()) {
				return J.fail("errmsg", "参数错误");
			}
			J old = s.bindings.get(tboxid);
			if (old != null && !userid.equals(old.get("mobile"))) {
				return J.fail("errmsg", "该设备已被其他用户绑定");
			}
			J b = new J().with("tboxid", tboxid).with("cph", str(d, "cph")).with("mobile", userid);
			s.bindings.put(tboxid, b);
			return List.of(b);
		});
		on("/api/UnBindUserHyd.aspx", q -> {
			JsonObject d = data(q);
			J b = s.bindings.get(str(d, "tboxid"));
			if (b == null || !b.get("mobile").equals(str(d, "userid"))) {
				return J.fail("errmsg", "设备未绑定");
			}
			s.bindings.remove(str(d, "tboxid"));
			return new J().with("errcode", "0").with("errmsg", "解绑成功");
		});
		on("/api/GetTboxInfo.aspx", q -> {
			String cph = str(data(q), "cph");
			List<J> list = new ArrayList<>();
			for (J b : s.bindings.values()) {
				if (!cph.isEmpty() && b.get("cph").toString().startsWith(cph)) {
					list.add(b);
				}
			}
			return list;
		});
		on("/api/ReadCurrentLocation.aspx", q -> {
			List<Position> ps = track(str(data(q), "tboxid"), null, null);
			if (ps.isEmpty()) {
				return ""; // an empty body: the app shows 暂无当前位置
			}
			Position p = ps.get(ps.size() - 1);
			// the platform's day is Beijing's; Time is the moment itself, in epoch milliseconds
			LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(p.millis), ZoneId.of("Asia/Shanghai"));
			return new J().with("errcode", "0").with("errmsg", "").with("Date", t.toLocalDate().toString())
					.with("Time", p.millis).with("Speed", whole(p.speed))
					.with("Elevation", whole(p.elevation)).with("Latitude", Math.round(p.lat * 1e6))
					.with("Longitude", Math.round(p.lng * 1e6));
		});
		on("/api/ReadJourneyLocation.aspx", q -> {
			JsonObject d = data(q);
			if (d.size() == 0) {
				return J.fail("errmsg", "参数错误");
			}
			List<J> list = new ArrayList<>();
			for (Position p : track(str(d, "tboxid"), Store.millis(str(d, "t1")), Store.millis(str(d, "t2")))) {
				list.add(new J().with("Latitude", Math.round(p.lat * 1e6)).with("Longitude", Math.round(p.lng * 1e6)));
			}
			return list;
		});
	}

	/** the box's positions between from and to (either may be open), in time order */
	private List<Position> track(String tboxid, Long from, Long to) {
		List<Position> list = new ArrayList<>();
		for (Position p : s.positions.getOrDefault(tboxid, List.of())) {
			if ((from == null || p.millis >= from) && (to == null || p.millis <= to)) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparingLong(p -> p.millis));
		return list;
	}

	private static String whole(String v) {
		return v == null || v.trim().isEmpty() ? "0" : String.valueOf(Math.round(Double.parseDouble(v.trim())));
	}

	/** the tbox `data` parameter: plain JSON, or URL-encoded Base64 of DES/CBC/PKCS5 (DESUtils' key and IV) */
	private static JsonObject data(Req q) {
		String v = q.p("data").trim();
		if (!v.startsWith("[") && !v.startsWith("{")) {
			try {
				if (v.contains("%")) {
					v = URLDecoder.decode(v, StandardCharsets.UTF_8);
				}
				Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("20160421".getBytes())),
						new IvParameterSpec("97536841".getBytes()));
				v = new String(c.doFinal(Base64.getMimeDecoder().decode(v)), StandardCharsets.UTF_8);
			} catch (Exception e) {
				return new JsonObject();
			}
		}
		return first(v);
	}

	/** the first object of a JSON array (or the object itself); empty when unreadable */
	private static JsonObject first(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			if (e.isJsonArray()) {
				e = e.getAsJsonArray().get(0);
			}
			return e.getAsJsonObject();
		} catch (RuntimeException ex) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}
}
