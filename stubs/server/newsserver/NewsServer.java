/*
 * Stands in for the publisher's backend (the news servers the app reads its config, home, feeds,
 * search, push settings, MyNews, subscription sync, assistance, info pages, VAST prerolls and
 * images from): a small HTTP server on 127.0.0.1:8765 serving the data files in stubs/server/data,
 * with "[base]" in them replaced by its own address. It keeps push codes and saved news in memory
 * and records what clients post (sync, assistenza) and the VAST tracking calls (track).
 * Routes and formats: see the design notes. Run from the project root (data files are read from
 * stubs/server/data), in the tests' JVM through ensureStarted() or as a process through main().
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NewsServer {

	public static final String BASE = "http://127.0.0.1:8765";

	private static final Pattern ITEM = Pattern.compile("<ITEM>.*?</ITEM>", Pattern.DOTALL);
	private static NewsServer instance;

	private final Path data = Paths.get("stubs/server/data");
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final HttpServer http;
	private final Map<String, List<Map<String, String>>> recorded = new HashMap<>();
	private final Map<String, List<String>> pushCodes = new HashMap<>();
	private final Map<String, LinkedHashSet<String>> myNews = new HashMap<>();
	private final Map<String, String> replaced = new ConcurrentHashMap<>();

	/** Starts the server once per JVM (again after stop()) and returns it. */
	public static synchronized NewsServer ensureStarted() {
		if (instance == null) {
			try {
				instance = new NewsServer();
			} catch (IOException e) {
				throw new IllegalStateException("news server: can't listen on " + BASE, e);
			}
		}
		return instance;
	}

	public static void main(String[] args) {
		ensureStarted();
		System.out.println("News server on " + BASE);
	}

	private NewsServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Stops listening; the next ensureStarted() starts a fresh server. */
	public void stop() {
		synchronized (NewsServer.class) {
			http.stop(0);
			executor.shutdown();
			instance = null;
		}
	}

	/** What clients sent, in order: kind "sync", "assistenza" (form fields) or "track" (query). */
	public synchronized List<Map<String, String>> recorded(String kind) {
		return new ArrayList<>(recorded.getOrDefault(kind, new ArrayList<>()));
	}

	/** The notification codes stored for a push token. */
	public synchronized List<String> pushCodes(String token) {
		return new ArrayList<>(pushCodes.getOrDefault(token, new ArrayList<>()));
	}

	/** The ids of the news a user saved, in the order saved. */
	public synchronized List<String> myNews(String user) {
		return new ArrayList<>(myNews.getOrDefault(user, new LinkedHashSet<>()));
	}

	/** Serves text in place of a data file, as when the newsroom changes it; null serves the file again. */
	public void replace(String name, String text) {
		if (text == null) {
			replaced.remove(name);
		} else {
			replaced.put(name, text);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String device = "tablet".equals(q.get("device")) ? "tablet" : "phone";
			if (path.equals("/config")) {
				String user = URLEncoder.encode(q.getOrDefault("user", ""), StandardCharsets.UTF_8);
				send(ex, 200, "text/xml", read("config.xml").replace("[device]", device).replace("[user]", user)
						.replace("[menu_phone]", device.equals("phone") ? read("menu_phone.xml") : ""));
			} else if (path.equals("/home")) {
				send(ex, 200, "text/xml", read("home_" + device + ".xml"));
			} else if (path.equals("/date")) {
				Date now = new Date();
				send(ex, 200, "text/xml", "<DATA><DATE>" + new SimpleDateFormat("dd/MM/yyyy").format(now) + "</DATE><TIME>"
						+ new SimpleDateFormat("HH:mm").format(now) + "</TIME></DATA>");
			} else if (path.startsWith("/feed/")) {
				send(ex, 200, "text/xml", read("feed_" + path.substring(6) + ".xml"));
			} else if (path.equals("/search")) {
				String query = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
				send(ex, 200, "text/xml", items(allItems().values().stream()
						.filter(i -> (text(i, "title") + " " + text(i, "testo")).toLowerCase(Locale.ROOT).contains(query))));
			} else if (path.equals("/push")) {
				send(ex, 200, "text/xml", push(q.getOrDefault("token", ""), q.getOrDefault("cod", "")));
			} else if (path.equals("/mynews")) {
				Map<String, String> all = allItems();
				send(ex, 200, "text/xml", items(myNews(q.getOrDefault("user", "")).stream().filter(all::containsKey).map(all::get)));
			} else if (path.equals("/mynews/active")) {
				synchronized (this) {
					LinkedHashSet<String> ids = myNews.computeIfAbsent(q.getOrDefault("user", ""), u -> new LinkedHashSet<>());
					if ("Y".equals(q.get("on"))) {
						ids.add(q.getOrDefault("id", ""));
					} else {
						ids.remove(q.getOrDefault("id", ""));
					}
				}
				send(ex, 200, "text/plain", "OK");
			} else if ((path.equals("/sync") || path.equals("/assistenza")) && ex.getRequestMethod().equals("POST")) {
				record(path.substring(1), q);
				send(ex, 200, "text/plain", "OK");
			} else if (path.equals("/track")) {
				record("track", q);
				send(ex, 200, "text/plain", "");
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html", read("page_" + path.substring(6) + ".html"));
			} else if (path.equals("/vast")) {
				send(ex, 200, "text/xml", read("vast_preroll.xml"));
			} else if (path.startsWith("/vast/")) {
				send(ex, 200, "text/xml", read("vast_" + path.substring(6) + ".xml"));
			} else if (path.startsWith("/img/")) {
				byte[] png = Files.readAllBytes(data.resolve(path.substring(5)));
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (NoSuchFileException e) {
			send(ex, 404, "text/plain", "not found: " + e.getMessage());
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** The token's received notifications plus one ITEM per stored code; a non-empty cod is stored first ("Y": none). */
	private String push(String token, String cod) throws IOException {
		List<String> codes;
		synchronized (this) {
			if (!cod.isEmpty()) {
				pushCodes.put(token, cod.equals("Y") ? new ArrayList<>() : List.of(cod.split("\\*\\*")));
			}
			codes = pushCodes(token);
		}
		String attivi = codes.stream().map(c -> "<ITEM code=\"" + escape(c) + "\"/>").collect(Collectors.joining());
		return read("push.xml").replace("</ITEMS>", attivi + "</ITEMS>");
	}

	private synchronized void record(String kind, Map<String, String> fields) {
		recorded.computeIfAbsent(kind, k -> new ArrayList<>()).add(fields);
	}

	/** A data file's text with "[base]" replaced by this server's address. */
	private String read(String name) throws IOException {
		String text = replaced.get(name);
		if (text == null) {
			text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
		}
		return text.replace("[base]", BASE);
	}

	/** Every news ITEM of the homes and the feeds, by id (first one wins). */
	private Map<String, String> allItems() throws IOException {
		Map<String, String> all = new LinkedHashMap<>();
		List<String> files = new ArrayList<>(List.of("home_phone.xml", "home_tablet.xml"));
		try (Stream<Path> list = Files.list(data)) {
			list.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("feed_")).sorted().forEach(files::add);
		}
		for (String file : files) {
			Matcher m = ITEM.matcher(read(file));
			while (m.find()) {
				all.putIfAbsent(text(m.group(), "id"), m.group());
			}
		}
		return all;
	}

	private static String items(Stream<String> items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ITEMS>\n" + items.collect(Collectors.joining("\n")) + "\n</ITEMS>\n";
	}

	/** The plain text of an item's tag: CDATA markers and HTML tags left out. */
	private static String text(String item, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(item);
		return m.find() ? m.group(1).replace("<![CDATA[", "").replace("]]>", "").replaceAll("<[^>]*>", "") : "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
