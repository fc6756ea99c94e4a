/*
 * Stand-in for the two outside services the app talks to, which can't be had here: the
 * customer-service switch service (POST .../switchVerify.action) and the push report service
 * (POST .../message/register). It listens on a loopback port; useAsProxy points the app at it
 * through the http.proxyHost/http.proxyPort setting, so requests arrive in absolute form and are
 * routed by path alone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** Switch ids the switch service knows: the voice switch status and the service page. */
	private static final Map<String, Object[]> SWITCHES = new HashMap<String, Object[]>();
	/** App ids the report service knows, with the key each signs with. */
	private static final Map<String, String> APP_KEYS = new HashMap<String, String>();

	static {
		SWITCHES.put("tyhx-telratec", new Object[] { 1, "https://kf.service.example/client/index.html?data=" });
		SWITCHES.put("tyhx-icantw", new Object[] { 0, "https://kf.service.example/client/tw.html?data=" });
		APP_KEYS.put("tg100001", "tgkey-5f3c2a91");
	}

	private final HttpServer server;
	private final List<String> switchRequests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Sets the proxy properties that the app's HTTP clients read. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Stops listening and clears the proxy properties. */
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Bodies of every switch request, in arrival order. */
	public List<String> switchRequests() {
		return new ArrayList<String>(switchRequests);
	}

	/** Bodies of the reports whose sign checked out, in arrival order. */
	public List<String> reports() {
		return new ArrayList<String>(reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, "{\"msg\":\"POST only\"}");
		} else if (path.endsWith("/switchVerify.action")) {
			switchRequests.add(body);
			answerSwitch(exchange, body);
		} else if (path.endsWith("/message/register")) {
			answerReport(exchange, body);
		} else {
			reply(exchange, 404, "{\"msg\":\"no such service\"}");
		}
	}

	private void answerSwitch(HttpExchange exchange, String body) throws IOException {
		String switchId;
		try {
			switchId = new JSONObject(body).getString("switchId");
		} catch (JSONException e) {
			reply(exchange, 400, "{\"msg\":\"bad request\"}");
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			Object[] entry = SWITCHES.get(switchId);
			if (entry == null) {
				answer.put("result", 0).put("msg", "unknown switch id");
			} else {
				answer.put("result", 1).put("status", entry[0]).put("serviceUrl", entry[1]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		reply(exchange, 200, answer.toString());
	}

	private void answerReport(HttpExchange exchange, String body) throws IOException {
		try {
			JSONObject report = new JSONObject(body);
			String key = APP_KEYS.get(report.optString("appId"));
			if (key == null) {
				reply(exchange, 403, "{\"code\":403,\"msg\":\"unknown app\"}");
			} else if (!sign(report, key).equals(report.optString("sign"))) {
				reply(exchange, 403, "{\"code\":403,\"msg\":\"bad sign\"}");
			} else {
				reports.add(body);
				reply(exchange, 200, "{\"code\":200,\"msg\":\"ok\"}");
			}
		} catch (JSONException e) {
			reply(exchange, 400, "{\"code\":400,\"msg\":\"bad request\"}");
		}
	}

	/**
	 * HMAC-SHA1, in lowercase hex, over every field but sign, sorted by name and joined as
	 * name=value with '&'.
	 */
	private static String sign(JSONObject report, String key) throws JSONException {
		TreeMap<String, String> fields = new TreeMap<String, String>();
		for (Iterator<String> it = report.keys(); it.hasNext();) {
			String name = it.next();
			if (!"sign".equals(name)) {
				fields.put(name, report.getString(name));
			}
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(field.getKey()).append('=').append(field.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
