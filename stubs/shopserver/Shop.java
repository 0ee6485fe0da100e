/*
 * Small working replacement for the shop server: the data and the remote methods that
 * com.evralin.webservice.AccountService and ShoppingService and the two PythonService classes
 * (com.zennomex.web, com.lanletia.web) call, written from those callers. Seeded from
 * shop-data.json beside this file; everything changed by calls lives in memory as long as the
 * server runs. Replies are the JSON that WsResult<T> and the beans read with Gson (field names as
 * in the beans); orders go out in the shape OrderInfoBean.configOrderInfoBean reads.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Shop {

	/** A reply: state "SUCCESS" or a failure state, a message and the result. */
	static class Reply {
		final String state;
		final String msg;
		final JsonElement result;

		Reply(String state, String msg, JsonElement result) {
			this.state = state;
			this.msg = msg;
			this.result = result;
		}
	}

	/** Methods served under /restp/ (PythonService); searchProducts is under both paths. */
	static final Set<String> PYTHON_METHODS = new HashSet<String>(Arrays.asList("shakepoints",
			"getSimilarProducts", "getProductVariants", "searchProducts", "getPickupPlaces", "getCoupons",
			"getActivityGroups", "getActivities", "getActivityProducts", "exchangeCoupon", "myCoupons",
			"getProductNames", "updatePassword", "getToken"));

	/** Methods that work on the signed-in user's data. */
	private static final Set<String> USER_METHODS = new HashSet<String>(Arrays.asList("getOrderItems",
			"getOrderById", "getOrderContact", "addOrder", "updateUserInfo", "getOrderContactInfos", "updateOrderContactInfo",
			"addOrderContactInfo", "deleteOrderContactInfo", "deleteShoucang", "addShoucang", "getShoucangs",
			"getOrders", "getOrdersEx", "cancelOrderWithReason", "getAliTrade", "getDeliverFee", "getMyCoupons",
			"getCreditExchange", "getMyExchange", "getAvailCoupons", "getDeliverNote", "shakepoints",
			"exchangeCoupon", "myCoupons", "getToken"));

	private final JsonObject seed;
	private final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> activities = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> coupons = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final Random random = new Random();
	private int nextId = 1000;
	private int nextOrderId = 20150001;
	private String base = "";

	Shop() {
		seed = JsonParser.parseReader(new InputStreamReader(Shop.class.getResourceAsStream("shop-data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("products"))
			products.put(i(e, "id"), e.getAsJsonObject());
		indexActivities(seed.getAsJsonArray("activities"), null, null);
		for (JsonElement e : seed.getAsJsonArray("coupons"))
			coupons.put(i(e, "id"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("accounts"))
			seedAccount(e.getAsJsonObject());
	}

	private void indexActivities(JsonArray list, Integer group, Integer parent) {
		if (list == null)
			return;
		for (JsonElement e : list) {
			JsonObject a = e.getAsJsonObject();
			if (group != null)
				a.addProperty("group_id", group);
			if (parent != null)
				a.addProperty("parent_id", parent);
			activities.put(i(a, "id"), a);
			indexActivities(a.getAsJsonArray("children"), i(a, "group_id"), i(a, "id"));
		}
	}

	private void seedAccount(JsonObject a) {
		JsonObject u = newUser(s(a, "username"), md5(s(a, "password")), s(a, "vipCard"));
		for (String k : new String[] { "realname", "phone", "email", "address" })
			u.addProperty(k, s(a, k));
		u.addProperty("score", i(a, "score"));
		for (JsonElement c : a.getAsJsonArray("contacts"))
			addContact(u, c.getAsJsonObject().deepCopy());
		for (JsonElement c : a.getAsJsonArray("coupons"))
			giveCoupon(u, c.getAsInt(), "REG");
		for (JsonElement f : a.getAsJsonArray("favourites"))
			addFavourite(u, f.getAsInt(), 0);
		for (JsonElement e : a.getAsJsonArray("orders")) {
			JsonObject in = e.getAsJsonObject().deepCopy();
			in.addProperty("contactid", i(u.getAsJsonArray("contacts").get(0), "contactid"));
			JsonObject p = new JsonObject();
			p.add("orderItemInfoBeans", in.remove("items"));
			p.add("orderInfoBean", in);
			addOrder(u, p);
			JsonObject o = orders.get(orders.size() - 1);
			o.addProperty("state", s(in, "state"));
			o.addProperty("paymentState", s(in, "paymentState"));
			o.addProperty("finishDate", now());
		}
	}

	// ------------------------------------------------------------------ dispatch

	/**
	 * Runs one remote method. base is "http://host:port" as the caller reached the server; apiKey
	 * is "password|username" of the signed-in user or empty.
	 */
	synchronized Reply call(String method, JsonObject p, String apiKey, String base) {
		this.base = base;
		JsonObject me = userOf(apiKey);
		switch (method) {
		// ShoppingService
		case "getSlides": return ok(slides());
		case "getCatalog": return ok(catalog(seed.getAsJsonArray("catalog"), 0));
		case "getPromotionType": return ok(promotionTypes());
		case "getPromotionsByType": return ok(promotionsByType(i(p, "promotiontype")));
		case "getRecommend": return ok(recommend(i(p, "maxCount"), me));
		case "getProductByBarCode": return productReply(byBarcode(s(p, "barcode")), me);
		case "getProductAllInfo": return productReply(products.get(i(p, "productid")), me);
		case "getWorkDay": return ok(workDay(i(p, "day")));
		case "getPromotionProducts": return ok(productList(idsOf(find(seed.getAsJsonArray("promotions"), i(p, "promotionid"))), me));
		case "getProductsOfPromotion": return ok(productList(idsOf(find(seed.getAsJsonArray("slides"), i(p, "promotionid"))), me));
		case "getPaymentWay": return ok(payments());
		case "getUrls": return ok(urls());
		case "getNotice": return ok(notices().get(0));
		case "getNotices": return ok(notices());
		case "getBrands": return ok(brands(i(p, "typeid")));
		case "searchProducts": return ok(search(p, me));
		// AccountService, before sign-in
		case "getSMSCode": return smsCode(s(p, "phone"));
		case "isUsernameExist": return ok(new JsonPrimitive(taken(s(p, "username"))));
		case "registerEx": return register(p.getAsJsonObject("registerInfoBean"));
		case "loginEx": return login(p);
		case "getRegions": return regions(i(p, "regionType"), s(p, "parentName"));
		// PythonService
		case "getSimilarProducts": return ok(productList(idsOf(products.get(i(p, "productid")), "similar"), me));
		case "getProductVariants": return variants(products.get(i(p, "productid")));
		case "getPickupPlaces": return ok(seed.get("pickupPlaces"));
		case "getCoupons": return ok(couponOffers());
		case "getActivityGroups": return ok(activityGroups(s(p, "type")));
		case "getActivities": return ok(activities(p.has("group_id") ? i(p, "group_id") : null, p.has("parent_id") ? i(p, "parent_id") : null));
		case "getActivityProducts": return ok(activityProducts(p, me));
		case "getProductNames": return ok(productNames(s(p, "key")));
		case "updatePassword": return updatePassword(p);
		default:
		}
		Reply r = callOfUser(method, p, me);
		return r != null ? r : fail("FAIL", "没有这个接口：" + method);
	}

	/** Methods that need the signed-in user named by apiKey; null when the name is unknown. */
	private Reply callOfUser(String method, JsonObject p, JsonObject me) {
		if (!USER_METHODS.contains(method))
			return null;
		if (me == null)
			return method.equals("addOrder") ? fail("INVALID_CARD", "帐户无效，请重新登录") : fail("FAIL", "请先登录");
		if (p.has("username") && !s(p, "username").isEmpty() && !s(p, "username").equals(s(me, "username")))
			return fail("FAIL", "用户名与登录帐户不符");
		switch (method) {
		case "updateUserInfo": return updateUser(me, p);
		case "getOrderContactInfos": return ok(me.get("contacts"));
		case "addOrderContactInfo": return ok(new JsonPrimitive(addContact(me, p.getAsJsonObject("contactInfo"))));
		case "updateOrderContactInfo": return updateContact(me, p.getAsJsonObject("contactInfo"));
		case "deleteOrderContactInfo": return deleteContact(me, i(p, "contactid"));
		case "getDeliverNote": return deliverNote(me, i(p, "contactid"));
		case "addShoucang": return addFavourite(me, p.getAsJsonObject("storeBriefInfoBean"));
		case "deleteShoucang": return deleteFavourite(me, i(p, "shoucangId"));
		case "getShoucangs": return ok(favourites(me, i(p, "pageNum"), i(p, "pageSize")));
		case "getOrders": return ok(ordersOf(me, Collections.singletonList(s(p, "orderState"))));
		case "getOrdersEx": return ok(ordersOf(me, strings(p.getAsJsonArray("orderStates"))));
		case "getOrderById": return orderReply(orderOf(me, s(p, "orderid")), null);
		case "getOrderItems": return orderReply(orderOf(me, s(p, "orderid")), "orderItems");
		case "getOrderContact": return orderReply(orderOf(me, s(p, "orderid")), "orderContact");
		case "cancelOrderWithReason": return cancelOrder(orderOf(me, s(p, "orderid")), s(p, "cancelReason"));
		case "getAliTrade": return fail("FAIL", "本店不支持支付宝支付");
		case "getDeliverFee": return deliverFee(me, p);
		case "addOrder": return addOrder(me, p);
		case "getMyCoupons": return ok(userCoupons(me, -1, false));
		case "getAvailCoupons": return ok(userCoupons(me, f(p, "use_min_amout"), false));
		case "myCoupons": return ok(userCoupons(me, -1, true));
		case "getCreditExchange": return ok(creditExchange());
		case "getMyExchange": return ok(myExchange(me));
		case "shakepoints": return shake(me);
		case "exchangeCoupon": return exchangeCoupon(me, i(p, "coupon_id"));
		case "getToken": return token(me, p.has("refresh_token") && p.get("refresh_token").getAsBoolean());
		default: return null;
		}
	}

	// ------------------------------------------------------------------ accounts

	private JsonObject newUser(String username, String md5Password, String vipCard) {
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId++);
		u.addProperty("username", username);
		u.addProperty("password", md5Password);
		u.addProperty("phone", username);
		u.addProperty("vipCard", vipCard == null ? "" : vipCard);
		u.addProperty("score", 0);
		u.add("contacts", new JsonArray());
		u.add("coupons", new JsonArray());
		u.add("favourites", new JsonArray());
		users.put(username, u);
		return u;
	}

	/** apiKey is "password|username"; the password part is the typed one (or its MD5). */
	private JsonObject userOf(String apiKey) {
		int bar = apiKey == null ? -1 : apiKey.lastIndexOf('|');
		if (bar < 0)
			return null;
		JsonObject u = users.get(apiKey.substring(bar + 1));
		String given = apiKey.substring(0, bar);
		return u != null && (md5(given).equals(s(u, "password")) || given.equalsIgnoreCase(s(u, "password"))) ? u : null;
	}

	private JsonObject account(JsonObject u) {
		JsonObject a = new JsonObject();
		for (String k : new String[] { "id", "username", "realname", "phone", "email", "address", "score", "vipCard" })
			if (u.has(k))
				a.add(k, u.get(k));
		return a;
	}

	private Reply smsCode(String phone) {
		if (phone == null || !phone.matches("^1[3-8]\\d{9}$"))
			return fail("FAIL", "手机号码格式不正确");
		if (users.containsKey(phone))
			return fail("FAIL", "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		// In this stub the six-digit code is only printed on the server console, while a real
		// getSMSCode service sends it to the phone as a text message. Whoever tests sign-up must
		// read the code from this output and pass it as verifyCode to registerEx.
		System.out.println("[shop-server] SMS to " + phone + ": 您的验证码是 " + code);
		return new Reply("SUCCESS", "验证码已发送", JsonNull.INSTANCE);
	}

	/** SignUp asks with the register code (vipCard): a name or card some account already has. */
	private boolean taken(String name) {
		for (JsonObject u : users.values())
			if (s(u, "username").equals(name) || !name.isEmpty() && s(u, "vipCard").equals(name))
				return true;
		return false;
	}

	private Reply register(JsonObject r) {
		if (r == null)
			return fail("FAIL", "注册信息不完整");
		String phone = s(r, "phone");
		String username = s(r, "username").isEmpty() ? phone : s(r, "username");
		String password = s(r, "password");
		if (users.containsKey(username))
			return fail("FAIL", "该手机号已注册");
		if (taken(s(r, "vipCard")))
			return fail("FAIL", "该注册码已被使用");
		if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(s(r, "verifyCode")))
			return fail("FAIL", "验证码错误");
		if (password.isEmpty())
			return fail("FAIL", "密码不能为空");
		smsCodes.remove(phone);
		JsonObject u = newUser(username, password.matches("[0-9a-f]{32}") ? password : md5(password), s(r, "vipCard"));
		u.addProperty("phone", phone);
		if (seed.has("registerCoupon"))
			giveCoupon(u, seed.get("registerCoupon").getAsInt(), "REG");
		return new Reply("SUCCESS", "注册成功", new JsonPrimitive(i(u, "id")));
	}

	private Reply login(JsonObject p) {
		JsonObject u = users.get(s(p, "username"));
		if (u == null || !s(p, "password").equalsIgnoreCase(s(u, "password")))
			return fail("FAIL", "用户名或密码错误");
		// the Baidu push ids of the device signing in, kept to address pushes to this user
		for (String k : new String[] { "bdp_userID", "bdp_channelID" })
			if (p.has(k))
				u.add(k, p.get(k));
		return new Reply("SUCCESS", "登录成功", account(u));
	}

	private Reply updateUser(JsonObject me, JsonObject p) {
		for (String k : new String[] { "realname", "phone", "email", "address" })
			if (p.has(k))
				me.add(k, p.get(k));
		// AccountManager keeps this reply as its account and signs later calls (apiKey) with its password
		JsonObject a = account(me);
		a.add("password", me.get("password"));
		return new Reply("SUCCESS", "修改成功", a);
	}

	private Reply updatePassword(JsonObject p) {
		JsonObject u = users.get(s(p, "username"));
		if (u == null || !s(p, "old_password").equalsIgnoreCase(s(u, "password")))
			return fail("FAIL", "原密码错误");
		if (!s(p, "new_password").equals(s(p, "new_password2")))
			return fail("FAIL", "两次输入的新密码不一致");
		if (s(p, "new_password").equals(md5("")))
			return fail("FAIL", "新密码不能为空");
		u.addProperty("password", s(p, "new_password").toLowerCase());
		return new Reply("SUCCESS", "密码修改成功，请重新登录", JsonNull.INSTANCE);
	}

	private Reply token(JsonObject me, boolean refresh) {
		if (refresh || !me.has("token"))
			me.addProperty("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		return ok(me.get("token"));
	}

	// ------------------------------------------------------------------ contacts and regions

	private int addContact(JsonObject me, JsonObject c) {
		if (c == null)
			c = new JsonObject();
		JsonArray list = me.getAsJsonArray("contacts");
		c.addProperty("contactid", nextId++);
		c.addProperty("username", s(me, "username"));
		if (!c.has("deliverType"))
			c.addProperty("deliverType", "EXPRESS");
		if (list.size() == 0)
			c.addProperty("isdefault", true);
		if (c.has("isdefault") && c.get("isdefault").getAsBoolean())
			for (JsonElement o : list)
				o.getAsJsonObject().addProperty("isdefault", false);
		list.add(c);
		return i(c, "contactid");
	}

	private JsonObject contactOf(JsonObject me, int contactid) {
		return find(me.getAsJsonArray("contacts"), "contactid", contactid);
	}

	private Reply updateContact(JsonObject me, JsonObject c) {
		JsonObject old = c == null ? null : contactOf(me, i(c, "contactid"));
		if (old == null)
			return fail("FAIL", "地址不存在");
		if (c.has("isdefault") && c.get("isdefault").getAsBoolean())
			for (JsonElement o : me.getAsJsonArray("contacts"))
				o.getAsJsonObject().addProperty("isdefault", false);
		for (Map.Entry<String, JsonElement> e : c.entrySet())
			if (!e.getKey().equals("username"))
				old.add(e.getKey(), e.getValue());
		return new Reply("SUCCESS", "更新成功", new JsonPrimitive(true));
	}

	private Reply deleteContact(JsonObject me, int contactid) {
		JsonObject c = contactOf(me, contactid);
		if (c == null)
			return fail("FAIL", "地址不存在");
		me.getAsJsonArray("contacts").remove(c);
		return new Reply("SUCCESS", "删除成功", new JsonPrimitive(1));
	}

	private Reply deliverNote(JsonObject me, int contactid) {
		JsonObject c = contactOf(me, contactid);
		if (c == null)
			return fail("FAIL", "地址不存在");
		JsonObject d = seed.getAsJsonObject("delivery");
		JsonObject note = new JsonObject();
		if ("PICKUP".equals(s(c, "deliverType"))) {
			note.addProperty("name", "自提：");
			note.addProperty("note", "请凭订单号到" + s(c, "address") + "取货。");
		} else {
			note.addProperty("name", "送货到" + s(c, "city") + s(c, "county") + "：");
			note.addProperty("note", s(d, "note"));
		}
		return ok(note);
	}

	/** Level 1: provinces; 2: cities of the province parentName; 3: counties of the city parentName. */
	private Reply regions(int level, String parent) {
		JsonObject provinces = seed.getAsJsonObject("regions");
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonElement> p : provinces.entrySet()) {
			if (level == 1)
				out.add(p.getKey());
			else if (level == 2 && p.getKey().equals(parent))
				for (String city : p.getValue().getAsJsonObject().keySet())
					out.add(city);
			else if (level == 3 && p.getValue().getAsJsonObject().has(parent))
				out.addAll(p.getValue().getAsJsonObject().getAsJsonArray(parent));
		}
		if (out.size() == 0)
			return fail("FAIL", "没有下级地区");
		return ok(out);
	}

	// ------------------------------------------------------------------ catalog and products

	private JsonArray catalog(JsonArray types, int parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : types) {
			JsonObject t = e.getAsJsonObject();
			JsonObject b = new JsonObject();
			b.addProperty("typeid", i(t, "typeid"));
			b.addProperty("name", s(t, "name"));
			b.addProperty("note", s(t, "note"));
			b.addProperty("parentid", parent);
			b.addProperty("imagepath", img(t.has("image") ? s(t, "image") : "cat-" + i(t, "typeid")));
			b.add("children", t.has("children") ? catalog(t.getAsJsonArray("children"), i(t, "typeid")) : new JsonArray());
			out.add(b);
		}
		return out;
	}

	/** The type and every type below it. */
	private Set<Integer> typeAndBelow(int typeid) {
		Set<Integer> out = new HashSet<Integer>();
		collectTypes(seed.getAsJsonArray("catalog"), typeid, false, out);
		return out;
	}

	private void collectTypes(JsonArray types, int typeid, boolean inside, Set<Integer> out) {
		for (JsonElement e : types) {
			JsonObject t = e.getAsJsonObject();
			boolean in = inside || i(t, "typeid") == typeid;
			if (in)
				out.add(i(t, "typeid"));
			if (t.has("children"))
				collectTypes(t.getAsJsonArray("children"), typeid, in, out);
		}
	}

	private boolean listed(JsonObject p) {
		return !p.has("variantOf");
	}

	private float priceOf(JsonObject p) {
		return p.has("specialprice") ? f(p, "specialprice") : f(p, "price");
	}

	private int inventoryOf(JsonObject p) {
		if (!p.has("properties"))
			return i(p, "inventory");
		int sum = 0;
		for (JsonObject v : products.values())
			if (v.has("variantOf") && i(v, "variantOf") == i(p, "id"))
				sum += i(v, "inventory");
		return sum;
	}

	/** A ProductBriefInfoBean. */
	private JsonObject product(JsonObject p, JsonObject me) {
		JsonObject b = new JsonObject();
		b.addProperty("id", i(p, "id"));
		b.addProperty("name", s(p, "name"));
		b.addProperty("price", f(p, "price"));
		b.addProperty("special", p.has("specialprice"));
		if (p.has("specialprice"))
			b.addProperty("specialprice", f(p, "specialprice"));
		b.addProperty("sellcount", i(p, "sellcount"));
		b.addProperty("inventorycount", inventoryOf(p));
		b.addProperty("storetime", i(p, "storetime"));
		StringBuilder images = new StringBuilder();
		for (JsonElement e : p.getAsJsonArray("images"))
			images.append(images.length() == 0 ? "" : ";").append(img(e.getAsString()));
		b.addProperty("imagepath", images.toString());
		b.addProperty("imagepath2", images.toString());
		b.addProperty("description", s(p, "description"));
		b.addProperty("jifen", i(p, "jifen"));
		b.addProperty("typeid", i(p, "typeid"));
		b.addProperty("isLike", me != null && favouriteOf(me, i(p, "id")) != null);
		b.addProperty("show_detail", true);
		b.addProperty("detail_link", base + "/page/product/" + i(p, "id"));
		b.addProperty("type", p.has("type") ? s(p, "type") : "STANDARD");
		b.addProperty("weight", f(p, "weight"));
		return b;
	}

	private Reply productReply(JsonObject p, JsonObject me) {
		return p == null ? fail("FAIL", "没有找到该商品") : ok(product(p, me));
	}

	private JsonArray productList(List<Integer> ids, JsonObject me) {
		JsonArray out = new JsonArray();
		for (Integer id : ids)
			if (products.containsKey(id))
				out.add(product(products.get(id), me));
		return out;
	}

	private JsonObject byBarcode(String barcode) {
		for (JsonObject p : products.values())
			if (s(p, "barcode").equals(barcode))
				return p;
		return null;
	}

	private JsonArray recommend(int maxCount, JsonObject me) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonObject p : products.values())
			if (listed(p) && inventoryOf(p) > 0)
				ids.add(i(p, "id"));
		Collections.shuffle(ids, random);
		return productList(ids.subList(0, Math.min(Math.max(maxCount, 1), ids.size())), me);
	}

	private Reply variants(JsonObject p) {
		if (p == null || !p.has("properties"))
			return fail("FAIL", "该商品没有规格");
		JsonObject out = new JsonObject();
		out.add("property", p.get("properties"));
		JsonArray list = new JsonArray();
		for (JsonObject v : products.values()) {
			if (!v.has("variantOf") || i(v, "variantOf") != i(p, "id"))
				continue;
			StringBuilder values = new StringBuilder();
			for (Map.Entry<String, JsonElement> e : v.getAsJsonObject("variantValues").entrySet())
				values.append("|").append(e.getKey()).append(":").append(e.getValue().getAsString()).append("|");
			JsonObject b = new JsonObject();
			b.addProperty("values", values.toString());
			b.addProperty("price", priceOf(v));
			b.addProperty("imagepath", img(v.getAsJsonArray("images").get(0).getAsString()));
			b.addProperty("inventorycount", i(v, "inventory"));
			b.addProperty("product_id", i(v, "id"));
			b.addProperty("product_name", s(v, "name"));
			list.add(b);
		}
		out.add("variants", list);
		return ok(out);
	}

	/** searchProducts: type (with the types below it; -1 all), words, brands, sort column, page. */
	private JsonObject search(JsonObject p, JsonObject me) {
		int typeid = p.has("typeid") ? i(p, "typeid") : -1;
		Set<Integer> types = typeid == -1 ? null : typeAndBelow(typeid);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject prod : products.values())
			if (listed(prod) && (types == null || types.contains(i(prod, "typeid"))) && matches(prod, p))
				found.add(prod);
		sort(found, s(p, "sort"), p.has("asc") && p.get("asc").getAsBoolean());
		return page(found, p, me);
	}

	private boolean matches(JsonObject prod, JsonObject p) {
		String name = (s(prod, "name") + " " + brandName(i(prod, "brand"))).toLowerCase();
		for (String w : s(p, "word").trim().toLowerCase().split("\\s+"))
			if (!w.isEmpty() && !name.contains(w))
				return false;
		Set<Integer> brands = new HashSet<Integer>();
		JsonElement b = p.get("brands");
		if (b != null && b.isJsonArray())
			for (JsonElement e : b.getAsJsonArray())
				brands.add((int) Double.parseDouble(e.getAsString().trim()));
		else if (b != null && b.isJsonPrimitive())
			for (String e : b.getAsString().split("[,;|\\s]+"))
				if (!e.isEmpty())
					brands.add((int) Double.parseDouble(e));
		return brands.isEmpty() || brands.contains(i(prod, "brand"));
	}

	private void sort(List<JsonObject> list, final String column, boolean asc) {
		if (column.isEmpty())
			return;
		Comparator<JsonObject> byColumn = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if (column.equals("PRICE"))
					return Float.compare(priceOf(a), priceOf(b));
				if (column.equals("SELLCOUNT"))
					return Integer.compare(i(a, "sellcount"), i(b, "sellcount"));
				if (column.equals("STORETIME"))
					return Integer.compare(i(a, "storetime"), i(b, "storetime"));
				return Integer.compare(i(a, "id"), i(b, "id"));
			}
		};
		Collections.sort(list, asc ? byColumn : Collections.reverseOrder(byColumn));
	}

	/** A ProductList: one page of the list (pageNum from 1) and the total count. */
	private JsonObject page(List<JsonObject> found, JsonObject p, JsonObject me) {
		int size = p.has("pageSize") && i(p, "pageSize") > 0 ? i(p, "pageSize") : 12;
		int from = Math.max(p.has("pageNum") ? i(p, "pageNum") : 1, 1) * size - size;
		JsonArray list = new JsonArray();
		for (int k = from; k < Math.min(from + size, found.size()); k++)
			list.add(product(found.get(k), me));
		JsonObject out = new JsonObject();
		out.add("list", list);
		out.addProperty("total", found.size());
		out.addProperty("hasMore", from + size < found.size());
		return out;
	}

	private JsonArray productNames(String key) {
		JsonArray out = new JsonArray();
		String k = key.trim().toLowerCase();
		for (JsonObject p : products.values())
			if (!k.isEmpty() && listed(p) && s(p, "name").toLowerCase().contains(k) && out.size() < 10)
				out.add(s(p, "name"));
		return out;
	}

	private String brandName(int id) {
		JsonObject b = find(seed.getAsJsonArray("brands"), "id", id);
		return b == null ? "" : s(b, "brand_name");
	}

	private JsonArray brands(int typeid) {
		Set<Integer> types = typeid == -1 ? null : typeAndBelow(typeid);
		Set<Integer> used = new HashSet<Integer>();
		for (JsonObject p : products.values())
			if (types == null || types.contains(i(p, "typeid")))
				used.add(i(p, "brand"));
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("brands"))
			if (used.contains(i(e, "id"))) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				b.addProperty("logo", img(s(b, "logo")));
				out.add(b);
			}
		return out;
	}

	// ------------------------------------------------------------------ home, promotions, benefits

	private JsonArray slides() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("slides")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject b = new JsonObject();
			b.addProperty("id", i(s, "id"));
			b.addProperty("title", s(s, "title"));
			b.addProperty("imagepath", img(s(s, "image")));
			b.addProperty("is_link", s.has("html_link"));
			b.addProperty("html_link", s.has("html_link") ? page(s(s, "html_link")) : "#");
			out.add(b);
		}
		return out;
	}

	private JsonArray promotionTypes() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("promotionTypes")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			t.add("promotionList", new JsonArray());
			out.add(t);
		}
		return out;
	}

	private JsonArray promotionsByType(int type) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("promotions")) {
			JsonObject pr = e.getAsJsonObject();
			if (i(pr, "type") != type)
				continue;
			JsonObject b = new JsonObject();
			b.addProperty("id", i(pr, "id"));
			b.addProperty("promotiontitle", s(pr, "promotiontitle"));
			b.addProperty("promotioncontent", s(pr, "promotioncontent"));
			b.addProperty("imagepath", img(s(pr, "image")));
			b.add("productList", productList(idsOf(pr), null));
			out.add(b);
		}
		return out;
	}

	private JsonArray notices() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			JsonObject b = new JsonObject();
			b.addProperty("noticeTitle", s(n, "title"));
			b.addProperty("noticeContent", s(n, "content") + "<br><br>" + s(n, "date"));
			out.add(b);
		}
		return out;
	}

	private JsonArray payments() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("payments")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("logo", img(s(b, "logo")));
			out.add(b);
		}
		return out;
	}

	private JsonObject urls() {
		JsonObject b = new JsonObject();
		b.addProperty("about", page("about"));
		b.addProperty("guide", page("guide"));
		b.addProperty("delivery", page("delivery"));
		b.addProperty("alipayWap", "");
		b.addProperty("wxAppPay", base + "/pay/wx?");
		return b;
	}

	private JsonArray workDay(int day) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("workdays"))
			if (i(e, "weekday") == day)
				out.add(e);
		return out;
	}

	private JsonObject productSet(JsonObject a, int position) {
		JsonObject b = new JsonObject();
		b.addProperty("position", position);
		b.addProperty("id", i(a, "id"));
		b.addProperty("name", s(a, "name"));
		b.addProperty("description", s(a, "description"));
		b.addProperty("image", img(s(a, "image")));
		b.addProperty("is_leaf", !a.has("children") && !a.has("type"));
		b.addProperty("is_link", a.has("html_link"));
		b.addProperty("html_link", a.has("html_link") ? page(s(a, "html_link")) : "");
		return b;
	}

	private JsonArray activityGroups(String type) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("activityGroups"))
			if (s(e.getAsJsonObject(), "type").equals(type))
				out.add(productSet(e.getAsJsonObject(), out.size() + 1));
		return out;
	}

	/** With group_id: the top activities of the group; with parent_id: the activities below it. */
	private JsonArray activities(Integer group, Integer parent) {
		JsonArray out = new JsonArray();
		for (JsonObject a : activities.values())
			if (parent != null ? a.has("parent_id") && i(a, "parent_id") == parent
					: !a.has("parent_id") && group != null && i(a, "group_id") == group)
				out.add(productSet(a, out.size() + 1));
		return out;
	}

	private JsonObject activityProducts(JsonObject p, JsonObject me) {
		List<Integer> ids = new ArrayList<Integer>();
		collectActivityProducts(activities.get(i(p, "activity")), ids);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (Integer id : ids)
			if (products.containsKey(id) && matches(products.get(id), p) && !found.contains(products.get(id)))
				found.add(products.get(id));
		sort(found, s(p, "sort"), p.has("asc") && p.get("asc").getAsBoolean());
		return page(found, p, me);
	}

	private void collectActivityProducts(JsonObject a, List<Integer> ids) {
		if (a == null)
			return;
		ids.addAll(idsOf(a));
		if (a.has("children"))
			for (JsonElement c : a.getAsJsonArray("children"))
				collectActivityProducts(c.getAsJsonObject(), ids);
	}

	// ------------------------------------------------------------------ favourites

	private JsonObject favouriteOf(JsonObject me, int productid) {
		return find(me.getAsJsonArray("favourites"), "productid", productid);
	}

	/** StoreBriefInfoBean names the product productId. */
	private Reply addFavourite(JsonObject me, JsonObject brief) {
		int storeid = addFavourite(me, i(brief, brief != null && brief.has("productId") ? "productId" : "productid"), 1);
		return storeid == 0 ? fail("FAIL", "没有找到该商品") : new Reply("SUCCESS", "收藏成功", new JsonPrimitive(storeid));
	}

	private int addFavourite(JsonObject me, int productid, int count) {
		JsonObject p = products.get(productid);
		if (p == null)
			return 0;
		JsonObject f = favouriteOf(me, productid);
		if (f == null) {
			f = new JsonObject();
			f.addProperty("storeid", nextId++);
			f.addProperty("productid", productid);
			me.getAsJsonArray("favourites").add(f);
			p.addProperty("storetime", i(p, "storetime") + count);
		}
		return i(f, "storeid");
	}

	private Reply deleteFavourite(JsonObject me, int storeid) {
		JsonObject f = find(me.getAsJsonArray("favourites"), "storeid", storeid);
		if (f == null)
			return fail("FAIL", "该商品不在收藏中");
		me.getAsJsonArray("favourites").remove(f);
		return new Reply("SUCCESS", "删除收藏成功", new JsonPrimitive(true));
	}

	/** A StoreProductList of StoreDetailInfoBeans. */
	private JsonObject favourites(JsonObject me, int pageNum, int pageSize) {
		JsonArray all = me.getAsJsonArray("favourites");
		int size = pageSize > 0 ? pageSize : 1000;
		int from = Math.max(pageNum, 1) * size - size;
		JsonArray list = new JsonArray();
		for (int k = from; k < Math.min(from + size, all.size()); k++) {
			JsonObject f = all.get(k).getAsJsonObject();
			JsonObject b = product(products.get(i(f, "productid")), me);
			JsonObject d = new JsonObject();
			d.addProperty("storeid", i(f, "storeid"));
			d.addProperty("productid", i(f, "productid"));
			d.addProperty("producttype", 0);
			for (String k2 : new String[] { "price", "special", "specialprice", "name", "sellcount", "inventorycount", "storetime", "typeid" })
				if (b.has(k2))
					d.add(k2, b.get(k2));
			d.addProperty("imagepath", b.get("imagepath").getAsString().split(";")[0]);
			list.add(d);
		}
		JsonObject out = new JsonObject();
		out.add("list", list);
		return out;
	}

	// ------------------------------------------------------------------ coupons and points

	private JsonObject giveCoupon(JsonObject me, int couponId, String how) {
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId++);
		c.addProperty("coupon", couponId);
		c.addProperty("acquire_type", how);
		c.addProperty("acquire_time", now());
		c.addProperty("used", false);
		me.getAsJsonArray("coupons").add(c);
		return c;
	}

	/** A CouponBean, or with detail a DetailCouponBean, of one coupon the user holds. */
	private JsonObject coupon(JsonObject held, boolean detail) {
		JsonObject def = coupons.get(i(held, "coupon"));
		JsonObject b = new JsonObject();
		b.addProperty("id", i(held, "id"));
		for (String k : new String[] { "coupon_name", "money", "use_for", "use_min_amout", "start_date", "expire_date" })
			b.add(k, def.get(k));
		if (detail) {
			b.addProperty("acquire_type", s(held, "acquire_type"));
			b.addProperty("acqurie_time", s(held, "acquire_time"));
		} else {
			b.addProperty("acquire_time", s(held, "acquire_time"));
		}
		return b;
	}

	private boolean usable(JsonObject held) {
		JsonObject def = coupons.get(i(held, "coupon"));
		String today = now().substring(0, 10);
		return !held.get("used").getAsBoolean() && s(def, "start_date").compareTo(today) <= 0
				&& s(def, "expire_date").compareTo(today) >= 0;
	}

	/** The user's unused coupons; amount >= 0 keeps those usable for an order of that amount. */
	private JsonArray userCoupons(JsonObject me, float amount, boolean detail) {
		JsonArray out = new JsonArray();
		for (JsonElement e : me.getAsJsonArray("coupons")) {
			JsonObject held = e.getAsJsonObject();
			if (usable(held) && (amount < 0 || f(coupons.get(i(held, "coupon")), "use_min_amout") <= amount))
				out.add(coupon(held, detail));
		}
		return out;
	}

	/** Coupons one can get: by points (credits > 0) or by a click (credits 0). */
	private JsonArray couponOffers() {
		JsonArray out = new JsonArray();
		for (JsonObject def : coupons.values()) {
			if (i(def, "credits") < 0)
				continue;
			JsonObject b = def.deepCopy();
			b.remove("credits");
			b.addProperty("acquire_type", i(def, "credits") > 0 ? "EXCHANGE" : "CLICK");
			out.add(b);
		}
		return out;
	}

	private JsonArray creditExchange() {
		JsonArray out = new JsonArray();
		for (JsonObject def : coupons.values())
			if (i(def, "credits") > 0)
				out.add(jifenActivity(def, null));
		return out;
	}

	private JsonArray myExchange(JsonObject me) {
		JsonArray out = new JsonArray();
		for (JsonElement e : me.getAsJsonArray("coupons"))
			if (s(e.getAsJsonObject(), "acquire_type").equals("EXCHANGE"))
				out.add(jifenActivity(coupons.get(i(e, "coupon")), e.getAsJsonObject()));
		return out;
	}

	private JsonObject jifenActivity(JsonObject def, JsonObject held) {
		JsonObject b = new JsonObject();
		b.addProperty("id", i(def, "id"));
		b.addProperty("title", s(def, "coupon_name"));
		b.addProperty("credits", i(def, "credits"));
		b.addProperty("imagepath", img("coupon-" + i(def, "id")));
		b.addProperty("description", "满" + s(def, "use_min_amout") + "元可用");
		b.addProperty("startdate", s(def, "start_date"));
		b.addProperty("enddate", s(def, "expire_date"));
		b.addProperty("isoverdue", s(def, "expire_date").compareTo(now().substring(0, 10)) < 0);
		if (held != null) {
			b.addProperty("exchange_time", s(held, "acquire_time"));
			b.addProperty("amount", "1");
		}
		return b;
	}

	private Reply exchangeCoupon(JsonObject me, int couponId) {
		JsonObject def = coupons.get(couponId);
		if (def == null || i(def, "credits") < 0)
			return fail("FAIL", "该优惠券不能兑换");
		int credits = i(def, "credits");
		if (credits == 0)
			for (JsonElement e : me.getAsJsonArray("coupons"))
				if (i(e, "coupon") == couponId && s(e.getAsJsonObject(), "acquire_type").equals("CLICK"))
					return fail("FAIL", "您已经领过这张优惠券了");
		if (i(me, "score") < credits)
			return fail("FAIL", "积分不足，还差" + (credits - i(me, "score")) + "分");
		me.addProperty("score", i(me, "score") - credits);
		giveCoupon(me, couponId, credits > 0 ? "EXCHANGE" : "CLICK");
		return new Reply("SUCCESS", "兑换成功", new JsonPrimitive(i(me, "score")));
	}

	private Reply shake(JsonObject me) {
		JsonObject rule = seed.getAsJsonObject("shake");
		String today = now().substring(0, 10);
		if (!today.equals(s(me, "shakeDay"))) {
			me.addProperty("shakeDay", today);
			me.addProperty("shakes", 0);
		}
		if (i(me, "shakes") >= i(rule, "perDay"))
			return fail("FAIL:EXCEED", "今天的摇一摇次数已用完，明天再来吧");
		int point = i(rule, "min") + random.nextInt(i(rule, "max") - i(rule, "min") + 1);
		me.addProperty("shakes", i(me, "shakes") + 1);
		me.addProperty("score", i(me, "score") + point);
		JsonObject b = new JsonObject();
		b.addProperty("total", i(me, "score"));
		b.addProperty("point", point);
		return new Reply("SUCCESS", "恭喜获得" + point + "积分", b);
	}

	// ------------------------------------------------------------------ orders

	/** Order items priced from the catalog, or a failure message in "error". */
	private JsonObject priceItems(JsonArray items) {
		JsonObject out = new JsonObject();
		JsonArray priced = new JsonArray();
		float total = 0;
		int count = 0;
		for (JsonElement e : items == null ? new JsonArray() : items) {
			JsonObject it = e.getAsJsonObject();
			JsonObject p = products.get(i(it, "productid"));
			int amount = i(it, "amount");
			if (p == null || p.has("properties")) {
				out.addProperty("error", "商品" + s(it, "productName") + "已下架或需选择规格");
				return out;
			}
			if (amount <= 0 || i(p, "inventory") < amount) {
				out.addProperty("error", s(p, "name") + "库存不足");
				return out;
			}
			JsonObject b = new JsonObject();
			b.addProperty("amount", amount);
			b.addProperty("productName", s(p, "name"));
			b.addProperty("productPrice", priceOf(p));
			b.addProperty("productid", i(p, "id"));
			b.addProperty("producttype", 0);
			b.addProperty("imagepath", "/img/" + p.getAsJsonArray("images").get(0).getAsString() + ".png");
			priced.add(b);
			total += priceOf(p) * amount;
			count += amount;
		}
		if (priced.size() == 0)
			out.addProperty("error", "订单中没有商品");
		out.add("items", priced);
		out.addProperty("total", Math.round(total * 100) / 100f);
		out.addProperty("count", count);
		return out;
	}

	private float fee(JsonObject contact, float productTotal) {
		JsonObject d = seed.getAsJsonObject("delivery");
		if (contact != null && "PICKUP".equals(s(contact, "deliverType")))
			return f(d, "pickupFee");
		return productTotal >= f(d, "freeAbove") ? 0 : f(d, "fee");
	}

	private Reply deliverFee(JsonObject me, JsonObject p) {
		JsonObject order = p.getAsJsonObject("orderInfoBean");
		JsonObject priced = priceItems(p.getAsJsonArray("orderItemInfoBeans"));
		if (priced.has("error"))
			return fail("FAIL", s(priced, "error"));
		JsonObject contact = order == null ? null : contactOf(me, i(order, "contactid"));
		if (contact == null)
			return fail("FAIL", "请选择收货地址");
		float fee = fee(contact, f(priced, "total"));
		return new Reply("SUCCESS", fee > 0 ? s(seed.getAsJsonObject("delivery"), "hint") : "", new JsonPrimitive(fee));
	}

	private Reply addOrder(JsonObject me, JsonObject p) {
		JsonObject in = p.getAsJsonObject("orderInfoBean");
		if (in == null)
			return fail("FAIL", "订单信息不完整");
		JsonObject priced = priceItems(p.getAsJsonArray("orderItemInfoBeans"));
		if (priced.has("error"))
			return fail("FAIL", s(priced, "error"));
		JsonObject contact = contactOf(me, i(in, "contactid"));
		if (contact == null)
			return fail("FAIL", "请选择收货地址");
		int payId = in.has("paymentWay_id") ? i(in, "paymentWay_id")
				: in.has("paymentWay") && in.get("paymentWay").isJsonObject() ? i(in.getAsJsonObject("paymentWay"), "id") : -1;
		JsonObject payment = find(seed.getAsJsonArray("payments"), "id", payId);
		if (payment == null)
			return fail("FAIL", "请选择支付方式");
		boolean miaosha = in.has("miaosha") && in.get("miaosha").getAsBoolean();
		if (miaosha && "PICKUP".equals(s(contact, "deliverType")))
			return fail("FAIL", "秒杀商品不能自提");
		float productTotal = f(priced, "total");
		float fee = fee(contact, productTotal);
		// coupons: ids as "coupons" (OrderInfoBean.getJSONString) or the beans of "couponSet"
		List<JsonObject> used = new ArrayList<JsonObject>();
		JsonArray ids = in.has("coupons") ? in.getAsJsonArray("coupons") : in.getAsJsonArray("couponSet");
		float minAmount = 0, money = 0, feeMoney = 0;
		for (JsonElement e : ids == null ? new JsonArray() : ids) {
			int id = e.isJsonObject() ? i(e, "id") : e.getAsInt();
			if (id <= 0)
				continue; // an order read back by configOrderInfoBean holds coupons without ids
			JsonObject held = find(me.getAsJsonArray("coupons"), "id", id);
			if (held == null || !usable(held) || miaosha)
				return fail("FAIL", miaosha ? "秒杀商品不能使用优惠券" : "优惠券不可用");
			JsonObject def = coupons.get(i(held, "coupon"));
			minAmount += f(def, "use_min_amout");
			if ("DELIVERY_FEE".equals(s(def, "use_for")))
				feeMoney += f(def, "money");
			else
				money += f(def, "money");
			used.add(held);
		}
		if (productTotal + fee < minAmount)
			return fail("FAIL", "订单金额未达到优惠券的使用条件");
		float couponMoney = money + Math.min(feeMoney, fee);
		float total = Math.max(0, productTotal + fee - couponMoney);
		for (JsonElement e : priced.getAsJsonArray("items")) {
			JsonObject prod = products.get(i(e, "productid"));
			prod.addProperty("inventory", i(prod, "inventory") - i(e, "amount"));
			prod.addProperty("sellcount", i(prod, "sellcount") + i(e, "amount"));
		}
		JsonArray couponIds = new JsonArray();
		for (JsonObject held : used) {
			held.addProperty("used", true);
			couponIds.add(i(held, "id"));
		}
		boolean online = payment.get("isOnline").getAsBoolean();
		JsonObject o = new JsonObject();
		o.addProperty("orderid", String.valueOf(nextOrderId++));
		o.addProperty("username", s(me, "username"));
		o.addProperty("state", online ? "WAITFORPAY" : "WAITCONFIRM");
		o.addProperty("totalPrice", Math.round(total * 100) / 100f);
		o.addProperty("deliverFee", fee);
		o.addProperty("productTotalPrice", productTotal);
		o.addProperty("deliverTimeRange", s(in, "deliverTimeRange"));
		o.addProperty("note", s(in, "note"));
		o.addProperty("createDate", now());
		o.add("finishDate", JsonNull.INSTANCE);
		o.addProperty("contactid", i(contact, "contactid"));
		o.addProperty("orderItemNum", i(priced, "count"));
		o.add("cancelReason", JsonNull.INSTANCE);
		o.addProperty("paymentWay", s(payment, "name"));
		o.addProperty("paymentWay_id", i(payment, "id"));
		o.addProperty("payOnline", online);
		o.addProperty("paymentState", "UNPAID");
		o.add("coupons", couponIds);
		o.addProperty("coupon_num", couponIds.size());
		o.addProperty("coupon_amout", couponMoney);
		o.addProperty("miaosha", miaosha);
		for (String k : new String[] { "is_invoices", "invoices_name", "invoices_type" })
			if (in.has(k))
				o.add(k, in.get(k));
		o.add("orderItems", priced.getAsJsonArray("items"));
		o.add("orderContact", contact.deepCopy());
		orders.add(o);
		String msg = "订单提交成功，订单号：" + s(o, "orderid") + "，应付" + s(o, "totalPrice") + "元";
		// The synchronous AccountService.addOrder (order again, sent with the old order's id) reads
		// an Integer; the asynchronous one (a new order, no id yet) reads the order.
		if (in.has("orderid") && !in.get("orderid").isJsonNull())
			return new Reply("SUCCESS", msg, new JsonPrimitive(Integer.valueOf(s(o, "orderid"))));
		return new Reply("SUCCESS", msg, sent(o));
	}

	/** An order as sent: its item images get the server address the caller used. */
	private JsonObject sent(JsonObject o) {
		JsonObject c = o.deepCopy();
		for (JsonElement e : c.getAsJsonArray("orderItems"))
			e.getAsJsonObject().addProperty("imagepath", base + s(e.getAsJsonObject(), "imagepath"));
		return c;
	}

	private JsonObject orderOf(JsonObject me, String orderid) {
		for (JsonObject o : orders)
			if (s(o, "orderid").equals(orderid) && s(o, "username").equals(s(me, "username")))
				return o;
		return null;
	}

	private Reply orderReply(JsonObject o, String part) {
		if (o == null)
			return fail("FAIL", "订单不存在");
		return ok(part == null ? sent(o) : sent(o).get(part));
	}

	private JsonArray ordersOf(JsonObject me, List<String> states) {
		JsonArray out = new JsonArray();
		for (int k = orders.size() - 1; k >= 0; k--) {
			JsonObject o = orders.get(k);
			if (s(o, "username").equals(s(me, "username")) && states.contains(s(o, "state")))
				out.add(sent(o));
		}
		return out;
	}

	private Reply cancelOrder(JsonObject o, String reason) {
		if (o == null)
			return fail("FAIL", "订单不存在");
		if (!s(o, "state").equals("WAITFORPAY") && !s(o, "state").equals("WAITCONFIRM"))
			return fail("FAIL", "已经支付或配送中的订单不能取消");
		if (reason.trim().isEmpty())
			return fail("FAIL", "请输入取消订单的理由");
		o.addProperty("state", "CANCELED");
		o.addProperty("cancelReason", reason);
		o.addProperty("finishDate", now());
		for (JsonElement e : o.getAsJsonArray("orderItems")) {
			JsonObject prod = products.get(i(e, "productid"));
			prod.addProperty("inventory", i(prod, "inventory") + i(e, "amount"));
			prod.addProperty("sellcount", i(prod, "sellcount") - i(e, "amount"));
		}
		JsonObject me = users.get(s(o, "username"));
		for (JsonElement id : o.getAsJsonArray("coupons"))
			find(me.getAsJsonArray("coupons"), "id", id.getAsInt()).addProperty("used", false);
		return new Reply("SUCCESS", "取消订单成功", new JsonPrimitive(1));
	}

	// ------------------------------------------------------------------ small helpers

	synchronized String pageHtml(String name, String base) {
		this.base = base;
		String title, body;
		if (name.startsWith("product/")) {
			JsonObject p = products.get(Integer.valueOf(name.substring(8)));
			if (p == null)
				return null;
			title = s(p, "name");
			body = "价格：" + priceOf(p) + "元\n" + s(p, "description").replace(';', '\n');
			body = "<img src=\"" + img(p.getAsJsonArray("images").get(0).getAsString()) + "\" width=\"200\"><br>" + esc(body);
		} else {
			JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(name);
			if (page == null)
				return null;
			title = s(page, "title");
			body = esc(s(page, "body"));
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2><p>" + body.replace("\n", "<br>")
				+ "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private String page(String name) {
		return name.startsWith("http") ? name : base + "/page/" + name;
	}

	private static Reply ok(JsonElement result) {
		return new Reply("SUCCESS", "", result == null ? JsonNull.INSTANCE : result);
	}

	private static Reply fail(String state, String msg) {
		return new Reply(state, msg, JsonNull.INSTANCE);
	}

	private static JsonObject find(JsonArray list, int id) {
		return find(list, "id", id);
	}

	private static JsonObject find(JsonArray list, String key, int id) {
		for (JsonElement e : list)
			if (e.getAsJsonObject().has(key) && i(e, key) == id)
				return e.getAsJsonObject();
		return null;
	}

	private static List<Integer> idsOf(JsonObject o) {
		return idsOf(o, "products");
	}

	private static List<Integer> idsOf(JsonObject o, String key) {
		List<Integer> ids = new ArrayList<Integer>();
		if (o != null && o.has(key))
			for (JsonElement e : o.getAsJsonArray(key))
				ids.add(e.getAsInt());
		return ids;
	}

	private static List<String> strings(JsonArray a) {
		List<String> out = new ArrayList<String>();
		if (a != null)
			for (JsonElement e : a)
				out.add(e.getAsString());
		return out;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int i(JsonElement o, String key) {
		JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (int) e.getAsDouble();
	}

	static float f(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsFloat();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
