/*
 * Stand-in for the shop's web server, which can't be had here: a small server on
 * this machine that does the shop's part for the app. It answers the login form
 * (a session cookie for a known account), the upgrade check (against the latest
 * version it was given) and serves the APK it was given. It takes the login form
 * over HTTPS only, with a certificate for the shop's host names that keytool makes
 * on first use. The app's URLs stay as they are: useAsProxy() points the JVM's http
 * and https proxy settings at this server and has HTTPS trust its certificate.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {
	/** username to password */
	public final Map<String, String> accounts = new HashMap<String, String>();
	public String latestVersion = "1.0";
	public String desc = "";
	public byte[] apk = new byte[0];
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static SSLContext tls;
	private HttpServer server;
	private HttpsServer secure;
	private ServerSocket tunnel;
	private SSLSocketFactory systemSocketFactory;

	public ShopServer start() throws IOException, GeneralSecurityException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this);
		server.start();
		secure = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this);
		secure.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
		new Thread(this::acceptTunnels).start();
		return this;
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort",
				String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort",
				String.valueOf(tunnel.getLocalPort()));
		systemSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public void stop() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (systemSocketFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(systemSocketFactory);
		}
		tunnel.close();
		secure.stop(0);
		server.stop(0);
	}

	/** a key and certificate for the shop's host names, made once by the JDK's keytool */
	private static synchronized SSLContext tls() throws IOException,
			GeneralSecurityException {
		if (tls == null) {
			File store = File.createTempFile("shop", ".p12");
			store.delete();
			store.deleteOnExit();
			try {
				new ProcessBuilder(System.getProperty("java.home")
						+ File.separator + "bin" + File.separator + "keytool",
						"-genkeypair", "-keystore", store.getPath(), "-storepass",
						new String(STORE_PASSWORD), "-alias", "shop", "-keyalg",
						"RSA", "-validity", "2", "-dname", "CN=shop.example",
						"-ext", "san=dns:android.shop.example,dns:ios.shop.example")
						.inheritIO().start().waitFor();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		}
		return tls;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				new Thread(() -> connect(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** answers an https proxy's CONNECT, then passes the bytes to the HTTPS side */
	private void connect(Socket client) {
		try (Socket c = client;
				Socket shop = new Socket("localhost", secure.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int tail = 0; tail != 0x0d0a0d0a;) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				tail = tail << 8 | b;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
					.getBytes("US-ASCII"));
			new Thread(() -> pipe(in, shop)).start();
			pipe(shop.getInputStream(), c);
		} catch (IOException e) {
			// either side closed
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> form = parse(new String(ex.getRequestBody()
				.readAllBytes(), "UTF-8"));
		try {
			if (ex.getRequestURI().getPath().endsWith("/shop.apk")) {
				send(ex, 200, apk);
			} else if ("m=default&c=user&a=login".equals(query)
					&& ex instanceof HttpsExchange) {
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
