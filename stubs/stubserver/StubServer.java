// Stand-in for the app's backend (the platformAPI router and the file upload server), which can't be had
// here: a small HTTP server on this machine that keeps its state in memory, starts from the seed data in
// stubs/stubserver/seed*.json (and the files they name, in stubs/stubserver/files) and computes every answer
// from that state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	public static final int PORT = 18080;
	/** The seed data: seed.json, and each area's seed-*.json beside it, whose keys are added to it. */
	public static final String SEED = "stubs/stubserver";

	/** One backend method: reads the form, changes the state, returns the answer. */
	public interface Method {
		JsonObject call(StubServer s, Map<String, String> form) throws Fail;
	}

	/** An answer with a non-zero errorCode. */
	public static class Fail extends Exception {
		final String code;

		public Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Map<String, Method> METHODS = new HashMap<String, Method>();

	public static void register(String name, Method method) {
		METHODS.put(name, method);
	}

	static {
		AccountApi.register();
		MessageApi.register();
		TeacherApi.register();
		ParentApi.register();
		LeaveCardApi.register();
		ImApi.register();
		DormApi.register();
	}

	public final JsonObject db;
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final File files;
	private final HttpServer http;
	private int nextId = 10000;

	public StubServer(int port, String seed) throws IOException {
		db = new JsonObject();
		File[] parts = new File(seed).listFiles((dir, name) -> name.startsWith("seed") && name.endsWith(".json"));
		java.util.Arrays.sort(parts);
		for (File part : parts) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
					new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
				db.add(e.getKey(), e.getValue());
			}
		}
		files = Files.createTempDirectory("stubserver").toFile();
		// the attachments the seed names, in stubs/stubserver/files
		File[] seeded = new File(seed, "files").listFiles();
		for (File f : seeded == null ? new File[0] : seeded) {
			Files.copy(f.toPath(), new File(files, f.getName()).toPath());
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/platformAPI/router", this::router);
		http.createContext("/fileupload/upload", this::upload);
		http.createContext("/files/", this::download);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port, SEED);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
	}

	// ---- state helpers for the methods

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The named collection of the state, made empty on first use. */
	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** The first row of the collection whose key equals the value, or null. */
	public JsonObject find(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The user of the form's sessionId; an unknown session is answered with "21" (expired). */
	public JsonObject user(Map<String, String> form) throws Fail {
		String uid = sessions.get(form.get("sessionId"));
		if (uid == null) {
			throw new Fail("21", "会话已过期");
		}
		return find("users", "uid", uid);
	}

	public static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A new row holding the given form keys, as the form sent them. */
	public static JsonObject row(Map<String, String> form, String... keys) {
		JsonObject row = new JsonObject();
		for (String key : keys) {
			row.addProperty(key, form.get(key));
		}
		return row;
	}

	/** One page of the rows ("page" from 1, "pageSize"), with page and totalPage, as the app's paged lists read it. */
	public static JsonObject page(Iterable<? extends JsonElement> rows, Map<String, String> f) {
		java.util.List<JsonElement> all = new java.util.ArrayList<JsonElement>();
		rows.forEach(all::add);
		int page = Math.max(1, Integer.parseInt(f.get("page")));
		int size = Integer.parseInt(f.get("pageSize"));
		JsonArray datas = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			datas.add(all.get(i));
		}
		JsonObject a = answer("datas", datas);
		a.addProperty("page", page);
		a.addProperty("totalPage", (all.size() + size - 1) / size);
		return a;
	}

	/** The uploaded attachments of a form ("urls" JSON: [{name, type, attr, url}]), each given an sid. */
	public JsonArray annexes(String urls) {
		JsonArray list = urls == null || urls.isEmpty() ? new JsonArray() : JsonParser.parseString(urls).getAsJsonArray();
		for (JsonElement e : list) {
			e.getAsJsonObject().addProperty("sid", newId());
		}
		return list;
	}

	public String subjectName(String subjectId) {
		JsonObject subject = find("subjects", "id", subjectId);
		return subject == null ? "" : str(subject, "subjectName");
	}

	public static JsonObject answer(String listKey, JsonArray list) {
		JsonObject a = new JsonObject();
		a.add(listKey, list);
		return a;
	}

	// ---- HTTP

	private void router(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		Method m = METHODS.get(form.get("method"));
		JsonObject a;
		synchronized (this) {
			try {
				if (form.containsKey("sessionId") && !sessions.containsKey(form.get("sessionId"))) {
					throw new Fail("21", "会话已过期");
				}
				if (m == null) {
					throw new Fail("E404", "未知方法: " + form.get("method"));
				}
				a = m.call(this, form);
				if (!a.has("errorCode")) {
					a.addProperty("errorCode", "0");
				}
			} catch (Fail f) {
				a = new JsonObject();
				a.addProperty("errorCode", f.code);
				a.addProperty("errorMessage", f.getMessage());
			}
		}
		send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(a).getBytes(StandardCharsets.UTF_8));
	}

	/** multipart/form-data: the file part is stored and served back under /files/. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		JsonObject a = new JsonObject();
		String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = boundary == null ? -1 : text.indexOf("filename=\"");
		if (head < 0) {
			a.addProperty("errorCode", 4);
		} else {
			String fileName = text.substring(head + 10, text.indexOf('"', head + 10));
			int start = text.indexOf("\r\n\r\n", head) + 4;
			int end = text.indexOf("\r\n--" + boundary, start);
			String name = UUID.randomUUID() + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
			Files.write(new File(files, name).toPath(), java.util.Arrays.copyOfRange(body, start, end));
			a.addProperty("errorCode", 0);
			a.addProperty("path", "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name);
		}
		send(ex, 200, "application/json;charset=UTF-8", a.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange ex) throws IOException {
		File f = new File(files, new File(ex.getRequestURI().getPath()).getName());
		String range = ex.getRequestHeaders().getFirst("Range");
		if (f.isFile() && range != null && range.matches("bytes=\\d+-")) {
			byte[] all = Files.readAllBytes(f.toPath());
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= all.length) {
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
			send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(all, from, all.length));
		} else if (f.isFile()) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
