/*
 * Stand-in for the school's HTTP servers (mobile.campus.example/safeschoolapi, service.campus.example,
 * web.campus.example, the LeChange token URL, the IM file upload URL), used by the tests and the launcher.
 * It is an HTTP proxy on 127.0.0.1: start() sets the JVM's http.proxyHost/http.proxyPort to itself, so the
 * app's requests to those hosts reach it with no host in the app changed. It speaks the app's wire format
 * (form or multipart POST in, JSON out, 3DES-encrypted where the app decrypts) and does the work from its
 * data (school.json beside it) and from what the app sends. A method it doesn't serve answers HTTP 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

	/** A request as the server sees it: host, method (last path part), form fields and uploaded files. */
	public static class Req {
		public String host, path, method;
		public final Map<String, String> form = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String get(String key) {
			return form.get(key);
		}

		/** The user that the request's ticket belongs to, or null. */
		public School.User user() {
			String ticket = form.get("ticket");
			Long id = ticket == null ? null : instance.tickets.get(ticket);
			return id == null ? null : instance.data.user(id);
		}
	}

	/** Thrown by a handler to answer with an HTTP status other than 200. */
	public static class HttpError extends RuntimeException {
		final int status;

		public HttpError(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}

	public interface Handler {
		/** Returns the reply body. */
		String handle(Req req) throws Exception;
	}

	private static ApiServer instance;

	private final HttpServer server;
	private final Map<String, Handler> routes = new HashMap<>();
	public School data;
	/** ticket → user id */
	public final Map<String, Long> tickets = new HashMap<>();
	/** Every request served, in order ("host/path"), for tests to look at. */
	public final List<String> log = new ArrayList<>();
	/** The data files beside school.json: those the data names (the school's picture and page, the update, the
	 * guide's pictures) are served under http://web.campus.example/files/<name> too. */
	static final String DATA = "stubs/server/";
	/** Uploaded files served back under http://web.campus.example/files/<name>. */
	public final Map<String, byte[]> stored = new HashMap<>();
	/** The IM server (chat-gateway.example:1102), started and reset with this one. */
	public final ImServer im;

	private ApiServer() throws IOException {
		data = School.load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		AccountApi.register(this);
		ChatApi.register(this);
		NoticeApi.register(this);
		FeedApi.register(this);
		RecipeApi.register(this);
		CheckinApi.register(this);
		GuideApi.register(this);
		VideoApi.register(this);
		OrderApi.register(this);
		MoreApi.register(this);
		server.start();
		im = new ImServer(this);
	}

	/** Starts the stand-in once per JVM and points the JVM's HTTP proxy at it. */
	public static synchronized ApiServer start() {
		if (instance == null) {
			try {
				instance = new ApiServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + instance.server.getAddress().getPort());
		System.setProperty("http.nonProxyHosts", "");
		return instance;
	}

	/** Back to the data file's state: what earlier tests sent is forgotten. */
	public synchronized void reset() {
		data = School.load();
		tickets.clear();
		log.clear();
		stored.clear();
		im.reset();
	}

	/** Registers a handler for "host/path", e.g. "mobile.campus.example/safeschoolapi/getTicket". */
	public void route(String hostAndPath, Handler handler) {
		routes.put(hostAndPath, handler);
	}

	/** A safeschoolapi method. */
	public void api(String method, Handler handler) {
		route("mobile.campus.example/safeschoolapi/" + method, handler);
	}

	/** Stores an upload and returns the URL it is served under. */
	public synchronized String store(String name, byte[] bytes) {
		String key = stored.size() + "_" + name;
		stored.put(key, bytes);
		return "http://web.campus.example/files/" + key;
	}

	private void serve(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Req req = new Req();
		req.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		req.path = uri.getPath();
		req.method = req.path.substring(req.path.lastIndexOf('/') + 1);
		byte[] body = readAll(ex.getRequestBody());
		if (uri.getRawQuery() != null) {
			parseForm(uri.getRawQuery(), req.form);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, req.form, req.files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.form);
		}
		String key = req.host + req.path;
		int status = 200;
		byte[] out;
		synchronized (this) {
			log.add(key);
		}
		try {
			if (req.path.startsWith("/files/") && stored.containsKey(req.path.substring(7))) {
				out = stored.get(req.path.substring(7));
			} else if (req.path.startsWith("/files/") && Files.isRegularFile(Paths.get(DATA + req.path.substring(7)))) {
				out = Files.readAllBytes(Paths.get(DATA + req.path.substring(7)));
			} else {
				Handler h = routes.get(key);
				if (h == null) {
					throw new HttpError(404);
				}
				String reply;
				synchronized (this) {
					reply = h.handle(req);
				}
				out = reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (HttpError e) {
			status = e.status;
			out = ("<h1>" + status + "</h1>").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
