/*
 * Stand-in for the site's SOAP web service, which can't be had here. A plain JDK HTTP server that
 * answers the app's SOAP 1.1 calls at SERVICE_PATH from real in-memory users, marks, posts and
 * remarks, and serves the pictures in stubs/server/pics under /pics/ with their Content-Length.
 * Run it by itself from the project root: java stubs/server/stubserver/SoapServer.java [PORT]
 * Seed users: xiaoming / 123456 and xiaohong / 654321 (with portraits), laowang / 111111.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapServer {
	public static final String SERVICE_PATH = "/Service.asmx";
	static final String NS = "http://tempuri.org/";
	static final Path PICS = Paths.get("stubs", "server", "pics");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class User {
		long id;
		String name, md5, email, picPath;
	}

	static class Mark {
		String name, show;
	}

	static class Archive {
		long id, clickNum;
		String mark, title, content, picPath, pubTime;
		User user;
	}

	static class Remark {
		long id, arcId;
		String content, pubTime;
		User user;
	}

	final List<User> users = new ArrayList<>();
	final List<Mark> marks = new ArrayList<>();
	final List<Archive> archives = new ArrayList<>();
	final List<Remark> remarks = new ArrayList<>();
	LocalDateTime clock = LocalDateTime.of(2012, 3, 1, 8, 0);
	private final HttpServer http;

	public SoapServer(int port) throws IOException {
		addUser("xiaoming", md5("123456"), "xiaoming@example.com", "/pics/user1.png");
		addUser("xiaohong", md5("654321"), "xiaohong@example.com", "/pics/user2.png");
		addUser("laowang", md5("111111"), "laowang@example.com", "");
		String[][] markNames = { { "gaoxiao", "搞笑" }, { "lengxiaohua", "冷笑话" }, { "mengchong", "萌宠" }, { "shenghuo", "生活" } };
		for (String[] names : markNames) {
			Mark mark = new Mark();
			mark.name = names[0];
			mark.show = names[1];
			marks.add(mark);
		}
		// 105 posts in the first mark (6 pages of 20), 40 in the second (2 whole pages), 18 and 2 in
		// the others, taken in turn from the newest back, so that the newest ones come from every mark.
		int[] left = { 105, 40, 18, 2 };
		List<Integer> order = new ArrayList<>();
		for (int m = 0; order.size() < 165; m = (m + 1) % 4) {
			if (left[m]-- > 0) {
				order.add(0, m);
			}
		}
		for (int n = 1; n <= 165; n++) {
			String pic = n == 163 ? "/pics/anim.gif" : n % 4 == 0 ? "/pics/pic.png" : "";
			Archive a = addArchive(marks.get(order.get(n - 1)).name, "第" + n + "帖", "这是第" + n + "个囧事，说来话长。", users.get(n % 3), pic);
			a.clickNum = n * 37 % 101;
		}
		for (int r = 1; r <= 25; r++) {
			addRemark(archives.get(164), users.get(r % 3), "第" + r + "条评论，哈哈哈");
		}
		for (int i : new int[] { 163, 159, 158 }) {
			addRemark(archives.get(i), users.get(0), "沙发！");
			addRemark(archives.get(i), users.get(1), "太囧了吧");
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SoapServer server = new SoapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("web service stand-in at http://127.0.0.1:" + server.port() + SERVICE_PATH);
	}

	synchronized User addUser(String name, String md5, String email, String picPath) {
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		u.md5 = md5;
		u.email = email;
		u.picPath = picPath;
		users.add(u);
		return u;
	}

	synchronized Archive addArchive(String mark, String title, String content, User user, String picPath) {
		Archive a = new Archive();
		a.id = archives.size() + 1;
		a.mark = mark;
		a.title = title;
		a.content = content;
		a.user = user;
		a.picPath = picPath;
		a.pubTime = tick();
		archives.add(a);
		return a;
	}

	synchronized Remark addRemark(Archive archive, User user, String content) {
		Remark r = new Remark();
		r.id = remarks.size() + 1;
		r.arcId = archive.id;
		r.user = user;
		r.content = content;
		r.pubTime = tick();
		remarks.add(r);
		return r;
	}

	private String tick() {
		clock = clock.plusMinutes(47);
		return clock.format(TIME);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		byte[] reply;
		String type = "text/xml; charset=utf-8";
		if (path.equals(SERVICE_PATH) && ex.getRequestMethod().equals("POST")) {
			try {
				reply = envelope(call(ex)).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				code = 500;
				String fault = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
						+ "</faultstring></soap:Fault>";
				reply = envelope(fault).getBytes(StandardCharsets.UTF_8);
			}
		} else if (path.startsWith("/pics/") && Files.isRegularFile(PICS.resolve(path.substring(6)))) {
			reply = Files.readAllBytes(PICS.resolve(path.substring(6)));
			type = path.endsWith(".gif") ? "image/gif" : "image/png";
		} else {
			code = 404;
			reply = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	/** Reads the method and its parameters from the request's body and answers with its response element. */
	private String call(HttpExchange ex) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		Element method = children((Element) root.getElementsByTagNameNS("*", "Body").item(0)).get(0);
		Map<String, String> p = new HashMap<>();
		for (Element param : children(method)) {
			p.put(param.getLocalName(), param.getTextContent());
		}
		String name = method.getLocalName();
		String result = answer(name, p);
		return "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + result + "</" + name + "Result></" + name + "Response>";
	}

	synchronized String answer(String method, Map<String, String> p) {
		switch (method) {
		case "GetAllMarks":
			return marks.stream().map(m -> "<MarkStruct>" + el("markName", m.name) + el("showName", m.show) + "</MarkStruct>")
					.collect(Collectors.joining());
		case "Login": {
			User u = user(p.get("strUserName"));
			if (u == null) {
				return el("userid", "0") + el("nameorerror", "用户名不存在");
			}
			if (!u.md5.equalsIgnoreCase(p.get("strPassword"))) {
				return el("userid", "0") + el("nameorerror", "密码错误");
			}
			return el("userid", String.valueOf(u.id)) + el("nameorerror", u.name);
		}
		case "Register": {
			String name = p.get("strUserName").trim();
			if (name.isEmpty() || user(name) != null) {
				return el("userid", "0") + el("nameorerror", "用户名已被注册");
			}
			User u = addUser(name, p.get("strPassword"), p.get("strEmail"), "");
			return el("userid", String.valueOf(u.id)) + el("nameorerror", u.name);
		}
		case "GetNewestArchives":
			return list(newest(archives.stream()), p);
		case "GetTopArchives":
			return list(archives.stream().sorted(Comparator.comparingLong((Archive a) -> a.clickNum).thenComparingLong(a -> a.id).reversed()), p);
		case "GetArchivesCountInMark":
			return String.valueOf(archives.stream().filter(a -> a.mark.equals(p.get("markName"))).count());
		case "GetArchivesInMark": {
			long count = Long.parseLong(p.get("countPerPage"));
			return newest(archives.stream().filter(a -> a.mark.equals(p.get("markName"))))
					.skip(Long.parseLong(p.get("pageIndex")) * count).limit(count).map(SoapServer::xml).collect(Collectors.joining());
		}
		case "GetRemarksOfArchive": {
			long arcId = Long.parseLong(p.get("archiveID"));
			List<String> excluded = ids(p.get("strExcludedIDs"));
			return remarks.stream().filter(r -> r.arcId == arcId && !excluded.contains(String.valueOf(r.id)))
					.limit(Long.parseLong(p.get("requestCount")))
					.map(r -> "<RemarkStruct>" + el("remarkID", String.valueOf(r.id)) + el("userName", r.user.name) + el("pubTime", r.pubTime)
							+ el("remarkContent", r.content) + el("userPicPath", r.user.picPath) + "</RemarkStruct>")
					.collect(Collectors.joining());
		}
		case "RemarkOnArchive": {
			Archive a = findArchive(Long.parseLong(p.get("archiveID")));
			User u = user(Long.parseLong(p.get("userID")));
			if (a == null || u == null || p.get("remarkContent").trim().isEmpty()) {
				return "false";
			}
			addRemark(a, u, p.get("remarkContent"));
			return "true";
		}
		case "PublishArchiveToMark": {
			User u = user(Long.parseLong(p.get("userID")));
			boolean known = marks.stream().anyMatch(m -> m.name.equals(p.get("markName")));
			if (u == null || !known || p.get("strTitle").trim().isEmpty()) {
				return "false";
			}
			addArchive(p.get("markName"), p.get("strTitle"), p.get("strContent"), u, "");
			return "true";
		}
		default:
			throw new IllegalArgumentException("unknown method " + method);
		}
	}

	private static Stream<Archive> newest(Stream<Archive> stream) {
		return stream.sorted(Comparator.comparingLong((Archive a) -> a.id).reversed());
	}

	/** requestCount posts of the ordered stream, leaving out the IDs in strExcludedIDs ("12,15,20"). */
	private static String list(Stream<Archive> ordered, Map<String, String> p) {
		List<String> excluded = ids(p.get("strExcludedIDs"));
		return ordered.filter(a -> !excluded.contains(String.valueOf(a.id))).limit(Long.parseLong(p.get("requestCount")))
				.map(SoapServer::xml).collect(Collectors.joining());
	}

	private static List<String> ids(String strIDs) {
		return strIDs == null ? List.of() : Arrays.stream(strIDs.split(",")).map(String::trim).collect(Collectors.toList());
	}

	private static String xml(Archive a) {
		return "<ArchiveStruct>" + el("arcID", String.valueOf(a.id)) + el("clickNum", String.valueOf(a.clickNum)) + el("arcTitle", a.title)
				+ el("arcContent", a.content) + el("arcPicPath", a.picPath) + el("userName", a.user.name) + el("userPicPath", a.user.picPath)
				+ el("pubTime", a.pubTime) + "</ArchiveStruct>";
	}

	private User user(String name) {
		return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
	}

	private User user(long id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	private Archive findArchive(long id) {
		return archives.stream().filter(a -> a.id == id).findFirst().orElse(null);
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String el(String name, String value) {
		return value.isEmpty() ? "<" + name + " />" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
