/*
 * Serves requests through one handler that picks a response by path. On /transfer it works out the
 * account from the Username or uid headers, undoes the XOR with a token from that name, unzips the
 * body and parses the wac-command element. It then checks the password and passes the request
 * number to dispatch, which reads and changes the in-memory maps. The reply is a wac-response that
 * is zipped again and XOR-ed with the same token. If the bytes contain "html", the compression
 * level and entry name are changed until they don't. All shared state is used under the instance
 * lock, and tick() gives strictly rising times that serve as the change cursors for requests 2, 5
 * and 6. publishNews and publishVersion add the items that requests 6 and 4 hand out, along with
 * the files served by name.
 */
package server;

/*
 * STAND-IN. A small working replacement of the app's server, which cannot be had. It replaces:
 *  - POST /transfer, where com.lanrovan.task.UploadTask sends every request (sync, log-in, register,
 *    forgot-local-password check, feedback, news, device activation, usage statistics, new-version check);
 *  - GET /wap/softRecommend.jsp, the page SoftIntroduce shows;
 *  - the APK files: the location-service APK that DeviceProfile.getUpdateUrl() names
 *    (serverUrl + "/LanrovanLocationService.apk") and the new versions of request 4, fetched by ApkDownloader
 *    with POST (a browser uses GET) at any path ending in the file name; the page links them as /apk/<name>.
 * Bodies are coded as UploadTask codes them: one zip entry of UTF-8 XML, XOR-ed in 4096-byte blocks with
 * TextCodec's key XOR the user name (or "anonymous"). State is kept in memory. JDK only.
 * Run: java stubs/server/AppServer.java <port>   (listens on 127.0.0.1)
 * In-process: AppServer s = AppServer.start(0); s.getPort(); s.stop();
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AppServer {

	/** File name of the location-service APK (ApkDownloader.APK_PATH keeps the same name). */
	public static final String LOCATION_SERVICE_APK = "LanrovanLocationService.apk";

	/** TextCodec.getKey() */
	private static final byte[] KEY = "XOR_KEY_PLACEHOLDER".getBytes();

	/** Base-data tags in the order PreferParseTask reads them (a main type before its sub types). */
	private static final List<String> BASE_TAGS = List.of("h", "i", "a", "b", "f", "g", "d", "e", "c", "m", "n", "bc", "bk", "bo", "bb");

	private final HttpServer http;
	private long clock;
	private final Map<String, String[]> users = new HashMap<>(); // name -> {password, email, imei}
	private final Map<String, Map<String, Rec>> stores = new HashMap<>(); // account -> tag/uuid -> record
	private final Map<String, Map<String, String>> prefs = new HashMap<>(); // account -> key -> value
	private final List<String[]> newsTypes = new ArrayList<>(); // {uuid, name, mandatory, mtime}
	private final List<String[]> news = new ArrayList<>(); // {uuid, type uuid, title, text, mtime}
	private final List<String[]> versions = new ArrayList<>(); // {verid, version, description, file}
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final List<String> activations = new ArrayList<>();
	private final Map<String, Integer> usage = new HashMap<>(); // mc/type/yyyymmdd -> count

	private static final class Rec {
		String tag, xml;
		long mtime;
		int fromYm, toYm;
	}

	private static final class Reply {
		int result;
		String note = "";
		StringBuilder body = new StringBuilder();

		Reply(int result, String note) {
			this.result = result;
			this.note = note;
		}
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(Integer.parseInt(args[0]));
		System.out.println("AppServer listening on http://127.0.0.1:" + s.getPort());
	}

	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	private AppServer(int port) throws IOException {
		newsTypes.add(new String[] { UUID.randomUUID().toString(), "公告", "1", String.valueOf(tick()) });
		files.put(LOCATION_SERVICE_APK, makeApk("com.lanrovan365.locationService", "1.0"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Publishes a news item of the mandatory news type; request 6 hands it out. */
	public synchronized void publishNews(String title, String text) {
		news.add(new String[] { UUID.randomUUID().toString(), newsTypes.get(0)[0], title, text, String.valueOf(tick()) });
	}

	/** Publishes a new version of the app; request 4 offers it to callers with an older version. */
	public synchronized void publishVersion(String version, String description) {
		String file = "Lanrovan365-" + version + ".apk";
		files.put(file, makeApk("com.lanreVex", version));
		versions.add(new String[] { String.valueOf(versions.size() + 1), version, description, file });
	}

	private synchronized long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			byte[] file;
			synchronized (this) {
				file = files.get(path.substring(path.lastIndexOf('/') + 1));
			}
			if (path.equals("/transfer") && method.equals("POST")) {
				send(ex, 200, "application/octet-stream", transfer(ex.getRequestHeaders(), in));
			} else if (path.equals("/wap/softRecommend.jsp") && method.equals("GET")) {
				send(ex, 200, "text/html; charset=utf-8", page().getBytes(StandardCharsets.UTF_8));
			} else if (file != null && (method.equals("GET") || method.equals("POST"))) {
				send(ex, 200, "application/vnd.android.package-archive", file);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	// ---- /transfer ----

	private synchronized byte[] transfer(Headers h, byte[] body) throws IOException {
		String name = null, password = null, uid = null;
		if (!"1".equals(h.getFirst("anonymous"))) {
			String u = h.getFirst("Username");
			if (u != null) {
				name = new String(Base64.getDecoder().decode(u.trim().substring(3)), StandardCharsets.UTF_8);
				password = h.getFirst("Password");
			} else {
				uid = h.getFirst("uid");
			}
		}
		byte[] token = token(name != null ? name : "anonymous");
		Reply reply;
		Element command = null;
		try {
			xor(body, token);
			command = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(unzip(body))).getElementsByTagName("wac-command").item(0);
			int request = Integer.parseInt(command.getAttribute("request"));
			String account = uid != null && uid.length() > 0 ? "uid:" + uid : null;
			if (name != null) {
				String[] user = users.get(name);
				account = name;
				if (user == null) {
					reply = new Reply(50, "用户不存在");
				} else if (!user[0].equals(password) && !encode(user[0]).equals(password)) {
					reply = new Reply(51, "密码错误");
				} else {
					reply = dispatch(request, command, account, h);
				}
			} else if (account == null && List.of(1, 2, 5, 6, 10).contains(request)) {
				reply = new Reply(50, "请先登录");
			} else {
				reply = dispatch(request, command, account, h);
			}
		} catch (Exception e) {
			reply = new Reply(1, "请求数据错误: " + e);
		}
		System.out.println("AppServer: request " + (command == null ? "?" : command.getAttribute("request"))
				+ " from " + (name != null ? name : uid != null ? "uid:" + uid : "anonymous") + " -> " + reply.result);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wac-response result=\"" + reply.result + "\" note=\""
				+ esc(reply.note) + "\" lastmodifytime=\"" + clock + "\">" + reply.body + "</wac-response>";
		return encodeReply(xml.getBytes(StandardCharsets.UTF_8), token);
	}

	private Reply dispatch(int request, Element cmd, String account, Headers h) throws Exception {
		Reply r = new Reply(0, "");
		Map<String, Rec> store = account == null ? null : stores.computeIfAbsent(account, k -> new HashMap<>());
		switch (request) {
		case 0: // N new uuids (0 only checks the caller)
			for (int i = Integer.parseInt(cmd.getAttribute("count")); i > 0; i--)
				r.body.append("<wac-uuid>").append(UUID.randomUUID()).append("</wac-uuid>");
			break;
		case 1: // records to store
			for (Element e : children(cmd)) {
				String tag = e.getTagName().toLowerCase(), uuid = text(e, "r");
				if (uuid.isEmpty()) {
					// a target without uuid gets the stored one of the same name, so it takes over that uuid
					for (Rec old : store.values())
						if (tag.equals("g") && old.tag.equals("g") && text(parse(old.xml), "s").equals(text(e, "s")))
							r.body.append(old.xml);
					continue;
				}
				Rec rec = new Rec();
				rec.tag = tag;
				rec.xml = xml(e);
				rec.mtime = tick();
				// month data belongs to the month of its date (ap, in this machine's time zone) or its ai..aj days;
				// a plan with no dates to every month
				String ap = text(e, "ap"), ai = text(e, "ai"), aj = text(e, "aj");
				if (!BASE_TAGS.contains(tag) && !ap.isEmpty()) {
					LocalDate d = Instant.ofEpochSecond(Long.parseLong(ap)).atZone(ZoneId.systemDefault()).toLocalDate();
					rec.fromYm = rec.toYm = d.getYear() * 100 + d.getMonthValue();
				} else if (!BASE_TAGS.contains(tag)) {
					rec.fromYm = ai.isEmpty() ? 0 : Integer.parseInt(ai) / 100;
					rec.toYm = aj.isEmpty() ? (ai.isEmpty() ? Integer.MAX_VALUE : rec.fromYm) : Integer.parseInt(aj) / 100;
				}
				store.put(tag + "/" + uuid, rec);
			}
			break;
		case 2: // records of a month changed after the client's cursor
			for (Element data : elements(cmd, "wac-data")) {
				int ym = Integer.parseInt(data.getAttribute("year")) * 100 + Integer.parseInt(data.getAttribute("month"));
				long since = Long.parseLong(data.getAttribute("lastmodifytime"));
				store.values().stream().filter(x -> !BASE_TAGS.contains(x.tag) && x.mtime > since && x.fromYm <= ym && ym <= x.toYm)
						.sorted((a, b) -> Long.compare(a.mtime, b.mtime)).forEach(x -> r.body.append(x.xml));
			}
			break;
		case 5: { // base data and preferences changed after the cursor
			long since = Long.parseLong(cmd.getAttribute("basemodifytime"));
			store.values().stream().filter(x -> BASE_TAGS.contains(x.tag) && x.mtime > since)
					.sorted((a, b) -> a.tag.equals(b.tag) ? Long.compare(a.mtime, b.mtime) : BASE_TAGS.indexOf(a.tag) - BASE_TAGS.indexOf(b.tag))
					.forEach(x -> r.body.append(x.xml));
			for (int i = 0; i < newsTypes.size(); i++) {
				String[] t = newsTypes.get(i);
				if (Long.parseLong(t[3]) > since)
					r.body.append("<bb><r>").append(t[0]).append("</r><s>").append(esc(t[1])).append("</s><w>").append(i + 1)
							.append("</w><at>").append(t[2]).append("</at></bb>");
			}
			for (Map.Entry<String, String> p : prefs.getOrDefault(account, Map.of()).entrySet())
				r.body.append("<wac-prefer key=\"").append(esc(p.getKey())).append("\">").append(esc(p.getValue())).append("</wac-prefer>");
			break;
		}
		case 6: { // news of the caller's news types (and the mandatory ones) after the cursor
			long since = Long.parseLong(cmd.getAttribute("basemodifytime"));
			Set<String> types = new HashSet<>();
			for (Element u : elements(cmd, "wac-uuid"))
				types.add(u.getTextContent().trim());
			for (String[] t : newsTypes)
				if (t[2].equals("1"))
					types.add(t[0]);
			for (int i = 0; i < news.size(); i++) {
				String[] n = news.get(i);
				if (Long.parseLong(n[4]) > since && types.contains(n[1]))
					r.body.append("<k><r>").append(n[0]).append("</r><s>").append(esc(n[2])).append("</s><aq>").append(esc(n[3]))
							.append("</aq><w>").append(i + 1).append("</w></k>");
			}
			break;
		}
		case 7: // feedback
			feedback.add((account == null ? "anonymous" : account) + ": " + text(cmd, "wac-feedback"));
			break;
		case 9: { // register
			String name = text(cmd, "wac-account"), pwd = text(cmd, "wac-pwd");
			if (name.isEmpty() || pwd.isEmpty()) {
				r.result = 1;
				r.note = "用户名和密码不能为空";
			} else if (users.containsKey(name)) {
				r.result = 2;
				r.note = "用户名“" + name + "”已被注册";
			} else {
				users.put(name, new String[] { pwd, text(cmd, "wac-email"), text(cmd, "wac-imei") });
			}
			break;
		}
		case 10: // preferences
			for (Element p : elements(cmd, "wac-prefer"))
				prefs.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(p.getAttribute("key"), p.getTextContent().trim());
			break;
		case 11: // device activation
			activations.add(((Element) cmd.getParentNode()).getAttribute("mc") + " " + text(cmd, "wac-imei"));
			break;
		case 12: { // usage statistics
			String mc = ((Element) cmd.getParentNode()).getAttribute("mc");
			for (Element s : elements(cmd, "s"))
				usage.merge(mc + "/" + s.getAttribute("t") + "/" + s.getAttribute("d"), Integer.parseInt(s.getAttribute("c")), Integer::sum);
			break;
		}
		case 4: { // versions newer than the caller's, newest first, with where to download them
			String mine = text(cmd, "wac-version");
			versions.stream().filter(v -> compareVersions(v[1], mine) > 0).sorted((a, b) -> compareVersions(b[1], a[1]))
					.forEach(v -> r.body.append("<wac-version verid=\"").append(v[0]).append("\" ver=\"").append(esc(v[1])).append("\" description=\"")
							.append(esc(v[2])).append("\" url=\"").append(esc("http://" + h.getFirst("Host") + "/apk/" + v[3])).append("\"/>"));
			break;
		}
		default:
			r.result = 1;
			r.note = "未知的请求 " + request;
		}
		return r;
	}

	// ---- coding, as UploadTask and TextCodec do it ----

	private static byte[] token(String name) {
		byte[] token = KEY.clone();
		byte[] n = name.trim().getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < Math.min(n.length, token.length); i++)
			token[i] ^= n[i];
		return token;
	}

	/** XOR in 4096-byte blocks; the key index restarts at every block. */
	private static byte[] xor(byte[] data, byte[] token) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= token[(i % 4096) % token.length];
		return data;
	}

	/** TextCodec.encode: mirrors digits and letters and reverses the text (the app's stored password form). */
	private static String encode(String plain) {
		StringBuilder b = new StringBuilder();
		for (char c : plain.toCharArray())
			b.insert(0, c >= '0' && c <= '9' ? (char) ('i' - c) : c >= 'a' && c <= 'z' ? (char) ('Û' - c) : c >= 'A' && c <= 'Z' ? (char) (155 - c) : c);
		return b.toString();
	}

	/** First non-directory entry; the zip's own headers end it, so the trailing bytes the client posts are not read. */
	private static byte[] unzip(byte[] data) throws IOException {
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null && e.isDirectory())
				;
			if (e == null)
				throw new IOException("no entry");
			return zin.readAllBytes();
		}
	}

	/** The client takes any read block holding "html" for a portal redirect, so vary the zip until none does. */
	private static byte[] encodeReply(byte[] xml, byte[] token) throws IOException {
		for (int attempt = 0;; attempt++) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zos = new ZipOutputStream(bos)) {
				zos.setLevel(9 - attempt % 9);
				zos.putNextEntry(new ZipEntry(attempt == 0 ? "content" : "content" + attempt));
				zos.write(xml);
			}
			byte[] zip = bos.toByteArray();
			byte[] coded = xor(zip.clone(), token);
			if (!hasHtml(zip) && !hasHtml(coded))
				return coded;
		}
	}

	private static boolean hasHtml(byte[] b) {
		for (int i = 0; i + 3 < b.length; i++)
			if ((b[i] | 32) == 'h' && (b[i + 1] | 32) == 't' && (b[i + 2] | 32) == 'm' && (b[i + 3] | 32) == 'l')
				return true;
		return false;
	}

	private static byte[] makeApk(String pkg, String version) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zos = new ZipOutputStream(bos)) {
				zos.putNextEntry(new ZipEntry("README.txt"));
				zos.write(("Stand-in package made by stubs/server/AppServer: " + pkg + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return Long.compare(p, q);
		}
		return 0;
	}

	// ---- XML helpers ----

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static List<Element> elements(Element e, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = e.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/** Text of the first direct child named tag (ignoring case), or of the first descendant for wac-* tags; "" if none. */
	private static String text(Element e, String tag) {
		for (Element c : children(e))
			if (c.getTagName().equalsIgnoreCase(tag))
				return c.getTextContent().trim();
		NodeList nodes = e.getElementsByTagName(tag);
		return tag.startsWith("wac-") && nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static String xml(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- software recommendation page ----

	private synchronized String page() {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>软件推荐</title></head><body>\n<h3>软件推荐</h3>\n<ul>\n");
		for (Map.Entry<String, byte[]> f : files.entrySet())
			b.append("<li><a href=\"/apk/").append(esc(f.getKey())).append("\">").append(esc(f.getKey())).append("</a> (")
					.append(f.getValue().length).append(" 字节)</li>\n");
		return b.append("</ul>\n</body></html>\n").toString();
	}
}
