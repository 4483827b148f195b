/*
 * Stand-in for the shop's web server, which can't be had here: a small server on
 * this machine that does the shop's part for the app. It answers the login form
 * (a session cookie for a known account), the upgrade check (against the latest
 * version it was given) and serves the APK it was given. The app's URLs stay as
 * they are: useAsProxy() points the JVM's http proxy setting at this server.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {
	/** username to password */
	public final Map<String, String> accounts = new HashMap<String, String>();
	public String latestVersion = "1.0";
	public String desc = "";
	public byte[] apk = new byte[0];
	private HttpServer server;

	public ShopServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort",
				String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> form = parse(new String(ex.getRequestBody()
				.readAllBytes(), "UTF-8"));
		try {
			if (ex.getRequestURI().getPath().endsWith("/shop.apk")) {
				send(ex, 200, apk);
			} else if ("m=default&c=user&a=login".equals(query)) {
				login(ex, form);
			} else if ("m=api&c=settings&a=upgrade".equals(query)) {
				upgrade(ex, form);
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (JSONException e) {
			send(ex, 500, new byte[0]);
		}
	}

	private void login(HttpExchange ex, Map<String, String> form)
			throws IOException, JSONException {
		String password = accounts.get(form.get("username"));
		boolean ok = password != null && password.equals(form.get("password"));
		if (ok) {
			ex.getResponseHeaders().add("Set-Cookie",
					"PHPSESSID=" + UUID.randomUUID().toString().replace("-", "")
							+ "; path=/");
		}
		JSONObject json = new JSONObject();
		json.put("code", ok ? "0" : "1");
		json.put("msg", ok ? "登录成功" : "用户名或密码错误");
		send(ex, 200, json.toString().getBytes("UTF-8"));
	}

	private void upgrade(HttpExchange ex, Map<String, String> form)
			throws IOException, JSONException {
		boolean older = compare(form.get("version_number"), latestVersion) < 0;
		JSONObject json = new JSONObject();
		json.put("code", "0");
		json.put("msg", older ? "有新的版本" : "已是最新版本");
		json.put("new_code", older ? "1" : "0");
		json.put("desc", older ? desc : "");
		json.put("up_url", older ? "http://"
				+ ex.getRequestHeaders().getFirst("Host") + "/upapk/shop.apk"
				: "");
		json.put("is_force_update", "0");
		send(ex, 200, json.toString().getBytes("UTF-8"));
	}

	/** compares dotted version numbers part by part */
	static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"),
						URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, byte[] body)
			throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
