// Stands in for the app's backend (ContentValue.URL, /flower/mobile/..., which cannot be had): an HTTP server on
// 127.0.0.1 that keeps its data in memory and computes every answer from what the app sent before.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Backend {
	/** The type panel of the services tab: the one written list of service types. */
	private static final String CATALOGUE = "src/main/res/layout/pager_layout_service.xml";
	private static final Pattern CATALOGUE_ITEM = Pattern.compile("(\\d+),(.+)");
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\d+");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String NOT_ENOUGH_MONEY = "抱歉,您的余额不足.请先去充值再来购买服务吧";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static String baseUrl;
	private static int lastId;
	private static List<Group> catalogue;

	private static final Map<String, User> users = new LinkedHashMap<>();
	private static final Map<String, String> verCodes = new HashMap<>();
	private static final Map<String, Service> services = new LinkedHashMap<>();
	private static final List<Collect> collections = new ArrayList<>();
	private static final List<Order> orders = new ArrayList<>();
	private static final List<FeedItem> feed = new ArrayList<>();
	private static final Map<String, Trade> trades = new LinkedHashMap<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();

	private Backend() {
	}

	/** Starts the server once (127.0.0.1, a free port), points {@code flower.url} at it and returns that address. */
	public static synchronized String start() {
		if (baseUrl == null) {
			try {
				// Headers and body go out in two writes: without TCP_NODELAY each answer waits for a delayed ACK.
				System.setProperty("sun.net.httpserver.nodelay", "true");
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				server.createContext("/", Backend::serve);
				server.setExecutor(Executors.newCachedThreadPool(task -> {
					Thread thread = new Thread(task, "backend");
					thread.setDaemon(true);
					return thread;
				}));
				// The server's dispatcher thread takes the daemon state of the thread that starts it.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/flower";
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("flower.url", baseUrl);
		return baseUrl;
	}

	/** Sets a user's balance: besides buying, the only way it changes (payment is a billing service). */
	public static synchronized void setMoney(String userId, int money) {
		User user = users.get(userId);
		if (user == null) {
			throw new IllegalArgumentException("no user " + userId);
		}
		user.money = money;
	}

	/** The SMS that validateCode sends to phone: the code the user types (a test's own call). */
	public static synchronized String verCode(String phone) {
		return verCodes.get(phone);
	}

	/** While set, every request fails as an unreachable server does (a test's own call). */
	public static volatile boolean offline;

	// ---------------------------------------------------------------- HTTP

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			if (offline) {
				send(exchange, 503, "text/plain;charset=UTF-8", new byte[0]);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Request request = new Request(exchange);
			byte[] image = null;
			Object answer = null;
			synchronized (Backend.class) {
				if (path.startsWith("/flower/upload/")) {
					image = uploads.get(path.substring("/flower".length()));
				} else if (path.startsWith("/flower/mobile/")) {
					answer = answer(path.substring("/flower/mobile/".length()), request);
				}
			}
			if (image != null) {
				send(exchange, 200, "image/jpeg", image);
			} else if (answer != null) {
				send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain;charset=UTF-8", ("no such address: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer for one address under /flower/mobile/, or null when there is no such address. */
	private static Object answer(String address, Request r) {
		try {
			return route(address, r);
		} catch (Refused e) {
			return map("code", address.startsWith("dynamic/") ? (Object) 1 : "1", "msg", e.getMessage());
		}
	}

	private static Object route(String address, Request r) {
		return switch (address) {
			case "consumer/validateCode" -> validateCode(r);
			case "consumer/register" -> register(r);
			case "consumer/login" -> login(r);
			case "consumer/queryUserById2" -> queryUser(r);
			case "consumer/updateInfo" -> updateInfo(r);
			case "consumer/setNeedGift" -> setNeedGift(r);
			case "consumer/qyf" -> account(r);
			case "chats/friendList" -> friendList(r);
			case "chats/addFriend" -> addFriend(r);
			case "chats/delFriend" -> delFriend(r);
			case "server/queryAllItem" -> queryAllItem();
			case "server/add" -> addService(r);
			case "server/queryServerList" -> queryServerList(r);
			case "server/queryOneServer" -> queryOneServer(r);
			case "server/addServerWatchCount" -> addWatchCount(r);
			case "server/addComment" -> addComment(r);
			case "server/addCollection" -> addCollection(r);
			case "server/myCollectionList" -> myCollectionList(r);
			case "server/myServer" -> myServer(r);
			case "server/startApp" -> startApp(r);
			case "server/buyServer" -> buyServer(r);
			case "server/buyersOrderList" -> buyersOrderList(r);
			case "dynamic/add" -> addDynamic(r);
			case "dynamic/queryList" -> dynamicPage(r, null);
			case "dynamic/queryListByUserId" -> dynamicPage(r, r.text("userId"));
			case "payTrade/createTrade" -> createTrade(r);
			default -> null;
		};
	}

	// ---------------------------------------------------------------- consumer

	private static Object validateCode(Request r) {
		String phone = r.text("phoneNum");
		check(!phone.isEmpty(), "请输入手机号");
		String verCode = String.valueOf(100000 + RANDOM.nextInt(900000));
		verCodes.put(phone, verCode);
		return map("code", "0", "msg", "验证码已发送"); // the code goes by SMS only: register checks it
	}

	private static Object register(Request r) {
		String phone = r.text("phoneNum");
		String password = r.text("password");
		check(!phone.isEmpty() && !password.isEmpty(), "请输入手机号和密码");
		check(userByPhone(phone) == null, "该手机号已注册");
		check(r.text("verCode").equals(verCodes.get(phone)), "验证码错误");
		verCodes.remove(phone);
		User user = new User();
		user.userId = String.valueOf(users.size() + 1); // 1, 2, 3, ... in the order of registering
		user.phoneNum = phone;
		user.password = password;
		user.nickname = phone;
		user.osType = r.text("osType");
		users.put(user.userId, user);
		return map("code", "0", "msg", "注册成功", "data", map("phoneNum", phone, "userId", user.userId));
	}

	private static Object login(Request r) {
		User user = need(userByPhone(r.text("phoneNum")), "该手机号尚未注册");
		check(user.password.equals(r.text("password")), "密码错误");
		String today = LocalDate.now().toString();
		if (!today.equals(user.lastLoginDay)) {
			user.lastLoginDay = today;
			user.wine += 2;
		}
		user.osType = r.text("osType");
		feed.add(new FeedItem(nextId(), "login", user));
		return map("code", "0", "msg", "登录成功", "data", map("phoneNum", user.phoneNum, "userId", user.userId));
	}

	private static Object queryUser(Request r) {
		User user = user(r);
		return map("code", "0", "data", userData(user, users.get(r.text("myId"))));
	}

	private static Object updateInfo(Request r) {
		User user = user(r);
		String sex = r.text("sex");
		if (sex.equals("1") || sex.equals("0")) {
			user.sex = sex;
		}
		if (!r.text("nickname").isEmpty()) {
			user.nickname = r.text("nickname");
		}
		user.age = posted(r, "age", user.age);
		user.education = posted(r, "education", user.education);
		user.hobbies = posted(r, "hobbies", user.hobbies);
		user.signature = posted(r, "signature", user.signature);
		user.locationDesc = posted(r, "locationDesc", user.locationDesc);
		user.occupation = posted(r, "occupation", user.occupation);
		user.description = posted(r, "description", user.description);
		user.school = posted(r, "school", user.school);
		user.longitude = posted(r, "longitude", user.longitude);
		user.latitude = posted(r, "latitude", user.latitude);
		user.city = posted(r, "city", user.city);
		if (!r.files("img").isEmpty()) {
			user.headImg = store(r.files("img").get(0));
		}
		return ok("保存成功");
	}

	private static Object setNeedGift(Request r) {
		User user = user(r);
		String count = r.text("count");
		check(count.matches("\\d"), "请输入0-9杯");
		user.needGift = count;
		return ok("设置成功");
	}

	private static Object account(Request r) {
		User user = user(r);
		return map("code", "0", "data", userData(user, null));
	}

	/** UserDetail.User: every value a string; isFriend "yes" / "no" towards {@code me}. */
	private static Map<String, Object> userData(User u, User me) {
		return map("userId", u.userId, "phoneNum", u.phoneNum, "nickname", u.nickname, "sex", u.sex, "age", u.age,
				"education", u.education, "hobbies", u.hobbies, "signature", u.signature, "occupation", u.occupation,
				"description", u.description, "school", u.school, "headImg", u.headImg, "city", u.city,
				"locationDesc", u.locationDesc, "longitude", u.longitude, "latitude", u.latitude,
				"money", String.valueOf(u.money), "needGift", u.needGift,
				"gift", GSON.toJson(List.of(map("name", "红酒", "count", String.valueOf(u.wine)))),
				"isFriend", me != null && me.friends.containsKey(u.userId) ? "yes" : "no", "osType", u.osType,
				"channelId", "", "realAuth", "1", "bondAuth", "1", "workAuth", "1");
	}

	// ---------------------------------------------------------------- chats

	private static Object friendList(Request r) {
		User user = user(r);
		List<Map<String, Object>> friends = new ArrayList<>();
		for (Map.Entry<String, String> friendship : newestFirst(user.friends.entrySet())) {
			User friend = users.get(friendship.getKey());
			friends.add(map("friendId", friend.userId, "createTime", friendship.getValue(), "nickName", friend.nickname,
					"phoneNum", friend.phoneNum, "content", friend.signature, "headImg", friend.headImg, "type", "friend"));
		}
		return map("code", "0", "data", map("dataList", page(friends, r)));
	}

	/** Costs the cups of red wine that the friend asks (his needGift, 0-9); makes both users friends. */
	private static Object addFriend(Request r) {
		User user = user(r);
		User friend = need(userByPhone(r.text("friendPhoneNum")), "该用户不存在");
		check(friend != user, "不能添加自己为好友");
		check(!user.friends.containsKey(friend.userId), "你们已经是好友了");
		int cost = Integer.parseInt(friend.needGift);
		check(user.wine >= cost, "金币不足");
		user.wine -= cost;
		String now = now();
		user.friends.put(friend.userId, now);
		friend.friends.put(user.userId, now);
		return ok("添加好友成功");
	}

	private static Object delFriend(Request r) {
		User user = user(r);
		User friend = users.get(r.text("friendId"));
		check(friend != null && user.friends.remove(friend.userId) != null, "你们还不是好友");
		friend.friends.remove(user.userId);
		return ok("删除好友成功");
	}

	// ---------------------------------------------------------------- server

	private static Object queryAllItem() {
		List<Group> groups = catalogue();
		return groups == null ? fail("暂无服务类型") : map("code", "0", "data", groups);
	}

	private static Object addService(Request r) {
		User user = user(r);
		String itemName = need(itemName(r.text("itemId")), "请选择服务类型");
		String price = r.text("price");
		check(price.matches("\\d{1,9}元.*"), "请填写服务价格");
		Service s = new Service();
		s.serverId = nextId();
		s.userId = user.userId;
		s.title = r.text("title");
		s.statement = r.text("statement");
		s.itemId = r.text("itemId");
		s.itemName = itemName;
		s.price = price;
		s.level = r.text("level").matches("[012]") ? r.text("level") : "0";
		s.latitude = coordinate(r.text("latitude"));
		s.longitude = coordinate(r.text("longitude"));
		s.locationDesc = r.text("locationDesc");
		s.city = r.text("city");
		for (byte[] picture : r.files("album")) {
			s.album.add(store(picture));
		}
		for (byte[] picture : r.files("skill")) {
			s.skill.add(store(picture));
		}
		services.put(s.serverId, s);

		FeedItem item = new FeedItem(s.serverId, "server", user);
		item.msg = s.title.isEmpty() ? s.statement : s.title;
		item.city = s.city;
		item.locationDesc = s.locationDesc;
		item.longitude = s.longitude;
		item.latitude = s.latitude;
		item.url = s.url();
		item.itemId = s.itemId;
		item.itemName = s.itemName;
		item.level = s.level;
		item.price = s.price;
		feed.add(item);
		return ok("发布成功");
	}

	/** Filters by the city word of the service's "province city", the type and the owner's sex ("" for all). */
	private static Object queryServerList(Request r) {
		String city = r.text("city");
		String itemId = r.text("itemId");
		String sex = r.text("sex");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Service s : newestFirst(services.values())) {
			if ((city.isEmpty() || city.equals(cityWord(s.city))) && (itemId.isEmpty() || itemId.equals(s.itemId))
					&& (sex.isEmpty() || sex.equals(users.get(s.userId).sex))) {
				found.add(serviceItem(s));
			}
		}
		return found.isEmpty() ? fail("暂无匹配的服务") : map("code", "0", "data", found);
	}

	private static Object queryOneServer(Request r) {
		Service s = service(r);
		User owner = users.get(s.userId);
		User viewer = users.get(r.text("userId"));
		List<Map<String, Object>> comments = new ArrayList<>();
		for (Comment c : s.comments) {
			User author = users.get(c.userId);
			comments.add(map("userId", c.userId, "createTime", c.createTime, "nickName", author.nickname,
					"headImg", author.headImg, "content", c.content));
		}
		List<Map<String, Object>> urls = new ArrayList<>();
		for (String picture : s.pictures()) {
			urls.add(map("serverImg", picture));
		}
		boolean collected = viewer != null && collection(viewer.userId, s.serverId) != null;
		boolean friends = viewer != null && viewer.friends.containsKey(owner.userId);
		return map("code", "0", "data", map("serverId", s.serverId, "serverReleaseId", owner.userId,
				"title", s.title, "statement", s.statement, "price", s.price, "level", s.level, "itemName", s.itemName,
				"watchCount", String.valueOf(s.watchCount), "orderFormCount", String.valueOf(ordersOf(s).size()),
				"nickName", owner.nickname, "headImg", owner.headImg, "phoneNum", owner.phoneNum,
				"slongitude", s.longitude, "slatitude", s.latitude, "slocationDesc", s.locationDesc, "scity", cityWord(s.city),
				"ulongitude", viewer == null ? "" : viewer.longitude, "ulatitude", viewer == null ? "" : viewer.latitude,
				"ulocationDesc", viewer == null ? "" : viewer.locationDesc, "ucity", viewer == null ? "" : viewer.city,
				"isCollection", collected ? "1" : "0", "isFriend", friends ? "1" : "0",
				"comments", comments, "urls", urls));
	}

	private static Object addWatchCount(Request r) {
		Service s = service(r);
		s.watchCount++;
		return ok("");
	}

	private static Object addComment(Request r) {
		User user = user(r);
		Service s = service(r);
		check(!r.text("content").isEmpty(), "请输入留言内容");
		s.comments.add(new Comment(user.userId, r.text("content"), now()));
		return ok("留言成功");
	}

	private static Object addCollection(Request r) {
		User user = user(r);
		Service s = service(r);
		check(collection(user.userId, s.serverId) == null, "您已收藏过该服务");
		collections.add(new Collect(nextId(), user.userId, s.serverId));
		return ok("收藏成功");
	}

	private static Object myCollectionList(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Collect c : newestFirst(collections)) {
			if (c.userId.equals(r.text("userId"))) {
				Service s = services.get(c.serverId);
				User owner = users.get(s.userId);
				list.add(map("itemId", c.id, "serverId", s.serverId, "itemName", s.itemName, "level", s.level,
						"price", s.price, "locationDesc", s.locationDesc, "longitude", s.longitude, "latitude", s.latitude,
						"city", cityWord(s.city), "nickName", owner.nickname, "headImg", owner.headImg, "sex", owner.sex,
						"title", s.title, "url", s.url(), "watchCount", String.valueOf(s.watchCount),
						"status", ordersOf(s).isEmpty() ? "0" : "1"));
			}
		}
		return map("code", "0", "data", list);
	}

	private static Object myServer(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Service s : newestFirst(services.values())) {
			if (s.userId.equals(r.text("userId"))) {
				list.add(serviceItem(s));
			}
		}
		return map("code", "0", "data", list);
	}

	/** ServiceBean.ServiceItem; city is the city word, sex the owner's. */
	private static Map<String, Object> serviceItem(Service s) {
		User owner = users.get(s.userId);
		return map("serverId", s.serverId, "itemId", s.itemId, "itemName", s.itemName, "title", s.title,
				"level", s.level, "price", s.price, "url", s.url(), "watchCount", String.valueOf(s.watchCount),
				"city", cityWord(s.city), "locationDesc", s.locationDesc, "longitude", s.longitude, "latitude", s.latitude,
				"nickName", owner.nickname, "headImg", owner.headImg, "sex", owner.sex);
	}

	/** The JSON of StartApp in {@code params}: keeps the user's place. */
	private static Object startApp(Request r) {
		JsonObject params;
		try {
			params = JsonParser.parseString(r.text("params")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Refused("参数错误");
		}
		User user = users.get(string(params, "userId"));
		if (user != null) {
			user.city = string(params, "city");
			user.locationDesc = string(params, "locationDesc");
			user.longitude = string(params, "longitude");
			user.latitude = string(params, "latitude");
		}
		return ok("");
	}

	/** Takes price x count from the buyer's balance and makes an order. */
	private static Object buyServer(Request r) {
		User buyer = user(r);
		Service s = service(r);
		int count = number(r.text("serverCount"), 0);
		check(count > 0, "数量必须大于0");
		long total = unitPrice(s.price) * count;
		check(buyer.money >= total, NOT_ENOUGH_MONEY);
		buyer.money -= (int) total;
		orders.add(new Order(nextId(), s.serverId, buyer.userId, r.text("serverTime"), now()));
		return ok("购买成功");
	}

	/** OrderList of the orders the user bought: p = the service's owner, b = the buyer. */
	private static Object buyersOrderList(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Order o : newestFirst(orders)) {
			if (o.buyerId.equals(r.text("userId"))) {
				Service s = services.get(o.serverId);
				User p = users.get(s.userId);
				User b = users.get(o.buyerId);
				list.add(map("orderId", o.orderId, "createTime", o.createTime, "serverTime", o.serverTime, "status", "1",
						"itemName", s.itemName, "level", s.level, "price", s.price, "statement", s.statement,
						"title", s.title, "url", s.url(), "city", cityWord(s.city), "locationDesc", s.locationDesc,
						"longitude", s.longitude, "latitude", s.latitude,
						"puserId", p.userId, "pnickName", p.nickname, "pheadImg", p.headImg, "psex", p.sex,
						"pcity", p.city, "plocationDesc", p.locationDesc, "plongitude", p.longitude, "platitude", p.latitude,
						"buserId", b.userId, "bnickName", b.nickname, "bheadImg", b.headImg, "bsex", b.sex,
						"bcity", b.city, "blocationDesc", b.locationDesc, "blongitude", b.longitude, "blatitude", b.latitude));
			}
		}
		return map("code", "0", "data", list);
	}

	// ---------------------------------------------------------------- dynamic (code is a number here)

	private static Object addDynamic(Request r) {
		User user = user(r);
		List<byte[]> img = r.files("img");
		check(!img.isEmpty() || !r.text("msg").isEmpty(), "请输入内容或选择图片");
		FeedItem item = new FeedItem(nextId(), "dynamic", user);
		item.msg = r.text("msg");
		item.url = img.isEmpty() ? "" : store(img.get(0));
		item.city = posted(r, "city", item.city);
		item.locationDesc = posted(r, "locationDesc", item.locationDesc);
		item.longitude = posted(r, "longitude", item.longitude);
		item.latitude = posted(r, "latitude", item.latitude);
		feed.add(item);
		return map("code", 0, "msg", "发布成功");
	}

	/** One page of the feed (of one user when userId is given), newest first; nextUrl is the next page's GET address. */
	private static Object dynamicPage(Request r, String userId) {
		List<FeedItem> items = new ArrayList<>();
		for (FeedItem item : newestFirst(feed)) {
			if (userId == null || item.userId.equals(userId)) {
				items.add(item);
			}
		}
		int page = Math.max(1, number(r.text("page"), 1));
		int rows = Math.max(1, number(r.text("rows"), 10));
		check(page == 1 || (long) (page - 1) * rows < items.size(), "没有更多数据了");
		List<Map<String, Object>> list = new ArrayList<>();
		for (FeedItem item : page(items, page, rows)) {
			User author = users.get(item.userId);
			list.add(map("id", item.id, "type", item.type, "userId", item.userId, "msg", item.msg,
					"createTime", item.createTime, "city", item.city, "locationDesc", item.locationDesc,
					"longitude", item.longitude, "latitude", item.latitude, "url", item.url,
					"itemId", item.itemId, "itemName", item.itemName, "level", item.level, "price", item.price,
					"nickName", author.nickname, "headImg", author.headImg));
		}
		String nextUrl = "/mobile/dynamic/" + (userId == null ? "queryList" : "queryListByUserId")
				+ "?page=" + (page + 1) + "&rows=" + rows
				+ (userId == null ? "" : "&userId=" + URLEncoder.encode(userId, StandardCharsets.UTF_8));
		return map("code", 0, "data", map("nextUrl", nextUrl, "dataList", list));
	}

	// ---------------------------------------------------------------- payTrade

	/** Billing stand-in: the trade is recorded unpaid and the balance stays as it is. */
	private static Object createTrade(Request r) {
		User user = user(r);
		String amount = r.text("money");
		check(amount.matches("\\d+(\\.\\d{1,2})?") && new BigDecimal(amount).signum() > 0, "请输入正确的充值金额");
		Trade trade = new Trade(nextId(), user.userId, amount, now());
		trades.put(trade.payTradeId, trade);
		return map("code", "0", "msg", "订单已创建,尚未支付", "payTradeId", trade.payTradeId,
				"data", map("payTradeId", trade.payTradeId));
	}

	// ---------------------------------------------------------------- the catalogue

	/** Groups of the type panel, read once from the layout; null while the file is missing. */
	private static List<Group> catalogue() {
		if (catalogue == null && new File(CATALOGUE).isFile()) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(CATALOGUE).getDocumentElement();
				Element panel = findById(root, "choose_type");
				List<Group> groups = new ArrayList<>();
				readPanel(panel != null ? panel : root, groups);
				catalogue = groups;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + CATALOGUE, e);
			}
		}
		return catalogue;
	}

	private static Element findById(Element element, String id) {
		if (element.getAttribute("android:id").endsWith("/" + id)) {
			return element;
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			Element found = child instanceof Element ? findById((Element) child, id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** In document order: a view tagged "group" opens a group; a view described "itemId,label" is an entry of it. */
	private static void readPanel(Element element, List<Group> groups) {
		Matcher entry = CATALOGUE_ITEM.matcher(element.getAttribute("android:contentDescription"));
		if ("group".equals(element.getAttribute("android:tag"))) {
			groups.add(new Group(element.getAttribute("android:text"), new ArrayList<>()));
		} else if (entry.matches() && !entry.group(1).equals("0") && !groups.isEmpty()) {
			groups.get(groups.size() - 1).serverData().add(new Item(entry.group(1), entry.group(2)));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				readPanel((Element) child, groups);
			}
		}
	}

	private static String itemName(String itemId) {
		for (Group group : catalogue() == null ? List.<Group>of() : catalogue()) {
			for (Item item : group.serverData()) {
				if (item.itemId().equals(itemId)) {
					return item.itemName();
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static User user(Request r) {
		return need(users.get(r.text("userId")), "用户不存在");
	}

	private static Service service(Request r) {
		return need(services.get(r.text("serverId")), "该服务不存在");
	}

	private static <T> T need(T value, String msg) {
		check(value != null, msg);
		return value;
	}

	/** Refuses the request (code 1 with this msg) unless the condition holds. */
	private static void check(boolean condition, String msg) {
		if (!condition) {
			throw new Refused(msg);
		}
	}

	private static String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Keeps an uploaded file; the answer is the path it is served under (after ContentValue.URL). */
	private static String store(byte[] bytes) {
		String path = "/upload/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, bytes);
		return path;
	}

	private static User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phoneNum.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private static Collect collection(String userId, String serverId) {
		for (Collect c : collections) {
			if (c.userId.equals(userId) && c.serverId.equals(serverId)) {
				return c;
			}
		}
		return null;
	}

	private static List<Order> ordersOf(Service s) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders) {
			if (o.serverId.equals(s.serverId)) {
				list.add(o);
			}
		}
		return list;
	}

	/** "广东省 深圳市" -> "深圳市"; a value without a space is the city itself. */
	private static String cityWord(String city) {
		String[] words = city.trim().split("\\s+");
		return words.length > 1 ? words[1] : city.trim();
	}

	/** The number before "元" in a price like "30元/小时". */
	private static long unitPrice(String price) {
		Matcher m = LEADING_NUMBER.matcher(price);
		return m.find() ? Long.parseLong(m.group()) : 0;
	}

	private static String coordinate(String value) {
		try {
			Double.parseDouble(value);
			return value;
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The posted value of a field, or the old value when the field was not sent. */
	private static String posted(Request r, String name, String old) {
		return r.get(name) == null ? old : r.text(name);
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static <T> List<T> newestFirst(Collection<T> items) {
		List<T> list = new ArrayList<>(items);
		Collections.reverse(list);
		return list;
	}

	private static <T> List<T> page(List<T> items, Request r) {
		return page(items, Math.max(1, number(r.text("page"), 1)), Math.max(1, number(r.text("rows"), 10)));
	}

	private static <T> List<T> page(List<T> items, int page, int rows) {
		long from = Math.min(items.size(), (long) (page - 1) * rows);
		long to = Math.min(items.size(), from + rows);
		return items.subList((int) from, (int) to);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> ok(String msg) {
		return map("code", "0", "msg", msg);
	}

	private static Map<String, Object> fail(String msg) {
		return map("code", "1", "msg", msg);
	}

	/** A refused request: answered with code 1 and the message. */
	private static final class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg, null, false, false);
		}
	}

	// ---------------------------------------------------------------- the data

	private static final class User {
		String userId, phoneNum, password, nickname, osType = "";
		String sex = "1", age = "", education = "", hobbies = "", signature = "", occupation = "", description = "";
		String school = "", headImg = "", needGift = "0";
		String city = "", locationDesc = "", longitude = "", latitude = ""; // the place: city is "province city"
		int money;
		int wine = 2; // cups of red wine; adding a friend costs his needGift
		String lastLoginDay = "";
		final Map<String, String> friends = new LinkedHashMap<>(); // friend's userId -> since
	}

	private static final class Service {
		String serverId, userId, title, statement, itemId, itemName, price, level;
		String latitude, longitude, locationDesc, city; // city is "province city"
		int watchCount;
		final List<String> album = new ArrayList<>();
		final List<String> skill = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();

		List<String> pictures() {
			List<String> all = new ArrayList<>(album);
			all.addAll(skill);
			return all;
		}

		String url() {
			return album.isEmpty() ? "" : album.get(0);
		}
	}

	/** A feed row: "login", "dynamic" or "server" (whose id is the serverId). */
	private static final class FeedItem {
		final String id, type, userId, createTime = now();
		String msg = "", url = "", city, locationDesc, longitude, latitude;
		String itemId, itemName, level, price; // "server" rows only

		FeedItem(String id, String type, User user) {
			this.id = id;
			this.type = type;
			this.userId = user.userId;
			this.city = user.city;
			this.locationDesc = user.locationDesc;
			this.longitude = user.longitude;
			this.latitude = user.latitude;
		}
	}

	private record Comment(String userId, String content, String createTime) {
	}

	private record Collect(String id, String userId, String serverId) {
	}

	private record Order(String orderId, String serverId, String buyerId, String serverTime, String createTime) {
	}

	/** A recharge trade; nothing here pays it (payment is a billing service), so it stays unpaid. */
	private record Trade(String payTradeId, String userId, String amount, String createTime) {
	}

	/** ServerItemList.ServerItem and ServerData, as Gson writes them. */
	private record Group(String serverName, List<Item> serverData) {
	}

	private record Item(String itemId, String itemName) {
	}
}
