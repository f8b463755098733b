/*
 * Stand-in for the app's server, which can't be had here. It answers the app's six calls from the
 * data in stubs/data.json, kept in memory while it runs: it checks logins and offers an update to
 * an older app version, hands each user his routes and a route's data, stores each uploaded image
 * under its file name, keeps each transmitted load under a new code and changes passwords.
 * Start it alone with:  mvn -q test-compile exec:java   (port 8089, the url_* strings point there)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final int PORT = 8089;

	/** Catalogues sent whole with every route. */
	private static final String[] CATALOGUES = { "brands", "clusters", "exhibitors", "exhibitor_states", "suppliers",
			"suppliers_tags", "forms", "forms_tags", "tags", "custom_values" };
	/** Tables sent only for the nodes of the route asked for. */
	private static final String[] BY_NODE = { "nodes_forms", "tags_inactives", "nodes_targets", "exhibitor_nodes" };

	private final HttpServer http;
	private final File dataFile;
	private final File uploads;
	private JSONObject data;
	private final List<JSONObject> loads = new ArrayList<JSONObject>();

	public StubServer(int port, File dataFile, File uploads) throws IOException, JSONException {
		this.dataFile = dataFile;
		this.uploads = uploads;
		reset();
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/login", handler(this::login));
		http.createContext("/sync_rutas", handler(this::routes));
		http.createContext("/sync_general", handler(this::general));
		http.createContext("/handle_upload", handler(this::upload));
		http.createContext("/parse_json", handler(this::load));
		http.createContext("/change_password", handler(this::changePassword));
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(PORT, new File("stubs/data.json"), new File("target/uploads"));
		server.start();
		System.out.println("Stand-in server on http://localhost:" + PORT + "/");
	}

	public void start() {
		http.start();
	}

	/** Reads the data file again and forgets the loads received. */
	public synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		loads.clear();
	}

	/** The data the server holds now, to change for a case. */
	public synchronized JSONObject data() {
		return data;
	}

	/** Each load received, as {"code", "usuario_id", "data": [...]}. */
	public synchronized List<JSONObject> loads() {
		return new ArrayList<JSONObject>(loads);
	}

	public File uploads() {
		return uploads;
	}

	private interface Call {
		Object answer(Map<String, String> form) throws Exception;
	}

	private HttpHandler handler(final Call call) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String body;
				try {
					synchronized (StubServer.this) {
						body = String.valueOf(call.answer(form(exchange.getRequestBody())));
					}
				} catch (IllegalArgumentException e) {
					status = 400;
					body = e.getMessage();
				} catch (Exception e) {
					status = 500;
					body = e.toString();
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String required(Map<String, String> form, String name) {
		String value = form.get(name);
		if (value == null)
			throw new IllegalArgumentException("Falta el parametro " + name);
		return value;
	}

	private JSONObject user(String key, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString(key).equals(value))
				return users.getJSONObject(i);
		return null;
	}

	private Object login(Map<String, String> form) throws JSONException {
		JSONObject user = user("username", required(form, "username"));
		JSONObject reply = new JSONObject();
		if (user == null || !user.getString("password").equals(required(form, "password")))
			return reply.put("users", new JSONObject().put("error", "Usuario o contraseña incorrectos"));
		reply.put("users", new JSONObject().put("id", user.getInt("id")).put("fullname", user.getString("fullname"))
				.put("rol_id", user.getInt("rol_id")));
		JSONObject update = data.getJSONObject("update");
		if (older(required(form, "app_version"), update.getString("version")))
			reply.put("update_available", new JSONObject().put("url", update.getString("url"))
					.put("has_to_transmit", update.getBoolean("has_to_transmit")));
		JSONArray alerts = user.optJSONArray("alerts");
		if (alerts != null && alerts.length() > 0)
			reply.put("alerts", alerts);
		return reply;
	}

	/** True when version a comes before b, comparing their dotted numbers one by one. */
	static boolean older(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q;
		}
		return false;
	}

	private Set<Integer> routesOf(String userId) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		JSONObject user = user("id", userId);
		if (user != null)
			for (int i = 0; i < user.getJSONArray("routes").length(); i++)
				ids.add(user.getJSONArray("routes").getInt(i));
		return ids;
	}

	/** One statement a route of the user, built on the insert head the app sends. */
	private Object routes(Map<String, String> form) throws JSONException {
		String head = required(form, "ins");
		Set<Integer> mine = routesOf(required(form, "user_id"));
		StringBuilder out = new StringBuilder();
		JSONArray routes = data.getJSONArray("routes");
		for (int i = 0; i < routes.length(); i++) {
			JSONObject route = routes.getJSONObject(i);
			if (!mine.contains(route.getInt("id")))
				continue;
			if (out.length() > 0)
				out.append("<br />");
			out.append(head).append("VALUES (").append(route.getInt("id")).append(",'")
					.append(route.getString("nombre").replace("'", "''")).append("')");
		}
		return out;
	}

	private Object general(Map<String, String> form) throws JSONException {
		int route = Integer.parseInt(required(form, "route_id"));
		boolean mine = routesOf(required(form, "user_id")).contains(route);
		JSONObject reply = new JSONObject();
		JSONArray nodes = new JSONArray();
		Set<Integer> ids = new HashSet<Integer>();
		JSONArray all = data.getJSONArray("nodes");
		for (int i = 0; i < all.length(); i++)
			if (mine && all.getJSONObject(i).getInt("id_ruta") == route) {
				nodes.put(all.getJSONObject(i));
				ids.add(all.getJSONObject(i).getInt("id"));
			}
		reply.put("nodes", nodes);
		for (String name : CATALOGUES)
			reply.put(name, data.getJSONArray(name));
		for (String name : BY_NODE) {
			JSONArray rows = new JSONArray();
			for (int i = 0; i < data.getJSONArray(name).length(); i++)
				if (ids.contains(data.getJSONArray(name).getJSONObject(i).getInt("node_id")))
					rows.put(data.getJSONArray(name).getJSONObject(i));
			reply.put(name, rows);
		}
		return reply;
	}

	private Object upload(Map<String, String> form) throws IOException {
		byte[] image = Base64.getMimeDecoder().decode(required(form, "image"));
		String name = new File(required(form, "filename")).getName();
		if (image.length == 0 || name.isEmpty())
			throw new IllegalArgumentException("Imagen vacia");
		uploads.mkdirs();
		Files.write(new File(uploads, name).toPath(), image);
		return "OK";
	}

	/** data is single-key objects joined by commas, with a trailing comma. */
	private Object load(Map<String, String> form) {
		String userId = required(form, "usuario_id");
		String text = required(form, "data").trim();
		if (text.endsWith(","))
			text = text.substring(0, text.length() - 1);
		try {
			JSONArray items = new JSONArray("[" + text + "]");
			if (user("id", userId) == null || items.length() == 0 || !items.getJSONObject(0).has("user"))
				return "Error: carga sin usuario";
			int code = 1000 + loads.size() + 1;
			loads.add(new JSONObject().put("code", code).put("usuario_id", userId).put("data", items));
			return "Cod. de Carga: " + code;
		} catch (JSONException e) {
			return "Error: datos con formato invalido";
		}
	}

	private Object changePassword(Map<String, String> form) throws JSONException {
		JSONObject user = user("username", required(form, "txtUsuario"));
		if (user == null || !user.getString("password").equals(required(form, "txtPassword")))
			return "Clave actual incorrecta";
		user.put("password", required(form, "newpass"));
		return "0";
	}
}
