/*
 * Stand-in for the market server that URLConfig names, which can't be had: a loopback HTTP server
 * over the catalogue kept in stubs/catalogue (apps.json and the files under files/). It answers
 * getApkJson?packageName=, getRecommend and getApk?catid= from the catalogue, serves the files
 * under /Public/uploads/ with Range support, and answers the Umeng update stand-in's request on
 * /update from each app's appkey and version.
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * start binds a free loopback port, and it must run before getBaseUrl or getUpdateUrl, which read
 * that port. Every request goes through handle; any exception becomes a 500 response with the
 * exception's text, and the exchange is closed afterwards. apps.json is read once, in the
 * constructor, so changes to it need a new server, while file sizes are read from disk on each
 * request.
 */
public class MarketServer {
	private static final String UPLOADS = "/Public/uploads/";
	private final File mFiles;
	private final JSONArray mApps;
	private HttpServer mServer;

	public MarketServer(File catalogueDir) throws Exception {
		mFiles = new File(catalogueDir, "files");
		mApps = new JSONArray(new String(Files.readAllBytes(
				new File(catalogueDir, "apps.json").toPath()), StandardCharsets.UTF_8));
	}

	public MarketServer start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The address to set as URLConfig.SERVER_TEST / SERVER_RELEASE. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The address to set as the Umeng update stand-in's umeng.update.url. */
	public String getUpdateUrl() {
		return getBaseUrl() + "/update";
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.startsWith(UPLOADS)) {
			sendFile(exchange, new File(mFiles, path.substring(UPLOADS.length())));
		} else if (path.endsWith("/Mobile/Apk/getApkJson")) {
			JSONObject app = find("packageName", query.get("packageName"));
			send(exchange, 200, app == null
					? new JSONObject().put("status", 0).put("msg", "no such app").toString()
					: new JSONObject().put("status", 1).put("body", describe(app)).toString());
		} else if (path.endsWith("/Mobile/Apk/getRecommend") || path.endsWith("/Mobile/Apk/getApk")) {
			JSONArray body = new JSONArray();
			for (int i = 0; i < mApps.length(); i++) {
				JSONObject app = mApps.getJSONObject(i);
				if (!query.containsKey("catid") || query.get("catid").equals(app.getString("category"))) {
					body.put(describe(app));
				}
			}
			send(exchange, 200, new JSONObject().put("status", 1).put("body", body).toString());
		} else if (path.equals("/update")) {
			JSONObject app = find("appkey", query.get("appkey"));
			if (app == null) {
				send(exchange, 404, "unknown appkey");
			} else if (app.getInt("version") > Integer.parseInt(query.get("version_code"))) {
				send(exchange, 200, new JSONObject().put("update", "Yes")
						.put("version_code", app.getInt("version"))
						.put("path", getBaseUrl() + UPLOADS + app.getString("url"))
						.put("target_size", String.valueOf(size(app))).toString());
			} else {
				send(exchange, 200, new JSONObject().put("update", "No").toString());
			}
		} else {
			send(exchange, 404, "not found");
		}
	}

	private JSONObject find(String key, String value) throws Exception {
		for (int i = 0; i < mApps.length(); i++) {
			if (mApps.getJSONObject(i).getString(key).equals(value)) {
				return mApps.getJSONObject(i);
			}
		}
		return null;
	}

	/** The catalogue entry with its size taken from its file. */
	private JSONObject describe(JSONObject app) throws Exception {
		return new JSONObject(app.toString()).put("size", size(app));
	}

	private long size(JSONObject app) throws Exception {
		return new File(mFiles, app.getString("url")).length();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/** The file, or the bytes from a "Range: bytes=N-" offset on with 206. */
	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "not found");
			return;
		}
		long length = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
			if (start >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (length - 1) + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
	}
}
