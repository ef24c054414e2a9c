package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app names, none of which can be reached here; stubs/hosts maps
 * their names to 127.0.0.1. HTTP on port 80; HTTPS on 443 and 8084, with the key of the build's
 * test trust store (javax.net.ssl.trustStore), whose certificate names the three HTTPS hosts.
 * Written from the app's own requests and what it reads back:
 * - feedback.example POST (HTTPS) /app/receive_opinion.php: keeps every posted form; 200.
 * - reports.example POST /receive_request.php: keeps every device report; 200.
 * - updates.example GET (HTTPS) /app/send_version.php?package=P: the newest version it was given, as
 *   {"data":{"version":V,"url":U,"required":R}}, and the update file itself at U.
 * - dictionary-host.example POST /Activation.aspx: the licence server; always refuses (403, no body).
 * - tokens.example:8084 GET (HTTPS) /gt/tk.php?tk=T: a token computed from T.
 * - translate.google.com GET /translate_tts: the speech renderer's place; a short WAV of silence.
 * - clients3.google.com GET /generate_204: 204.
 */
public final class StandInServer {
	public static final String UPDATE_URL = "https://updates.example/app/update.apk";

	public final List<Map<String, String>> feedbackForms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> reportForms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> activationForms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private volatile int version;
	private volatile boolean required;
	private volatile byte[] updateFile = new byte[0];
	private final HttpServer web;
	private final HttpsServer secureWeb;
	private final HttpsServer tokens;

	private StandInServer() throws Exception {
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		secureWeb = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tokens = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8084), 0);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		for (HttpServer server : new HttpServer[] { web, secureWeb, tokens }) {
			if (server instanceof HttpsServer)
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", new Handler(this));
			server.start();
		}
	}

	public static StandInServer start() throws Exception {
		return new StandInServer();
	}

	public void stop() {
		web.stop(0);
		secureWeb.stop(0);
		tokens.stop(0);
	}

	/** What the version server offers: the newest version code, its file and whether it is required. */
	public void offerVersion(int versionCode, byte[] file, boolean isRequired) {
		version = versionCode;
		updateFile = file;
		required = isRequired;
	}

	static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	static String token(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		long value = ((digest[0] & 0xFFL) << 24) | ((digest[1] & 0xFFL) << 16) | ((digest[2] & 0xFFL) << 8) | (digest[3] & 0xFFL);
		long check = ((digest[4] & 0xFFL) << 8) | (digest[5] & 0xFFL);
		return value + "." + (value ^ check);
	}

	/** 0.2 s of 8 kHz, 16-bit mono silence in a RIFF/WAVE container. */
	static byte[] silence() {
		int samples = 1600;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		return wav.array();
	}

	private static final class Handler implements HttpHandler {
		private final StandInServer server;

		Handler(StandInServer server) {
			this.server = server;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				server.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path);
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				Map<String, String> params = parseForm(query == null ? "" : query);
				// The feedback, version, update file and token paths answer over HTTPS alone.
				boolean secure = exchange instanceof HttpsExchange;
				if (path.equals("/app/receive_opinion.php") && secure) {
					server.feedbackForms.add(parseForm(body.toString("UTF-8")));
					reply(exchange, 200, new byte[0], "text/plain");
				} else if (path.equals("/receive_request.php")) {
					server.reportForms.add(parseForm(body.toString("UTF-8")));
					reply(exchange, 200, new byte[0], "text/plain");
				} else if (path.equals("/app/send_version.php") && secure) {
					String json = "{\"data\":{\"version\":" + server.version + ",\"url\":\"" + UPDATE_URL
							+ "\",\"required\":" + server.required + "}}";
					reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
				} else if (("https://updates.example" + path).equals(UPDATE_URL) && secure) {
					reply(exchange, 200, server.updateFile, "application/vnd.android.package-archive");
				} else if (path.equals("/Activation.aspx")) {
					server.activationForms.add(parseForm(body.toString("UTF-8")));
					reply(exchange, 403, null, null);
				} else if (path.equals("/gt/tk.php") && params.containsKey("tk") && secure) {
					reply(exchange, 200, token(params.get("tk")).getBytes(StandardCharsets.UTF_8), "text/plain");
				} else if (path.equals("/translate_tts") && params.containsKey("q")) {
					reply(exchange, 200, silence(), "audio/wav");
				} else if (path.equals("/generate_204")) {
					reply(exchange, 204, null, null);
				} else {
					reply(exchange, 404, null, null);
				}
			} catch (Exception e) {
				reply(exchange, 500, null, null);
			}
		}

		private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
			if (type != null)
				exchange.getResponseHeaders().set("Content-Type", type);
			if (body == null || body.length == 0) {
				exchange.getResponseHeaders().set("Content-Length", "0");
				exchange.sendResponseHeaders(status, -1);
			} else {
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		}
	}
}
