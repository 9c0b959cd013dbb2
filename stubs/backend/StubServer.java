/*
 * Stand-in for the app's backend (the "mop" service behind CommonConfig.API_URL, SIGN_URL, RULE_URL and
 * ABOUT_URL, and the image host named by cfile.siteurl): a small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver. The methods themselves live in StubApi.
 * Paths: POST /mop/router (form, one method per call), POST /mop/file (multipart upload),
 * POST /mop/viewer_sign_ajax (daily sign-in), GET /mop/viewer_rule and /mop/viewer_about (pages),
 * GET /img/<key>[@...] (stored files).
 */
package backend;

import com.lorvotec.android.huban.utility.CommonConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	// 不参与签名的参数 (各请求类 requestParaIdentify 为 false 的参数, 见 SingleRequests.getRequestSign)
	static final Set<String> UNSIGNED = Set.of("sign", "password", "userpass", "newpass", "oldpass", "filedata");
	static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3><p>%s</p></body></html>";

	private final HttpServer server;
	private final StubApi api = new StubApi();

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api.site = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/mop/router", ex -> {
			Map<String, String> p = form(ex);
			reply(ex, "application/json", signOk(p, false) ? api.call(p) : error("签名错误"));
		});
		server.createContext("/mop/viewer_sign_ajax", ex -> {
			Map<String, String> p = form(ex);
			reply(ex, "application/json", signOk(p, true) ? api.signin(p) : error("签名错误"));
		});
		server.createContext("/mop/file", ex -> reply(ex, "application/json", upload(ex)));
		server.createContext("/mop/viewer_rule", ex -> reply(ex, "text/html", String.format(PAGE, "签到规则", "签到规则",
				"每天可签到一次。回答两个问题后提交：基础5积分，每答一个“有”再加5积分；两个都答“有”即为人品爆发。每100积分升一级。")));
		server.createContext("/mop/viewer_about", ex -> reply(ex, "text/html", String.format(PAGE, "关于呼伴", "呼伴 1.0",
				"呼伴：同城动态、联系人、聊天室与附近的人。")));
		server.createContext("/img/", ex -> {
			String key = ex.getRequestURI().getPath().substring(5);
			byte[] data = api.file(key.contains("@") ? key.substring(0, key.indexOf('@')) : key);
			if (data == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
			send(ex, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream", data);
		});
		server.start();
	}

	/** 在 127.0.0.1 的空闲端口上启动 */
	public static StubServer start() throws IOException {
		return new StubServer(0);
	}

	/** "http://127.0.0.1:<port>/" */
	public String baseUrl() {
		return api.site + "/";
	}

	/** 让应用的各个地址指向本服务器 */
	public void pointApp() {
		CommonConfig.API_URL = baseUrl() + "mop/";
		CommonConfig.SIGN_URL = baseUrl() + "mop/viewer_sign_ajax";
		CommonConfig.RULE_URL = baseUrl() + "mop/viewer_rule";
		CommonConfig.ABOUT_URL = baseUrl() + "mop/viewer_about";
	}

	/** 最近一次发给该手机号的短信验证码, 没有则为 null */
	public String lastSmsCode(String mobile) {
		return api.lastSmsCode(mobile);
	}

	/** holdercode 向 contactcode 发出、尚待确认的好友请求的 confirmlogid, 没有则为 null */
	public String confirmLogId(String holdercode, String contactcode) {
		return api.confirmLogId(holdercode, contactcode);
	}

	public void stop() {
		server.stop(0);
	}

	/** 独立运行: 可选参数为端口 */
	public static void main(String[] args) throws IOException {
		System.out.println(new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
	}

	static String sha1(String s) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// sign = SHA1("1111" + 按发送顺序的 name+value (不含未签名参数) + "1111"); 签到页的参数全都不签名
	static boolean signOk(Map<String, String> p, boolean noneSigned) {
		StringBuilder b = new StringBuilder("1111");
		if (!noneSigned)
			p.forEach((k, v) -> {
				if (!UNSIGNED.contains(k))
					b.append(k).append(v);
			});
		return p.containsKey("sign") && sha1(b.append("1111").toString()).equalsIgnoreCase(p.get("sign"));
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	// multipart/form-data: 每个带 filename 的部分是一个文件, 按顺序保存
	private String upload(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (!m.find())
			return error("不是 multipart 请求");
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delim = ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		List<String> names = new ArrayList<>();
		List<byte[]> datas = new ArrayList<>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int head = pos + delim.length + 2, next = indexOf(body, delim, head), end = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (next < 0 || end < 0)
				break;
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, head, end - head, StandardCharsets.UTF_8));
			if (f.find()) {
				names.add(f.group(1));
				datas.add(Arrays.copyOfRange(body, end + 4, next - 2));
			}
			pos = next;
		}
		return api.upload(ex.getRequestHeaders().getFirst("session"), names, datas);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange ex, String type, String text) throws IOException {
		send(ex, type + ";charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static String error(String message) {
		return json(StubApi.row("code,message,count", "1", message, 0));
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof Collection<?> c) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			c.forEach(v -> j.add(json(v)));
			return j.toString();
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char ch : String.valueOf(o == null ? "" : o).toCharArray())
			switch (ch) {
			case '"' -> b.append("\\\"");
			case '\\' -> b.append("\\\\");
			case '\n' -> b.append("\\n");
			case '\r' -> b.append("\\r");
			default -> b.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			}
		return b.append('"').toString();
	}
}
