/*
 * In-memory state of the replacement backend (hyt.server): accounts, orders with their bids,
 * cars, follows, messages, ratings, balances, uploaded files, and the tbox platform's bindings
 * and reported positions. Also the formats the app expects (times, money, positions).
 */
package hyt.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Car> cars = new LinkedHashMap<>();
	final List<Rating> ratings = new ArrayList<>();
	final Map<String, J> bindings = new LinkedHashMap<>();
	final Map<String, List<Position>> positions = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Random rnd = new Random();
	private int seq;

	static final class User {
		final String username, atype;
		String password, paypwd = "", sh = "未审核";
		/** profile: name, headimg, img, address, company, paycard, licenseimg1, licenseimg2, sex, bank, type */
		final Map<String, String> f = new HashMap<>();
		BigDecimal amount = BigDecimal.ZERO;
		final List<J> flows = new ArrayList<>();
		final List<J> messages = new ArrayList<>();
		final Set<String> follows = new LinkedHashSet<>();

		User(String username, String password, String atype) {
			this.username = username;
			this.password = password;
			this.atype = atype;
		}

		String get(String key) {
			String v = f.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Order {
		final String id, owner;
		/** what order.aspx was sent: product, sl, zl, bzgg, ystype, stime, ctime, dtime, c/d province, city, area, address, psize, danger, csize, distance */
		final Map<String, String> f = new HashMap<>();
		String status = "待发布", ttime, pubtime = "", cjfs = "", jjtime = "", img = "", paystatus = "0";
		BigDecimal ckbj, bzj, bj, ew = BigDecimal.ZERO;
		String bz = "", fristime = "", lasttime = "";
		final List<Bid> bids = new ArrayList<>();
		Bid winner;
		/** contact details given at the award (EvaDriver) */
		final Map<String, String> fb = new HashMap<>();
		final List<J> appeals = new ArrayList<>(), complaints = new ArrayList<>();

		Order(String id, String owner) {
			this.id = id;
			this.owner = owner;
		}

		Bid bid(String driver) {
			for (Bid b : bids) {
				if (b.driver.equals(driver)) {
					return b;
				}
			}
			return null;
		}

		BigDecimal minje() {
			BigDecimal min = null;
			for (Bid b : bids) {
				if (min == null || b.je.compareTo(min) < 0) {
					min = b.je;
				}
			}
			return min;
		}

		/** the price now: the awarded bid, else the shipper's fixed price, else the lowest bid */
		BigDecimal price() {
			return winner != null ? winner.je : "客户出价".equals(cjfs) ? bj : minje();
		}
	}

	static final class Bid {
		final String driver;
		String carid, cph, ttime, ispay = "False";
		BigDecimal je;

		Bid(String driver) {
			this.driver = driver;
		}
	}

	static final class Car {
		final String tid, owner;
		/** driver, cartype, cph, tboxid, license, xsz, yyz, number, isdanger, dangeryyz, yyyz */
		final Map<String, String> f = new HashMap<>();

		Car(String tid, String owner) {
			this.tid = tid;
			this.owner = owner;
		}
	}

	static final class Rating {
		final String from, to, pf, ms, ttime;

		Rating(String from, String to, String pf, String ms) {
			this.from = from;
			this.to = to;
			this.pf = pf;
			this.ms = ms;
			this.ttime = now();
		}
	}

	static final class Position {
		final long millis;
		final double lat, lng;
		final String speed, elevation;

		Position(long millis, double lat, double lng, String speed, String elevation) {
			this.millis = millis;
			this.lat = lat;
			this.lng = lng;
			this.speed = speed;
			this.elevation = elevation;
		}
	}

	int next() {
		return ++seq;
	}

	/** average rating of a user, one decimal, "" when nobody rated them */
	String avg(String username) {
		double sum = 0;
		int n = 0;
		for (Rating r : ratings) {
			if (r.to.equals(username)) {
				sum += Double.parseDouble(r.pf);
				n++;
			}
		}
		return n == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum / n);
	}

	static <T> List<T> newest(Iterable<T> items) {
		List<T> list = new ArrayList<>();
		items.forEach(list::add);
		Collections.reverse(list);
		return list;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** a number as sent, or null */
	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** a time given as "yyyy-MM-dd HH:mm:ss", epoch seconds or epoch milliseconds; null when empty */
	static Long millis(String s) {
		s = s == null ? "" : s.trim();
		if (s.isEmpty()) {
			return null;
		}
		if (s.matches("\\d+")) {
			long v = Long.parseLong(s);
			return v > 100000000000L ? v : v * 1000;
		}
		return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
