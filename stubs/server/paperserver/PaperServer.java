/*
 * Stands in for the paper server at http://paper-server.example:8002/android/: GetPaper.ashx,
 * GetNewPaper.ashx, GetUsers.ashx, UserAction.ashx, GetVersion.ashx and the images its data links
 * to. The data is seeded from stubs/paper-data.json and kept in memory. No text messages are sent:
 * verification codes stay here, where codeFor reads them.
 */
package paperserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public class PaperServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RANDOM = new Random();

	private static HttpServer server;
	private static JsonObject data;
	private static final Map<String, String> paperNames = new HashMap<>();
	private static final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** phone -> {code, the action that asked for it} */
	private static final Map<String, String[]> codes = new HashMap<>();
	/** uid|day|task type -> times done */
	private static final Map<String, Integer> taskCounts = new HashMap<>();
	private static final List<JsonObject> callbackOrders = new ArrayList<>();

	/** While set, every request is answered 503, as by a server that is out of service. */
	private static volatile boolean down;

	/** The name it listens under; stubs/hosts maps it to this machine. */
	private static String host = "paper-server.example";

	/** Starts the server in this process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		// Seeded anew on every start: the changes that requests make stay in this object and are
		// never written back to paper-data.json, so a new process starts again from the seed.
		data = JsonParser.parseString(Files.readString(Paths.get("stubs", "paper-data.json"))).getAsJsonObject();
		all("journals").forEach(j -> paperNames.put(str(j, "PaperID"), str(j, "Name")));
		all("qualities").flatMap(q -> objects(q.getAsJsonArray("PaperList")))
				.forEach(q -> paperNames.putIfAbsent(str(q, "ID"), str(q, "Name")));
		all("users").forEach(PaperServer::addUser);
		all("records").forEach(PaperServer::fillRecord);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 8002), 0);
		server.createContext("/android/", PaperServer::handle);
		server.start();
	}

	/** Takes the server out of service (every request answered 503) or back into it. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	/** Puts a news item on the server, as its editors would, or takes it off again. */
	public static synchronized void setNews(JsonObject news, boolean shown) {
		if (shown) {
			data.getAsJsonArray("news").add(news);
		} else {
			data.getAsJsonArray("news").remove(news);
		}
	}

	/** The verification code last sent to the phone, or null. */
	public static synchronized String codeFor(String phone) {
		String[] code = codes.get(phone);
		return code == null ? null : code[0];
	}

	public static void main(String[] args) throws IOException {
		host = "localhost";
		start();
		System.out.println("Paper server at http://localhost:8002/android/");
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring("/android/".length());
		if (down) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		if (page.startsWith("img/")) {
			sendImage(ex, page);
			return;
		}
		Map<String, String> p = params(ex);
		JsonElement reply = reply(page, p.getOrDefault("action", ""), p);
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		} else {
			send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JsonElement reply(String page, String action, Map<String, String> p) {
		String id = p.getOrDefault("ID", "");
		String uid = p.getOrDefault("Uid", "");
		String mobile = p.getOrDefault("Mobile", "").trim();
		JsonObject user = users.get(uid);
		if (page.equals("GetVersion.ashx")) {
			JsonObject o = data.getAsJsonObject("version").deepCopy();
			o.addProperty("Result", 1);
			return o;
		}
		switch (page + "/" + action) {
		// ---------------- news ----------------
		case "GetPaper.ashx/GetNews":
			return news(n -> str(n, "PaperID").equals(p.get("PaperID")), p);
		case "GetPaper.ashx/GetTypeNews":
			return news(n -> str(n, "PaperID").equals(p.get("PaperID")) && str(n, "TypeID").equals(p.get("TypeID")), p);
		case "GetPaper.ashx/GetSmartNews":
			return news(n -> str(n, "PaperID").equals(p.get("PaperID")) && num(n, "isQuality") == 1, p);
		case "GetPaper.ashx/GetArticle":
			return list(all("news").filter(n -> str(n, "Tid").equals(id)).map(PaperServer::withPaperName));
		// ---------------- journals and areas ----------------
		case "GetPaper.ashx/GetCityPapers": {
			Set<String> areas = areaIds(a -> str(a, "AreaName").equals(p.get("City")));
			areas.add(str(data, "nationalAreaID"));
			return list(all("journals").filter(j -> areas.contains(str(j, "AreaID"))));
		}
		case "GetPaper.ashx/GetAreaPapers": {
			Set<String> areas = areaIds(a -> str(a, "ID").equals(p.get("AreaID")));
			return list(all("journals").filter(j -> areas.contains(str(j, "AreaID"))));
		}
		case "GetPaper.ashx/SearchPaper": {
			String name = p.getOrDefault("Name", "").toLowerCase();
			return list(all("journals").filter(j -> str(j, "Name").contains(name) || str(j, "Name_Py").contains(name)));
		}
		case "GetPaper.ashx/GetAreas":
		case "GetPaper.ashx/GetSubAreas": {
			String name = p.getOrDefault("AreaName", "");
			Set<String> parents = name.isEmpty()
					? Set.of(action.equals("GetAreas") ? "0" : "")
					: all("areas").filter(a -> str(a, "AreaName").equals(name)).map(a -> str(a, "ID")).collect(Collectors.toSet());
			// With no name, GetSubAreas takes every area that has a parent.
			return list(all("areas").filter(a -> parents.contains(str(a, "ParentID"))
					|| parents.contains("") && !str(a, "ParentID").equals("0")));
		}
		case "GetPaper.ashx/GetParentPapers":
			return list(all("journals").filter(j -> str(j, "ParentID").equals(p.get("ParentID"))));
		case "GetPaper.ashx/GetNewTake":
			return list(Stream.concat(all("newTakeEntries"), all("journals").filter(j -> num(j, "state") == 0)
					.sorted(Comparator.comparing((JsonObject j) -> str(j, "AddTime")).reversed())
					.limit(num(data, "newTakeCount"))));
		case "GetPaper.ashx/GetFeatured":
			return list(all("journals").filter(j -> num(j, "state") == 3));
		case "GetPaper.ashx/GetQualities":
			return list(all("qualities"));
		// ---------------- welcome, weather, notice ----------------
		case "GetNewPaper.ashx/GetWelcome":
			return list(all("welcome").filter(w -> num(w, "IsShow") == 1));
		case "GetNewPaper.ashx/GetWeather": {
			String city = p.getOrDefault("City", str(data, "homeCity"));
			JsonObject weather = data.getAsJsonObject("weather").getAsJsonObject(city);
			if (weather == null) {
				return result(0);
			}
			LocalDateTime now = LocalDateTime.now();
			JsonObject w = weather.deepCopy();
			w.addProperty("city", city);
			w.addProperty("week", "星期" + "一二三四五六日".charAt(now.getDayOfWeek().getValue() - 1));
			w.addProperty("Nowdata", now.format(DateTimeFormatter.ofPattern("yyyy年M月d日")));
			JsonObject o = result(1);
			JsonArray info = new JsonArray();
			info.add(w);
			o.add("weatherinfo", info);
			return o;
		}
		case "GetNewPaper.ashx/GetPublishing": {
			JsonObject o = result(0);
			all("publishing").filter(n -> str(n, "EndTime").compareTo(today()) >= 0).findFirst().ifPresent(n -> {
				o.addProperty("Result", 1);
				o.add("Mes", n.get("Mes"));
			});
			return o;
		}
		// ---------------- accounts ----------------
		case "GetUsers.ashx/Login": {
			JsonObject u = users.get(mobile);
			return u != null && str(u, "Pwd").equals(p.get("Pwd")) ? score(u) : result(0);
		}
		case "GetUsers.ashx/GetOneUser":
			return users.containsKey(mobile) ? result(-1) : sendCode(mobile, action);
		case "GetUsers.ashx/UpdateOneUser":
			return users.containsKey(mobile) ? sendCode(mobile, action) : result(-2);
		case "GetUsers.ashx/GetCode":
			return result(codes.containsKey(mobile) ? 1 : 0);
		case "GetUsers.ashx/CheckCode": {
			String[] code = codes.get(mobile);
			if (code == null) {
				return result(0);
			}
			if (!code[0].equals(p.get("Code"))) {
				return result(-2);
			}
			codes.remove(mobile);
			JsonObject u = users.get(mobile);
			if (code[1].equals("GetOneUser")) {
				u = new JsonObject();
				u.addProperty("Mobile", mobile);
				u.addProperty("Score", num(data, "registerScore"));
				u.addProperty("AccountTime", now());
				u.addProperty("Imei", p.getOrDefault("Imei", ""));
				addUser(u);
				all("invites").filter(i -> str(i, "Mobile").equals(mobile)).map(i -> users.get(str(i, "Uid")))
						.forEach(inviter -> addScore(inviter, num(data, "inviteScore")));
			}
			u.addProperty("Pwd", p.getOrDefault("Pwd", ""));
			return score(u);
		}
		case "GetUsers.ashx/AddFeedback": {
			if (user == null) {
				return result(0);
			}
			JsonObject f = new JsonObject();
			f.addProperty("ID", maxId("feedbacks") + 1);
			f.addProperty("Content", p.getOrDefault("Content", ""));
			f.addProperty("Remark", "");
			f.addProperty("AddTime", now());
			f.addProperty("IsAccept", 0);
			f.addProperty("MobileNum", uid);
			data.getAsJsonArray("feedbacks").add(f);
			return result(1);
		}
		case "GetUsers.ashx/GetFeedbacks": {
			// A page older than the id, newest first; an empty page is answered with a bare 0.
			JsonObject o = list(newestFirst(all("feedbacks"), "ID", id, true).limit(num(data, "pageSize")).map(f -> {
				JsonObject c = f.deepCopy();
				JsonObject u = users.get(str(f, "MobileNum"));
				c.addProperty("UserId", u == null ? 0 : num(u, "ID"));
				return c;
			}));
			return num(o, "Result") == 1 ? o : new JsonPrimitive(0);
		}
		// ---------------- points ----------------
		case "UserAction.ashx/GetUserInfo":
			return user == null ? result(0) : userInfo(user);
		case "UserAction.ashx/GetScore":
			return user == null ? result(0) : score(user);
		case "UserAction.ashx/AddScore": {
			JsonObject task = all("tasks").filter(t -> str(t, "Type").equals(p.get("Type"))).findFirst().orElse(null);
			if (user == null || task == null || tasksDone(uid, task) >= num(task, "Limit")) {
				return result(0);
			}
			taskCounts.merge(uid + "|" + today() + "|" + str(task, "Type"), 1, Integer::sum);
			addScore(user, num(task, "Score"));
			return score(user);
		}
		case "UserAction.ashx/Invite": {
			if (users.containsKey(mobile)) {
				return result(-1);
			}
			if (all("invites").anyMatch(i -> str(i, "Mobile").equals(mobile))) {
				return result(-3);
			}
			if (items(data.getAsJsonArray("servedPrefixes")).noneMatch(prefix -> mobile.startsWith(prefix.getAsString()))) {
				return result(-2);
			}
			// Someone not logged in only shares the app; nothing is credited.
			if (user == null) {
				return result(0);
			}
			if (all("invites").filter(i -> str(i, "Uid").equals(uid) && str(i, "AddTime").startsWith(today()))
					.count() >= num(data, "inviteLimit")) {
				return result(-4);
			}
			JsonObject invite = new JsonObject();
			invite.addProperty("Uid", uid);
			invite.addProperty("Mobile", mobile);
			invite.addProperty("Name", p.getOrDefault("Name", ""));
			invite.addProperty("AddTime", now());
			data.getAsJsonArray("invites").add(invite);
			return result(1);
		}
		// ---------------- prizes and records ----------------
		case "UserAction.ashx/GetPrizes": {
			String order = p.getOrDefault("Order", "1");
			Stream<JsonObject> prizes = all("prizes").filter(z -> !order.equals("6") || num(z, "Score") == 0);
			return list(prizes.sorted(order.equals("2")
					? Comparator.comparingInt((JsonObject z) -> num(z, "Num")).reversed()
					: Comparator.comparing((JsonObject z) -> str(z, "AddTime")).reversed()));
		}
		case "UserAction.ashx/GetPrize":
			return list(all("prizes").filter(z -> str(z, "ID").equals(id)));
		case "UserAction.ashx/Exchange": {
			JsonObject prize = all("prizes").filter(z -> str(z, "ID").equals(id)).findFirst().orElse(null);
			if (user == null || prize == null) {
				return result(0);
			}
			if (num(user, "Score") < num(prize, "Score")) {
				return result(-1);
			}
			addScore(user, -num(prize, "Score"));
			prize.addProperty("Num", num(prize, "Num") + 1);
			JsonObject record = new JsonObject();
			int recordId = maxId("records") + 1;
			record.addProperty("ID", recordId);
			record.addProperty("Uid", uid);
			record.addProperty("PrizeID", num(prize, "ID"));
			record.addProperty("AwardNum", String.format("NP%08d", recordId));
			record.addProperty("UAType", 0);
			record.addProperty("AddTime", now());
			fillRecord(record);
			data.getAsJsonArray("records").add(record);
			JsonObject o = score(user);
			o.addProperty("MaxId", recordId);
			return o;
		}
		case "UserAction.ashx/GetRecords":
			return list(newestFirst(all("records").filter(r -> str(r, "Uid").equals(uid)), "ID", "", true));
		case "UserAction.ashx/GetRecord":
			return list(all("records").filter(r -> str(r, "ID").equals(id)));
		case "UserAction.ashx/DeleteRecord":
			return result(removeRecords(r -> str(r, "ID").equals(id)) ? 1 : 0);
		case "UserAction.ashx/DeleteRecords":
			return result(user != null && removeRecords(r -> str(r, "Uid").equals(uid)) ? 1 : 0);
		case "UserAction.ashx/Callback": {
			JsonObject callback = all("news").filter(n -> n.has("CallList")).flatMap(n -> objects(n.getAsJsonArray("CallList")))
					.filter(c -> str(c, "Key").equals(p.get("Key")) && str(c, "KeyId").equals(p.get("KeyId"))
							&& str(c, "MobileNum").equals(p.get("CallMobile")))
					.findFirst().orElse(null);
			JsonObject o = new JsonObject();
			if (callback == null) {
				o.addProperty("result", "该服务已结束");
			} else if (!mobile.matches("\\d{11}")) {
				o.addProperty("result", "手机号码有误");
			} else {
				JsonObject order = new JsonObject();
				order.addProperty("Mobile", mobile);
				order.addProperty("CallMobile", p.get("CallMobile"));
				order.addProperty("AddTime", now());
				callbackOrders.add(order);
				o.addProperty("result", "已提交，" + str(callback, "BusinessName") + "将尽快回电至" + mobile);
			}
			return o;
		}
		default:
			return null;
		}
	}

	/**
	 * A page of news, newest first: type 2 takes those older than the id; type 1 the newest page
	 * when any is newer than the id (the app stores it in place of the paper's rows), else none.
	 */
	private static JsonObject news(Predicate<JsonObject> filter, Map<String, String> p) {
		String id = p.getOrDefault("ID", "");
		boolean older = "2".equals(p.get("Type"));
		if (!older && newestFirst(all("news").filter(filter), "Tid", id, false).findAny().isEmpty()) {
			return list(Stream.empty());
		}
		return list(newestFirst(all("news").filter(filter), "Tid", older ? id : "", older)
				.limit(num(data, "pageSize")).map(PaperServer::withPaperName));
	}

	private static Stream<JsonObject> newestFirst(Stream<JsonObject> items, String key, String from, boolean older) {
		Stream<JsonObject> sorted = items.sorted(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
		if (from.isEmpty()) {
			return sorted;
		}
		long id = Long.parseLong(from);
		return sorted.filter(o -> older ? o.get(key).getAsLong() < id : o.get(key).getAsLong() > id);
	}

	private static JsonObject withPaperName(JsonObject news) {
		JsonObject n = news.deepCopy();
		n.addProperty("PaperName", paperNames.get(str(news, "PaperID")));
		return n;
	}

	/** The areas that match and their sub-areas. */
	private static Set<String> areaIds(Predicate<JsonObject> match) {
		Set<String> ids = all("areas").filter(match).map(a -> str(a, "ID")).collect(Collectors.toSet());
		ids.addAll(all("areas").filter(a -> ids.contains(str(a, "ParentID"))).map(a -> str(a, "ID")).collect(Collectors.toList()));
		return ids;
	}

	private static JsonObject sendCode(String mobile, String action) {
		// The code is a five-digit number from 10000 to 99999, kept with the action that asked for
		// it and replacing any earlier code for the phone; no text message carries it, so only
		// codeFor and CheckCode ever read it.
		codes.put(mobile, new String[] { String.valueOf(10000 + RANDOM.nextInt(90000)), action });
		return result(1);
	}

	private static void addUser(JsonObject u) {
		u.addProperty("ID", users.size() + 1);
		users.put(str(u, "Mobile"), u);
	}

	private static void addScore(JsonObject u, int score) {
		u.addProperty("Score", num(u, "Score") + score);
	}

	private static int tasksDone(String uid, JsonObject task) {
		return taskCounts.getOrDefault(uid + "|" + today() + "|" + str(task, "Type"), 0);
	}

	private static JsonObject userInfo(JsonObject u) {
		String uid = str(u, "Mobile");
		List<JsonObject> invites = all("invites").filter(i -> str(i, "Uid").equals(uid)).collect(Collectors.toList());
		long registered = invites.stream().filter(i -> users.containsKey(str(i, "Mobile"))).count();
		JsonObject o = result(1);
		o.addProperty("UserCount", String.valueOf(invites.size()));
		o.addProperty("UserCountFlag", String.valueOf(registered));
		o.addProperty("UserCountScour", String.valueOf(registered * num(data, "inviteScore")));
		o.addProperty("AccountTime", str(u, "AccountTime"));
		o.addProperty("NewScore", str(u, "Score"));
		int todayScore = 0;
		for (JsonObject task : all("tasks").collect(Collectors.toList())) {
			int done = tasksDone(uid, task);
			o.addProperty(str(task, "Name"), String.valueOf(done));
			todayScore += done * num(task, "Score");
		}
		o.addProperty("smScore", String.valueOf(todayScore));
		JsonArray mobList = new JsonArray();
		for (JsonObject i : invites) {
			JsonObject record = new JsonObject();
			record.add("Mobile", i.get("Mobile"));
			record.add("AddTime", i.get("AddTime"));
			mobList.add(record);
		}
		o.add("mobList", mobList);
		return o;
	}

	/** Copies the exchanged prize's text and pictures into the record. */
	private static void fillRecord(JsonObject record) {
		all("prizes").filter(z -> str(z, "ID").equals(str(record, "PrizeID"))).findFirst().ifPresent(z -> {
			for (String key : new String[] { "Title", "Content", "Explain", "Score", "Type", "OutImage", "OutExpain", "ImgStatus" }) {
				record.add(key, z.get(key));
			}
		});
	}

	private static boolean removeRecords(Predicate<JsonObject> match) {
		JsonArray records = data.getAsJsonArray("records");
		List<JsonObject> gone = objects(records).filter(match).collect(Collectors.toList());
		gone.forEach(records::remove);
		return !gone.isEmpty();
	}

	// ---------------- JSON and HTTP ----------------

	private static Stream<JsonElement> items(JsonArray array) {
		return StreamSupport.stream(array.spliterator(), false);
	}

	private static Stream<JsonObject> objects(JsonArray array) {
		return items(array).map(JsonElement::getAsJsonObject);
	}

	private static Stream<JsonObject> all(String key) {
		return objects(data.getAsJsonArray(key));
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null ? 0 : e.getAsInt();
	}

	private static int maxId(String key) {
		return all(key).mapToInt(o -> num(o, "ID")).max().orElse(0);
	}

	private static JsonObject result(int result) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", result);
		return o;
	}

	private static JsonObject score(JsonObject user) {
		JsonObject o = result(1);
		o.addProperty("Score", num(user, "Score"));
		return o;
	}

	/** {"Result":1,"DataList":[...]}, or Result 0 when the list is empty. */
	private static JsonObject list(Stream<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		JsonObject o = result(array.size() > 0 ? 1 : 0);
		o.add("DataList", array);
		return o;
	}

	private static String today() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** Parameters of the query and of a form-encoded body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** A solid picture whose colour comes from its name, drawn for each request. */
	private static void sendImage(HttpExchange ex, String name) throws IOException {
		// Any path under img/ gets a picture, whether or not the data links to it, and the same
		// name always gets the same colour, taken from the low 24 bits of its hash.
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(ex, "image/png", out.toByteArray());
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
