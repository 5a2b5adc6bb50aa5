// Stand-in: a small replacement for the app's two servers (the school server under /xxt/ and the
// smart-watch server under /mapWeb/mapApp/MapAppControl/), written from the app's calls.
// In-memory store, seeded from seed.txt; SMS codes are printed on stdout. As the device's HTTP proxy it also answers
// <bucket>.oss-cn-hangzhou.aliyuncs.com/<key> with the file the storage stand-in keeps for it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Holds the replacement server's whole in-memory store in fields that Xxt and Watch read and
 * change, and maps each request path to a handler in routes, which those two classes fill through
 * register. start seeds the store from seed.txt, registers both route sets and only then binds the
 * HTTP server. handle is synchronized, so requests reach the shared store one at a time even
 * though the executor runs many threads. Each request merges query-string and form-body parameters
 * into one Params map, and a body value replaces a query value of the same name. The handler's
 * reply goes out as raw bytes, as HTML when it is a string starting with '<', or else as JSON.
 * nextId hands out one increasing sequence, starting at 101, that all records needing a numeric id
 * share.
 */
public class StubServer {
	static final String XXT = "/xxt/";
	static final String MAP = "/mapWeb/mapApp/MapAppControl/";
	/** The storage host that the app's code names; <bucket> + this is a bucket of the storage stand-in. */
	static final String STORAGE_HOST = ".oss-cn-hangzhou.aliyuncs.com";

	/** A stored record (or a reply object): field name to value. */
	static final class Record extends LinkedHashMap<String, Object> {
		Record with(Object... kv) {
			for (int k = 0; k < kv.length; k += 2) put((String) kv[k], kv[k + 1]);
			return this;
		}

		String s(String k) {
			Object v = get(k);
			return v == null ? null : v.toString();
		}

		int i(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
		}

		boolean is(String k, Object v) {
			return v != null && v.toString().equals(s(k));
		}
	}

	/** Request parameters: query string and form body together. */
	static final class Params extends HashMap<String, String> {
		String s(String k) {
			return get(k);
		}

		boolean has(String k) {
			String v = get(k);
			return v != null && !v.isEmpty();
		}

		int i(String k) {
			return Integer.parseInt(get(k).trim());
		}
	}

	// ---- the store ----
	int seq = 100;
	final List<Record> schools = new ArrayList<>();
	final List<Record> dics = new ArrayList<>();
	final Record version = new Record().with("version", 0, "message", "当前已是最新版本", "url", "");
	byte[] apk = new byte[0]; // the package download/publish stored, served at download/app.apk
	String base = ""; // http://127.0.0.1:port, for the download url
	final Map<Integer, Record> users = new LinkedHashMap<>();
	final Map<Integer, Record> classes = new LinkedHashMap<>();
	final Map<Integer, Record> groups = new LinkedHashMap<>();
	final List<Record> members = new ArrayList<>();
	final List<Record> courseBinds = new ArrayList<>();
	final Map<Integer, Record> homework = new LinkedHashMap<>();
	final Map<Integer, Record> notices = new LinkedHashMap<>();
	final List<Record> relas = new ArrayList<>();
	final Map<Integer, Record> missing = new LinkedHashMap<>();
	final List<Record> clues = new ArrayList<>();
	final Map<String, Record> smsCodes = new HashMap<>();
	final Map<String, Long> verified = new HashMap<>();
	final Map<String, Record> devices = new LinkedHashMap<>();
	final Map<String, List<Record>> tracks = new HashMap<>();
	final List<Record> alerts = new ArrayList<>();
	final List<Record> fences = new ArrayList<>();
	final List<Record> commands = new ArrayList<>();

	final Map<String, Function<Params, Object>> routes = new HashMap<>();

	int nextId() {
		return ++seq;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Starts the server on 127.0.0.1 at the port (0 = a free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.seed();
		new Xxt(s).register();
		new Watch(s).register();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", s::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8011);
		int p = http.getAddress().getPort();
		System.out.println("StubServer listening on http://127.0.0.1:" + p + XXT + " and http://127.0.0.1:" + p + "/mapWeb/"
				+ "  (app setting: -Dcommunicate.server=127.0.0.1:" + p + ")");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Params p = new Params();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Function<Params, Object> h = routes.get(path);
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if (host.endsWith(STORAGE_HOST)) {
			// asked through this server as the HTTP proxy: the file the storage stand-in keeps, in its folder as it computes it
			File file = new File(System.getProperty("communicate.oss.dir", System.getProperty("java.io.tmpdir") + "/oss"),
					host.substring(0, host.length() - STORAGE_HOST.length()) + path);
			byte[] stored = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			h = stored == null ? null : params -> stored;
		}
		int code = 200;
		Object reply;
		if (h == null) {
			code = 404;
			reply = new Record().with("status", 0, "successFlag", false, "msg", "no such path: " + path);
		} else {
			try {
				reply = h.apply(p);
			} catch (RuntimeException e) {
				System.out.println("error on " + path + ": " + e);
				reply = new Record().with("status", 0, "successFlag", false, "msg", "参数错误", "failInfo", "参数错误");
			}
		}
		boolean html = reply instanceof String && ((String) reply).startsWith("<");
		byte[] body = reply instanceof byte[] ? (byte[]) reply : (html ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/vnd.android.package-archive"
				: (html ? "text/html" : "application/json") + "; charset=UTF-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static void parse(String q, Params p) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int e = pair.indexOf('=');
			String k = e < 0 ? pair : pair.substring(0, e);
			String v = e < 0 ? "" : pair.substring(e + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- seed data ----
	private void seed() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
					case "school": {
						// school|id|schoolNum|schoolName|areacode|provinceCode|address|telephone|managerPwd|managerNick
						int id = Integer.parseInt(f[1]);
						schools.add(new Record().with("id", id, "schooleAddr", f[6], "schoolName", f[3], "telephone", f[7],
								"areacode", f[4], "schoolNum", f[2], "provinceCode", f[5], "status", 1, "type", 1));
						Record m = newUser(true, f[2] + "000", f[8], f[9], id, f[3]);
						m.put("operator", "系统");
						break;
					}
					case "dic": // dic|dicType|dicCode|dicName
						dics.add(new Record().with("dicCode", f[2], "dicName", f[3], "dicType", f[1]));
						break;
					case "version": // version|versionCode|message|url
						version.with("version", Integer.parseInt(f[1]), "message", f[2], "url", f[3]);
						break;
					case "watch": // watch|equipmentSn|watchPhoneNo
						devices.put(f[1], newDevice(f[1], f[2]));
						break;
					case "track": // track|equipmentSn|time|lng|lat  (in time order; the last is the position)
						tracks.computeIfAbsent(f[1], k -> new ArrayList<>())
								.add(new Record().with("time", f[2], "lng", f[3], "lat", f[4]));
						break;
					case "alert": // alert|equipmentSn|alertType|content|createtime
						alerts.add(new Record().with("tableid", String.valueOf(nextId()), "equipmentSn", f[1],
								"alertType", f[2], "content", f[3], "createtime", f[4]));
						break;
					default:
						throw new IOException("seed.txt: unknown line " + line);
				}
			}
		}
	}

	Record newUser(boolean teacher, String userName, String pwd, String nickName, int schoolId, String schoolName) {
		int id = nextId();
		long t = now();
		Record u = new Record().with("userId", id, "userName", userName, "userPwd", pwd, "nickName", nickName,
				"childName", "", "sex", "0", "mobilePhone", "", "telePhone", "", "schoolId", schoolId == 0 ? null : schoolId,
				"schoolName", schoolName, "isTeacher", teacher, "parentType", teacher ? "teacher" : "parent",
				"picAddr", null, "attachmentId", "", "coursesId", "", "operator", "", "description", "",
				"status", 1, "createDate", t, "updateDate", t);
		users.put(id, u);
		return u;
	}

	Record newDevice(String sn, String phone) {
		String t = Watch.time(now());
		return new Record().with("bussyUnit", "", "clockOne", "", "clockTwo", "", "clockThree", "", "createperson", "",
				"createtime", t, "deleteFlag", "0", "equipmentId", sn, "equipmentSn", sn, "loginId", "",
				"modifyperson", "", "modifytime", t, "nickName", "", "phoneNo", "", "phoneNo1", "", "phoneNo2", "",
				"phoneNo3", "", "referenceid", "", "tableid", sn, "watchPhoneNo", phone, "flowerLevel", 0,
				"powerSwitch", "1", "removeSwitch", "0", "sosSwitch", "1");
	}

	// ---- small helpers shared by the handlers ----
	static Record ok(String msg) {
		return new Record().with("status", 1, "msg", msg);
	}

	static Record fail(String msg) {
		return new Record().with("status", 0, "msg", msg);
	}

	Record user(String userName) {
		if (userName == null) return null;
		for (Record u : users.values()) if (u.is("userName", userName) && u.i("status") == 1) return u;
		return null;
	}

	Record school(int id) {
		for (Record s : schools) if (s.i("id") == id) return s;
		return null;
	}
}
