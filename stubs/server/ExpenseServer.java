// Stand-in for the expense server and the geocoding web service, for local runs and tests (JDK classes only).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public class ExpenseServer {
	private static final Path DATA = Path.of("stubs", "server");
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

	/** An expense the server kept: its JSON text and its receipt (both null when there was none). */
	public static class Expense {
		public final String json;
		public final String receiptName;
		public final byte[] receipt;

		Expense(String json, String receiptName, byte[] receipt) {
			this.json = json;
			this.receiptName = receiptName;
			this.receipt = receipt;
		}
	}

	private record Part(String filename, byte[] content) {}

	public final List<Expense> expenses = new CopyOnWriteArrayList<>();
	private final Properties users = new Properties();
	private final String configuration;
	private final Set<String> natureIds = new HashSet<>();
	private final List<String[]> places = new ArrayList<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final HttpServer http;

	private ExpenseServer(int port) throws IOException {
		users.load(new StringReader(Files.readString(DATA.resolve("users.properties"))));
		configuration = Files.readString(DATA.resolve("configuration.json"));
		try {
			for (Object nature : (List<?>) ((Map<?, ?>) Json.parse(configuration)).get("natures"))
				natureIds.add(key(((Map<?, ?>) nature).get("id")));
		} catch (RuntimeException e) {
			throw new IOException("bad configuration.json: " + e, e);
		}
		for (String line : Files.readAllLines(DATA.resolve("places.txt"))) {
			String[] place = line.split(";", 4);
			if (!line.startsWith("#") && place.length == 4)
				places.add(place);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
	}

	public static ExpenseServer start(int port) throws IOException {
		ExpenseServer server = new ExpenseServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ExpenseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Expense server listening on http://127.0.0.1:" + server.port() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (method.equals("POST") && path.endsWith("/auth/tokenrequest"))
				tokenRequest(exchange, query, body);
			else if (method.equals("GET") && path.endsWith("/mobile/v1/GetConfig"))
				send(exchange, 200, JSON, isIssued(query) ? configuration : "{\"Status\":401}");
			else if (method.equals("POST") && path.endsWith("/mobile/v1/CreateExpense"))
				createExpense(exchange, query, body);
			else if (method.matches("GET|POST") && path.endsWith("/maps/api/geocode/json"))
				geocode(exchange, query.getOrDefault("address", ""));
			else
				send(exchange, 404, TEXT, "not found");
		} catch (RuntimeException e) {
			send(exchange, 400, TEXT, "bad request: " + e.getMessage());
		} finally {
			exchange.close();
		}
	}

	private void tokenRequest(HttpExchange exchange, Map<String, String> params, byte[] body) throws IOException {
		params.putAll(form(new String(body, UTF_8)));
		String password = params.get("password"), reply = "refused";
		if (password != null && password.equals(users.getProperty(params.getOrDefault("login", "")))) {
			StringBuilder token = new StringBuilder();
			while (token.length() < 40)
				token.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
			tokens.add(reply = token.toString());
		}
		send(exchange, 200, TEXT, "\"" + reply + "\"");
	}

	private void createExpense(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
		if (!isIssued(query)) {
			send(exchange, 200, JSON, "{\"success\":false,\"Status\":401}");
			return;
		}
		Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)")
				.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		Map<String, Part> parts = boundary.find() ? multipart(body, boundary.group(1).trim()) : Map.of();
		String json = parts.containsKey("expense") ? new String(parts.get("expense").content(), UTF_8) : null;
		if (json == null || !natureIds.contains(natureId(json))) {
			send(exchange, 200, JSON, "{\"success\":false,\"Status\":400}");
			return;
		}
		Part receipt = parts.get("receipt");
		String name = receipt == null ? null : Objects.requireNonNullElse(receipt.filename(), "receipt");
		expenses.add(new Expense(json, name, receipt == null ? null : receipt.content()));
		System.out.println("Expense kept: " + json + (receipt == null ? ", no receipt"
				: ", receipt " + name + " (" + receipt.content().length + " bytes)"));
		send(exchange, 200, JSON, "{\"success\":true}");
	}

	/**
	 * Matches the address only by case-insensitive substring against places.txt and answers with
	 * the first hit, carrying just formatted_address and a location, whereas the Google Geocoding
	 * service resolves any address and returns fuller results.
	 */
	private void geocode(HttpExchange exchange, String address) throws IOException {
		for (String[] place : places)
			if (address.toLowerCase(Locale.ROOT).contains(place[0].trim().toLowerCase(Locale.ROOT))) {
				String formatted = place[3].trim().replace("\\", "\\\\").replace("\"", "\\\"");
				send(exchange, 200, JSON, "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + formatted
						+ "\",\"geometry\":{\"location\":{\"lat\":" + new BigDecimal(place[1].trim())
						+ ",\"lng\":" + new BigDecimal(place[2].trim()) + "}}}]}");
				return;
			}
		send(exchange, 200, JSON, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
	}

	private boolean isIssued(Map<String, String> query) {
		return tokens.contains(query.getOrDefault("longToken", ""));
	}

	/** The nature id named by an expense's JSON text, or null when the text is not a JSON object. */
	private static String natureId(String json) {
		try {
			return Json.parse(json) instanceof Map<?, ?> map ? key(map.get("idNature")) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** A comparable form of an id, so that 1, 1.0 and "1" are the same; null for anything but a number or string. */
	private static String key(Object id) {
		if (!(id instanceof BigDecimal || id instanceof String))
			return null;
		try {
			return new BigDecimal(id.toString().trim()).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return id.toString();
		}
	}

	/** The named parts of a multipart/form-data body, their content kept byte for byte. */
	private static Map<String, Part> multipart(byte[] body, String boundary) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1), blankLine = {'\r', '\n', '\r', '\n'};
		Map<String, Part> parts = new HashMap<>();
		int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (start >= 0 && start + delimiter.length < body.length && body[start + delimiter.length - 2] != '-') {
			int headersStart = start + delimiter.length - 2, headersEnd = indexOf(body, blankLine, headersStart);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (next < 0)
				break;
			String headers = new String(body, headersStart, headersEnd - headersStart, UTF_8);
			String name = headerParameter(headers, "name");
			if (name != null)
				parts.put(name, new Part(headerParameter(headers, "filename"), Arrays.copyOfRange(body, headersEnd + 4, next)));
			start = next + 2;
		}
		return parts;
	}

	private static String headerParameter(String headers, String name) {
		Matcher matcher = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++)
			if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length))
				return i;
		return -1;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> params = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.putIfAbsent(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A small recursive-descent JSON reader: objects become maps, arrays lists, numbers BigDecimal. */
	static final class Json {
		private static final Pattern ATOM = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null");
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		/** Parses a JSON text, or throws IllegalArgumentException. */
		static Object parse(String text) {
			Json reader = new Json(text);
			Object value = reader.value();
			if (reader.skipSpaces() < text.length())
				throw reader.error("trailing characters");
			return value;
		}

		private Object value() {
			if (consume('{')) {
				Map<String, Object> map = new LinkedHashMap<>();
				if (!consume('}')) {
					do {
						String key = string();
						expect(':');
						map.put(key, value());
					} while (consume(','));
					expect('}');
				}
				return map;
			}
			if (consume('[')) {
				List<Object> list = new ArrayList<>();
				if (!consume(']')) {
					do
						list.add(value());
					while (consume(','));
					expect(']');
				}
				return list;
			}
			if (at < text.length() && text.charAt(at) == '"')
				return string();
			Matcher atom = ATOM.matcher(text).region(at, text.length());
			if (!atom.lookingAt())
				throw error("unexpected character or end");
			at = atom.end();
			return switch (atom.group()) {
				case "true" -> Boolean.TRUE;
				case "false" -> Boolean.FALSE;
				case "null" -> null;
				default -> new BigDecimal(atom.group());
			};
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			for (char c = next(); c != '"'; c = next()) {
				if (c < 0x20)
					throw error("control character in string");
				if (c != '\\') {
					out.append(c);
					continue;
				}
				int escape = "\"\\/bfnrt".indexOf(c = next());
				if (escape >= 0)
					out.append("\"\\/\b\f\n\r\t".charAt(escape));
				else if (c == 'u' && at + 4 <= text.length() && text.substring(at, at + 4).matches("[0-9a-fA-F]{4}")) {
					out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
					at += 4;
				} else
					throw error("bad escape");
			}
			return out.toString();
		}

		private char next() {
			if (at >= text.length())
				throw error("unterminated string");
			return text.charAt(at++);
		}

		private boolean consume(char c) {
			boolean found = skipSpaces() < text.length() && text.charAt(at) == c;
			at += found ? 1 : 0;
			return found;
		}

		private void expect(char c) {
			if (!consume(c))
				throw error("expected '" + c + "'");
		}

		private int skipSpaces() {
			while (at < text.length() && " \t\r\n".indexOf(text.charAt(at)) >= 0)
				at++;
			return at;
		}

		private IllegalArgumentException error(String message) {
			return new IllegalArgumentException("JSON: " + message + " at " + at);
		}
	}
}
