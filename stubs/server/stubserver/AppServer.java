/*
 * Stand-in for the app's YoChongServlet server (LoginServlet, ThemeServlet, ConfigServlet,
 * UpgradeHttpServlet, SimpleUploader, UploadServlet) and for its file host (/<path>: uploaded
 * images, the offered APK, failure.png). Written from the app's calls; plain JDK HTTP server, data
 * kept in memory (seeded with two users, three posts and a reply), no persistence, no auth, no
 * licence check. JSON keys are the field names of the beans in com.zalralio.model.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
	private static final String BASE = "/YoChongServlet/";
	/** Words that put a post into one of the home page's four counts (feed, outing, beauty); the rest count as other. */
	private static final String[] EAT = {"吃", "食", "喂", "粮", "饭", "饿"};
	private static final String[] ACTION = {"遛", "户外", "散步", "运动", "玩", "公园"};
	private static final String[] BEAUTY = {"美容", "洗澡", "剪", "梳", "打扮"};

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final List<JsonObject> themes = new ArrayList<>();	// oldest first, ids 1..n
	private final List<JsonObject> replies = new ArrayList<>();	// oldest first, ids 1..n
	private final Set<String> likes = new HashSet<>();			// "t<theme>:<user>", "r<reply>:<user>"
	private final Map<String, byte[]> files = new HashMap<>();	// path -> content
	private long uploads;
	private int versionid;
	private String versionname;

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts the server on 127.0.0.1:port. */
	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(port);
		s.http.start();
		return s;
	}

	private AppServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		files.put("failure.png", png(0xcccccc, 0xcc0000));
		setVersion(1, "1.0");
		seed();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The version UpgradeHttpServlet offers; its APK is served at apk/yochong-<id>.apk. Default 1 / "1.0", the app's own. */
	public synchronized void setVersion(int id, String name) {
		versionid = id;
		versionname = name;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((id + " " + name).getBytes(UTF_8));
			byte[] body = new byte[6000];	// an APK-like size: the download runs over several reads and shows KB
			new Random(id).nextBytes(body);
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write(body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.put(apkPath(), b.toByteArray());
	}

	/** Port from args[0], else server_port in src/main/res/values/config.xml, else 18080; runs until killed. */
	public static void main(String[] args) throws IOException {
		int port = 18080;
		Path cfg = Paths.get("src/main/res/values/config.xml");
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else if (Files.exists(cfg)) {
			Matcher m = Pattern.compile("name=\"server_port\"\\s*>\\s*(\\d+)").matcher(Files.readString(cfg));
			if (m.find()) port = Integer.parseInt(m.group(1));
		}
		start(port);
		System.out.println("AppServer listening on 127.0.0.1:" + port);
	}

	private void seed() {
		JsonObject a = newUser("小白主人"), b = newUser("旺财爸爸");
		a.addProperty("maxim", "猫");
		b.addProperty("maxim", "狗");
		b.addProperty("sex", 1);
		files.put("seed/cat.png", png(0xf0c080, 0x604020));
		files.put("seed/dog.png", png(0xa0c0f0, 0x203060));
		JsonObject t = addTheme(1, id(a), "晒晒我家猫", "今天给它洗澡美容了，很乖。", 0, List.of("seed/cat.png"));
		addTheme(1, id(b), "遛狗好去处", "周末带狗狗去户外散步，推荐这条路线。", 0, List.of("seed/dog.png", "seed/cat.png"));
		addTheme(2, id(b), "寻找走失的小狗", "黄色小狗，昨天傍晚走失，戴红色项圈。", 500, List.of("seed/dog.png"));
		addReply(t, id(b), "好可爱！");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (path.startsWith(BASE)) {
					Object answer = serve(path.substring(BASE.length()), ex, body);
					if (answer instanceof String) type = "text/plain; charset=UTF-8";
					out = answer.toString().getBytes(UTF_8);
				} else {
					out = files.get(path.substring(1));
					if (out == null) throw new Fail(404, "没有这个文件: " + path);
					type = mime(path);
				}
			}
		} catch (Fail f) {
			code = f.code;
			out = err(f.getMessage()).toString().getBytes(UTF_8);
		} catch (RuntimeException e) {
			code = 400;
			out = err("请求无效: " + e).toString().getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Answers one servlet call: a JsonElement, or a String sent as plain text. */
	private Object serve(String servlet, HttpExchange ex, byte[] body) {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (servlet.equals("SimpleUploader")) return simpleUpload(q, body);
		if (servlet.equals("UploadServlet")) return upload(q, body, host(ex));
		JsonObject p = params(body);
		String feature = str(p, "featureName");
		switch (servlet + "/" + feature) {
		case "LoginServlet/Create":
			return newUser("[没设昵称]");
		case "LoginServlet/Fetch":
			return user(num(p, "id"));
		case "LoginServlet/Modify": {
			JsonObject u = user(num(p, "id"));
			for (Map.Entry<String, JsonElement> e : obj(p.get("model")).entrySet()) {
				String k = e.getKey();
				if (!Set.of("id", "account", "className", "registerdate").contains(k) && !k.startsWith("childType_")) u.add(k, e.getValue());
			}
			return u;
		}
		case "LoginServlet/FetchDetail":
			return detailOfUser(user(num(p, "id")));
		case "LoginServlet/FetchNears": {
			String where = str(p, "where");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject u : users.values())
				if (matches(where, str(u, "nickname"), str(u, "account"))) found.add(u);
			return page(found, p, u -> u);
		}
		case "ConfigServlet/Default":
			return counts();
		case "ThemeServlet/FetchList": {
			long cat = num(p, "category");
			String filter = str(p, "filter");
			return page(themes(t -> (cat == 0 || num(t, "category") == cat) && matches(filter, str(t, "title"), str(t, "etext"))), p, this::item);
		}
		case "ThemeServlet/Create":
		case "ThemeServlet/CreateLoss":
			return create(p, feature.equals("CreateLoss") ? 2 : 1);
		case "ThemeServlet/Fetch": {
			JsonObject t = theme(num(p, "id"));
			t.addProperty("readsum", num(t, "readsum") + 1);
			return detailOfTheme(t);
		}
		case "ThemeServlet/AgreeTheme": {
			long id = num(p, "id"), uid = num(p, "user");
			if (id <= 0 || id > themes.size()) return err("帖子不存在");
			if (!users.containsKey(uid)) return err("用户不存在");
			if (!likes.add("t" + id + ":" + uid)) return err("您已经赞过了");
			JsonObject t = themes.get((int) id - 1);
			t.addProperty("agreenum", num(t, "agreenum") + 1);
			return ok(id);
		}
		case "ThemeServlet/AgreeMents": {
			long id = num(p, "id"), uid = num(p, "user");
			if (id <= 0 || id > replies.size()) throw new Fail(404, "回复不存在");
			user(uid);
			if (!likes.add("r" + id + ":" + uid)) throw new Fail(409, "您已经赞过了");
			JsonObject r = replies.get((int) id - 1);
			r.addProperty("agreenum", num(r, "agreenum") + 1);
			return ok(id);
		}
		case "ThemeServlet/CreateReply": {
			JsonObject m = obj(p.get("model"));
			String text = str(m, "talktext");
			if (text == null || text.trim().isEmpty()) throw new Fail(400, "回复内容不能为空");
			long uid = num(m, "userid") > 0 ? num(m, "userid") : num(p, "user");
			return ok(num(addReply(theme(num(m, "themeid")), id(user(uid)), text), "id"));
		}
		case "ThemeServlet/FetchMine": {
			long uid = num(p, "user"), cat = num(p, "category");
			return page(themes(t -> num(t, "publisher") == uid && (cat == 0 || num(t, "category") == cat)), p, this::item);
		}
		case "ThemeServlet/FetchMore": {
			long uid = num(p, "user");
			Set<Long> replied = new HashSet<>();
			for (JsonObject r : replies)
				if (num(r, "userid") == uid) replied.add(num(r, "themeid"));
			return page(themes(t -> replied.contains(num(t, "id"))), p, this::item);
		}
		case "UpgradeHttpServlet/Fetch": {
			JsonObject v = new JsonObject();
			v.addProperty("versionid", versionid);
			v.addProperty("versionname", versionname);
			v.addProperty("url", "http://" + host(ex) + "/" + apkPath());
			return v;
		}
		default:
			throw new Fail(400, "不支持的请求: " + servlet + " " + feature);
		}
	}

	// ---------------------------------------------------------------- users

	private JsonObject newUser(String nickname) {
		long id = users.size() + 1;
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("account", 100000 + id);
		u.addProperty("nickname", nickname);
		users.put(id, u);
		return u;
	}

	private JsonObject user(long id) {
		JsonObject u = users.get(id);
		if (u == null) throw new Fail(404, "用户不存在: " + id);
		return u;
	}

	/** UserDetailModel: the user, the user's posts (MyThemeModel), their count and the likes they got. */
	private JsonObject detailOfUser(JsonObject u) {
		long uid = id(u);
		List<JsonObject> mine = themes(t -> num(t, "publisher") == uid);
		long agree = 0;
		JsonArray list = new JsonArray();
		for (JsonObject t : mine) {
			agree += num(t, "agreenum");
			JsonObject m = new JsonObject();
			m.addProperty("id", id(t));
			m.addProperty("title", str(t, "title"));
			copy(t, "mainpicpath", m, "photoUrl");
			list.add(m);
		}
		for (JsonObject r : replies)
			if (num(r, "userid") == uid) agree += num(r, "agreenum");
		JsonObject d = new JsonObject();
		d.addProperty("id", uid);
		d.addProperty("account", str(u, "account"));
		copy(u, "nickname", d, "nickname");
		copy(u, "photopath", d, "photo");
		String pet = str(u, "maxim");
		if (pet != null && !pet.isEmpty()) d.addProperty("myPet", pet);
		d.addProperty("agreeCount", agree);
		d.addProperty("themeCount", mine.size());
		d.add("themes", list);
		return d;
	}

	// ---------------------------------------------------------------- posts

	private JsonObject addTheme(int category, long publisher, String title, String text, double prize, List<String> pics) {
		JsonObject t = new JsonObject();
		t.addProperty("id", themes.size() + 1);
		t.addProperty("category", category);
		t.addProperty("title", title);
		t.addProperty("etext", text);
		t.addProperty("publisher", publisher);
		t.addProperty("publishdate", now());
		t.addProperty("prize", prize);
		t.addProperty("readsum", 0);
		t.addProperty("agreenum", 0);
		JsonArray a = new JsonArray();
		for (String path : pics) {
			JsonObject pic = new JsonObject();
			pic.addProperty("picpath", path);
			a.add(pic);
		}
		t.add("pictures", a);
		if (!pics.isEmpty()) t.addProperty("mainpicpath", pics.get(0));
		themes.add(t);
		return t;
	}

	/** Create / CreateLoss: "model" is a ThemeModel, "pictures" an array of ThemePicturesModel. */
	private JsonObject create(JsonObject p, int category) {
		JsonObject m = obj(p.get("model"));
		String title = str(m, "title"), text = str(m, "etext");
		if (title == null || title.trim().isEmpty() || text == null || text.trim().isEmpty()) return err("标题和内容不能为空");
		long uid = num(m, "publishuser") > 0 ? num(m, "publishuser") : num(p, "user");
		if (!users.containsKey(uid)) return err("用户不存在");
		List<String> pics = new ArrayList<>();
		JsonElement arr = p.get("pictures");
		if (arr != null && arr.isJsonArray())
			for (JsonElement e : arr.getAsJsonArray()) {
				String path = e.isJsonObject() ? str(e.getAsJsonObject(), "picpath") : e.getAsString();
				if (path != null && !path.isEmpty()) pics.add(path);
			}
		JsonObject t = addTheme(category, uid, title, text, dbl(m, "prize"), pics);
		copy(m, "publishdate", t, "publishdate");
		copy(m, "mainpicpath", t, "mainpicpath");
		return ok(id(t));
	}

	private JsonObject theme(long id) {
		if (id <= 0 || id > themes.size()) throw new Fail(404, "帖子不存在: " + id);
		return themes.get((int) id - 1);
	}

	/** Posts matching the test, newest first. */
	private List<JsonObject> themes(Predicate<JsonObject> test) {
		List<JsonObject> l = new ArrayList<>();
		for (int i = themes.size() - 1; i >= 0; i--)
			if (test.test(themes.get(i))) l.add(themes.get(i));
		return l;
	}

	/** ThemeItem: the post with its author's nickname and photo and its reply count. */
	private JsonObject item(JsonObject t) {
		JsonObject o = t.deepCopy();
		JsonObject u = users.get(num(t, "publisher"));
		if (u != null) {
			copy(u, "nickname", o, "nickname");
			copy(u, "photopath", o, "photo");
		}
		o.addProperty("countsum", repliesOf(t).size());
		return o;
	}

	/** ThemeModel: the item plus publishuser, supportsum (likes) and replys (TopicAnswerSnapModel, newest first). */
	private JsonObject detailOfTheme(JsonObject t) {
		JsonObject o = item(t);
		o.addProperty("publishuser", num(t, "publisher"));
		o.addProperty("supportsum", num(t, "agreenum"));
		JsonArray a = new JsonArray();
		for (JsonObject r : repliesOf(t)) {
			JsonObject s = new JsonObject();
			s.addProperty("id", id(r));
			s.addProperty("topicContent", str(r, "talktext"));
			s.addProperty("publishTime", str(r, "publishTime"));
			s.addProperty("agreenum", num(r, "agreenum"));
			s.addProperty("replyUserId", num(r, "userid"));
			JsonObject u = users.get(num(r, "userid"));
			if (u != null) {
				copy(u, "nickname", s, "nick");
				copy(u, "photopath", s, "photoUrl");
			}
			a.add(s);
		}
		o.add("replys", a);
		return o;
	}

	private JsonObject addReply(JsonObject theme, long userid, String text) {
		JsonObject r = new JsonObject();
		r.addProperty("id", replies.size() + 1);
		r.addProperty("themeid", id(theme));
		r.addProperty("userid", userid);
		r.addProperty("talktext", text);
		r.addProperty("publishTime", now());
		r.addProperty("agreenum", 0);
		replies.add(r);
		return r;
	}

	private List<JsonObject> repliesOf(JsonObject t) {
		List<JsonObject> l = new ArrayList<>();
		for (int i = replies.size() - 1; i >= 0; i--)
			if (num(replies.get(i), "themeid") == id(t)) l.add(replies.get(i));
		return l;
	}

	/** ConfigModel: posts sorted by topic (feeding, outings, beauty, other). */
	private JsonObject counts() {
		int[] n = new int[4];
		for (JsonObject t : themes) {
			String s = str(t, "title") + " " + str(t, "etext");
			n[has(s, EAT) ? 0 : has(s, ACTION) ? 1 : has(s, BEAUTY) ? 2 : 3]++;
		}
		JsonObject c = new JsonObject();
		c.addProperty("eatcount", n[0]);
		c.addProperty("actioncount", n[1]);
		c.addProperty("beautycount", n[2]);
		c.addProperty("othercount", n[3]);
		return c;
	}

	// ---------------------------------------------------------------- uploads

	/** ImageRunnable: body = file, query folder, fileName, optional command=user_photo|user_pet_photo and id. Answers the stored path. */
	private String simpleUpload(Map<String, String> q, byte[] body) {
		String name = q.get("fileName"), folder = q.getOrDefault("folder", ""), cmd = q.get("command");
		if (name == null || name.isEmpty() || name.equals("null") || body.length == 0) throw new Fail(400, "没有收到文件");
		String path = folder.isEmpty() ? name : folder + "/" + name;
		if (cmd != null) {
			JsonObject u = user(parseLong(q.get("id")));
			if (cmd.equals("user_photo")) u.addProperty("photopath", path);
			else if (cmd.equals("user_pet_photo")) u.addProperty("petphotopath", path);
			else throw new Fail(400, "未知命令: " + cmd);
		}
		files.put(path, body);
		return path;
	}

	/** UploadRunnable: body = file, query user, sign, id, suffix, imageSize. Answers imageUrl and imageId. */
	private JsonObject upload(Map<String, String> q, byte[] body, String host) {
		if (body.length == 0) throw new Fail(400, "没有收到文件");
		long id = parseLong(q.get("id"));
		if (id <= 0) id = ++uploads;
		String suffix = q.getOrDefault("suffix", "").replaceFirst("^\\.", "");
		String path = "upload/" + parseLong(q.get("user")) + "/" + id + (suffix.isEmpty() ? "" : "." + suffix);
		files.put(path, body);
		JsonObject o = new JsonObject();
		o.addProperty("imageUrl", "http://" + host + "/" + path);
		o.addProperty("imageId", id);
		return o;
	}

	// ---------------------------------------------------------------- helpers

	/** The body as a JSON object (JsonRequest) or as form fields (requests posting a map). */
	private static JsonObject params(byte[] body) {
		String s = new String(body, UTF_8).trim();
		if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
		JsonObject o = new JsonObject();
		form(s).forEach(o::addProperty);
		return o;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	/** A nested model, sent as an object or as a JSON string. */
	private static JsonObject obj(JsonElement e) {
		if (e == null || e.isJsonNull()) return new JsonObject();
		return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
	}

	/** Rows from offset currentPage, at most lineCount (10 when not given). */
	private static JsonArray page(List<JsonObject> rows, JsonObject p, Function<JsonObject, JsonObject> map) {
		long from = Math.max(0, num(p, "currentPage")), n = num(p, "lineCount") > 0 ? num(p, "lineCount") : 10;
		JsonArray a = new JsonArray();
		rows.stream().skip(from).limit(n).map(map).forEach(a::add);
		return a;
	}

	private static boolean matches(String filter, String... fields) {
		if (filter == null || filter.trim().isEmpty()) return true;
		for (String f : fields)
			if (f != null && f.toLowerCase().contains(filter.trim().toLowerCase())) return true;
		return false;
	}

	private static boolean has(String s, String[] words) {
		for (String w : words)
			if (s.contains(w)) return true;
		return false;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static long num(JsonObject o, String k) {
		return (long) dbl(o, k);
	}

	private static double dbl(JsonObject o, String k) {
		try {
			String s = str(o, k);
			return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long parseLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long id(JsonObject o) {
		return num(o, "id");
	}

	/** Copies a present, non-null value under a (maybe different) key. */
	private static void copy(JsonObject from, String k, JsonObject to, String as) {
		JsonElement e = from.get(k);
		if (e != null && !e.isJsonNull()) to.add(as, e);
	}

	private static JsonObject ok(long id) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("id", id);
		return o;
	}

	private static JsonObject err(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("error", message);
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + http.getAddress().getPort();
	}

	private String apkPath() {
		return "apk/yochong-" + versionid + ".apk";
	}

	private static String mime(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** A 64x64 PNG: background with a diagonal cross. */
	private static byte[] png(int bg, int fg) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, Math.abs(x - y) < 3 || Math.abs(x + y - 63) < 3 ? fg : bg);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}
}
