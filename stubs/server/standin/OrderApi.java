/*
 * Part of the HTTP stand-in (see ApiServer): baby online packages, coupons and orders. Its data: orders.json
 * (the packages with their codes, prices and days; the coupons anyone may receive) and coupons.json (the
 * coupons, and those granted to users) beside school.json. It keeps each user's coupons and orders. An order
 * stays unpaid until Alipay notifies the server at the notify_url that the signed order info carries (the
 * Alipay stand-in PayTask does so when a test lets it pay); then its coupon is used up and the parent's
 * service granted for the package's days (VideoApi.grant).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OrderApi {

	static class Package {
		String code, name, price, months, discount_desc;
		double discount, renewal;
		int days, recommend;
	}

	static class Data {
		List<Package> packages = new ArrayList<>();
		List<Integer> marketing = new ArrayList<>();
	}

	/** An order as placed: the package, the price to pay, and whether Alipay has told it paid. */
	public static class Order {
		public String outTradeNo, code, price, orderdate;
		public long userId, paidEnd;
		public int channel, autorenew, couponId, days;
		public boolean paid;
	}

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String NOTIFY_URL = "http://mobile.campus.example/safeschoolapi/alipayNotify";

	/** The school data the state below belongs to: ApiServer.reset() loads new data, and this state with it. */
	private static School of;
	private static Data data;
	private static Map<Integer, JsonObject> coupons;
	/** user id → the coupons they have (granted or received) → used up */
	private static Map<Long, Map<Integer, Boolean>> wallets;
	private static List<Order> orders;

	private static void load(ApiServer s) {
		if (of == s.data) {
			return;
		}
		data = Wire.GSON.fromJson(read("stubs/server/orders.json"), Data.class);
		JsonObject c = JsonParser.parseString(read("stubs/server/coupons.json")).getAsJsonObject();
		coupons = new LinkedHashMap<>();
		for (JsonElement e : c.getAsJsonArray("coupons")) {
			coupons.put(e.getAsJsonObject().get("couponId").getAsInt(), e.getAsJsonObject());
		}
		wallets = new HashMap<>();
		for (JsonElement e : c.getAsJsonArray("granted")) {
			wallet(e.getAsJsonObject().get("userId").getAsLong()).put(e.getAsJsonObject().get("couponId").getAsInt(), false);
		}
		orders = new ArrayList<>();
		of = s.data;
	}

	private static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's orders, oldest first. */
	public static List<Order> orders(ApiServer s, long userId) {
		synchronized (s) {
			load(s);
			List<Order> list = new ArrayList<>();
			for (Order o : orders) {
				if (o.userId == userId) {
					list.add(o);
				}
			}
			return list;
		}
	}

	static void register(final ApiServer s) {
		s.api("GetPackageVoList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(r);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				// the service bought now starts today, or when the paid time left ends
				long from = Math.max(System.currentTimeMillis(), VideoApi.subscription(s, u.userId).paidEnd);
				List<Object> list = new ArrayList<>();
				for (Package p : data.packages) {
					// the coupon that makes the package cheapest is offered first
					JsonObject best = none();
					int count = 0;
					for (Map.Entry<Integer, Boolean> c : wallet(u.userId).entrySet()) {
						if (!c.getValue()) {
							count++;
							if (price(p.discount, coupons.get(c.getKey())) < price(p.discount, best)) {
								best = coupons.get(c.getKey());
							}
						}
					}
					JsonObject pkg = Wire.GSON.toJsonTree(p).getAsJsonObject();
					pkg.addProperty("endtime", day(from + p.days * DAY));
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("couponCount", count);
					m.put("coupon", best);
					m.put("safeSchoolPackage", pkg);
					list.add(m);
				}
				return Wire.ok(list);
			}
		});
		s.api("GetMarketingCoupon", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(r);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				List<Object> list = new ArrayList<>();
				for (int id : data.marketing) {
					JsonObject c = coupons.get(id).deepCopy();
					c.addProperty("isGet", wallet(u.userId).containsKey(id));
					list.add(c);
				}
				return Wire.ok(list);
			}
		});
		s.api("ReceiveCoupon", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(r);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				int id = Integer.parseInt(r.get("couponId"));
				if (!data.marketing.contains(id)) {
					return Wire.fail("优惠券不存在");
				}
				if (wallet(u.userId).containsKey(id)) {
					return Wire.fail("您已领取过该优惠券");
				}
				wallet(u.userId).put(id, false);
				return Wire.ok(null);
			}
		});
		s.api("placeAnOrder", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(r);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				Package p = null;
				for (Package each : data.packages) {
					p = each.code.equals(r.get("code")) ? each : p;
				}
				if (p == null) {
					return Wire.fail("套餐不存在");
				}
				Order o = new Order();
				o.couponId = Integer.parseInt(r.get("couponId"));
				JsonObject coupon = o.couponId == 0 ? none() : coupons.get(o.couponId);
				if (o.couponId != 0 && !Boolean.FALSE.equals(wallet(u.userId).get(o.couponId))) {
					return Wire.fail("优惠券不可用");
				}
				o.channel = Integer.parseInt(r.get("channel"));
				if (o.channel != 1 && o.channel != 2) {
					return Wire.fail("请选择支付方式");
				}
				o.userId = u.userId;
				o.code = p.code;
				o.autorenew = "1".equals(r.get("autorenew")) ? 1 : 0;
				o.price = String.format("%.2f", price(o.autorenew == 1 ? p.renewal : p.discount, coupon));
				o.days = p.days + (coupon.get("preferentialType").getAsInt() == 1 ? coupon.get("value").getAsInt() : 0);
				o.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
				o.orderdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				orders.add(o);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("outTradeNo", o.outTradeNo);
				if (o.channel == 1) {
					String info = "out_trade_no=" + o.outTradeNo + "&total_amount=" + o.price + "&subject="
							+ encode("宝宝在线" + p.name) + "&notify_url=" + encode(NOTIFY_URL);
					// auto-renewal is signed in the Alipay app, which opens this link
					m.put("signedOrderInfo", o.autorenew == 1 ? "alipays://platformapi/startapp?" + info : info);
				} else {
					TreeMap<String, String> pay = new TreeMap<>();
					pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
					pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
					pay.put("timestamp", "" + System.currentTimeMillis() / 1000);
					m.put("prepayid", pay.get("prepayid"));
					m.put("nonceStr", pay.get("noncestr"));
					m.put("timestamp", pay.get("timestamp"));
					m.put("signedOrderInfo", Wire.sign(pay));
				}
				List<Object> list = new ArrayList<>();
				list.add(m);
				return Wire.ok(list);
			}
		});
		// Alipay tells the server that an order is paid (plain form in, plain "success" out)
		s.api("alipayNotify", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				Order o = null;
				for (Order each : orders) {
					o = each.outTradeNo.equals(r.get("out_trade_no")) ? each : o;
				}
				if (o == null || o.paid || o.channel != 1 || !"TRADE_SUCCESS".equals(r.get("trade_status"))
						|| !o.price.equals(r.get("total_amount"))) {
					return "fail";
				}
				o.paid = true;
				if (o.couponId != 0) {
					wallet(o.userId).put(o.couponId, true);
				}
				VideoApi.grant(s, o.userId, o.days);
				o.paidEnd = VideoApi.subscription(s, o.userId).paidEnd;
				return "success";
			}
		});
		s.api("getOrderRecords", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(r);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				List<Object> list = new ArrayList<>();
				for (Order o : orders) {
					if (o.userId != u.userId) {
						continue;
					}
					Package p = null;
					for (Package each : data.packages) {
						p = each.code.equals(o.code) ? each : p;
					}
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("orderid", o.outTradeNo);
					m.put("schoolid", s.data.schoolId);
					m.put("packName", p.name);
					m.put("code", o.code);
					m.put("endDate", o.paid ? day(o.paidEnd) : "");
					m.put("status", o.paid ? 1 : 0);
					// a paid order without auto-renewal may be renewed by hand
					m.put("renew", o.paid && o.autorenew == 0 ? 1 : 0);
					m.put("expired", o.paid && o.paidEnd > System.currentTimeMillis() ? 0 : 1);
					m.put("livetime", p.months);
					m.put("price", o.price);
					m.put("orderdate", o.orderdate);
					m.put("channel", "" + o.channel);
					list.add(0, m); // newest first
				}
				return Wire.ok(list);
			}
		});
	}

	/** The user whose ticket the request carries, if the userId sent is theirs. */
	private static School.User user(ApiServer.Req r) {
		School.User u = r.user();
		return u != null && String.valueOf(u.userId).equals(r.get("userId")) ? u : null;
	}

	private static Map<Integer, Boolean> wallet(long userId) {
		Map<Integer, Boolean> w = wallets.get(userId);
		if (w == null) {
			w = new LinkedHashMap<>();
			wallets.put(userId, w);
		}
		return w;
	}

	/** No coupon (the app reads a coupon for every package). */
	private static JsonObject none() {
		JsonObject c = new JsonObject();
		c.addProperty("couponId", 0);
		c.addProperty("preferentialType", 0);
		c.addProperty("value", "0");
		return c;
	}

	/** The price to pay with the coupon: less its money (not below 0) or at its discount (value/10), in yuan. */
	static double price(double base, JsonObject coupon) {
		int type = coupon.get("preferentialType").getAsInt();
		double value = coupon.get("value").getAsDouble();
		double p = type == 2 ? Math.max(0, base - value) : type == 3 ? base * value / 10 : base;
		return Math.round(p * 100) / 100.0;
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
