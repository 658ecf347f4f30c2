// Stand-in for the app's cloud services (account sign-in, /Entities, /OrgAdministration,
// /FarmResources, /OperatorManagement, /VehicleManagement, /DataCollection, /DealerLocator, GeoIp and the
// upgrade/version JSON and the asset icon images under /Content/), which cannot be had. It runs
// on the JDK's HttpServer on 127.0.0.1, starts from its own data file (stub-data.json) and keeps
// in memory what the app creates, changes and deletes.
//
//   java -cp <classes> com.welvavex.stub.server.StubServer <port> [user] [password] [data file]
//
// Point the app at it with the default preference "server_url" = "http://127.0.0.1:<port>"
// (see Session.PREF_SERVER_URL), and the icons with "icon_content_url" = getContentUrl().
package com.welvavex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps all data in memory in one store keyed by service and resource with the version dropped, so
 * every API version of a resource shares the same items. Each request is handled one at a time,
 * because serve is synchronized on the server. Changes last only until the process stops, since
 * the data file is only read, never written. Created items get ids from one counter, and tokens
 * are checked only for being issued, not for age.
 */
public class StubServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public static final String DATA_RESOURCE = "/com/welvavex/stub/server/stub-data.json";
	public static final String DATA_FILE = "stubs/resources/com/welvavex/stub/server/stub-data.json";

	/** Resources whose list is sent wrapped in an object under this key. */
	private static final Map<String, String> LIST_KEYS = new LinkedHashMap<String, String>();

	static {
		LIST_KEYS.put("farmresources/clients", "clientList");
		LIST_KEYS.put("farmresources/farms", "farmList");
		LIST_KEYS.put("vehiclemanagement/assetmakes", "makeList");
		LIST_KEYS.put("vehiclemanagement/assetmodels", "modelList");
		LIST_KEYS.put("vehiclemanagement/asseticons", "iconList");
		LIST_KEYS.put("vehiclemanagement/assetstatus", "assetList");
		LIST_KEYS.put("orgadministration/users", "users");
	}

	private static final String LOGIN = "account/token";
	private static final String SSO_ACCOUNT = "orgadministration/ssoaccount";
	private static final String USER_DETAILS = "orgadministration/userdetails";
	private static final String COUNTRIES = "orgadministration/countries";
	private static final String ORG_CROPS = "farmresources/orgcrops";
	private static final String CROPS = "farmresources/crops";
	private static final String TASKS = "farmresources/tasks";
	private static final String GROWN_CROPS = "farmresources/growncrops";
	private static final String CROP_SEASONS = "farmresources/cropseasons";
	private static final String FIELDS = "farmresources/fields";
	private static final String FARMS = "farmresources/farms";
	private static final String CLIENTS = "farmresources/clients";
	private static final String ASSET_ICONS = "vehiclemanagement/asseticons";
	private static final String OPERATORS = "operatormanagement/operators";
	private static final String JOB_TITLES = "operatormanagement/jobtitles";
	/** Icon images are asked for under this path (AssetIconManager's content base). */
	private static final String CONTENT_PREFIX = "/Content/";
	private static final String LOG_REPORTS = "datacollection/applicationlogreport";

	private final int requestedPort;
	private final String username;
	private final String password;
	private final Map<String, Object> data;
	/** Lists and objects by resource key ("service/resource", lower case, without version). */
	private final Map<String, Object> store = new LinkedHashMap<String, Object>();
	/** The user each issued token was given to. */
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** The password of each account that may sign in, by user name in lower case. */
	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	/**
	 * Ids of created items and accounts come from this one counter, which starts again at 100000
	 * on every run.
	 */
	private long nextId = 100000;
	private HttpServer server = null;

	public StubServer(int port, String username, String password) throws IOException {
		this(port, username, password, null);
	}

	/**
	 * @param port     port on 127.0.0.1, 0 for any free one
	 * @param username the user that may sign in; null takes the one of the data file
	 * @param password its password; null takes the one of the data file
	 * @param dataFile the starting data; null reads the stub-data.json beside this class
	 */
	@SuppressWarnings("unchecked")
	public StubServer(int port, String username, String password, File dataFile) throws IOException {
		this.requestedPort = port;
		this.data = (Map<String, Object>) Json.parse(readData(dataFile));
		Map<String, Object> user = (Map<String, Object>) data.get("user");
		this.username = username != null ? username : (String) user.get("username");
		this.password = password != null ? password : (String) user.get("password");
		accounts.put(this.username.toLowerCase(Locale.US), this.password);
		Map<String, Object> resources = (Map<String, Object>) data.get("resources");
		for (Map.Entry<String, Object> e : resources.entrySet()) {
			store.put(key(e.getKey()), e.getValue());
		}
	}

	private static String readData(File dataFile) throws IOException {
		InputStream in = null;
		if (dataFile != null) {
			in = new FileInputStream(dataFile);
		} else {
			String property = System.getProperty("stub.data");
			if (property != null) {
				in = new FileInputStream(property);
			} else {
				in = StubServer.class.getResourceAsStream(DATA_RESOURCE);
				if (in == null) {
					in = new FileInputStream(DATA_FILE);
				}
			}
		}
		try {
			return new String(readAll(in), UTF8);
		} finally {
			in.close();
		}
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					send(exchange, 400, error("BadRequest", String.valueOf(e.getMessage())));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", the value for the app's server_url setting. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The base of the asset icon images, the value for the app's icon_content_url setting. */
	public String getContentUrl() {
		return getBaseUrl() + CONTENT_PREFIX;
	}

	/** Forgets every token issued so far, as the cloud does when tickets expire. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	/** A copy of the items kept under a resource path such as "/FarmResources/v1/Clients". */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> getItems(String path) {
		Object value = store.get(key(path));
		if (value instanceof List) {
			return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) value);
		}
		return new ArrayList<Map<String, Object>>();
	}

	// ------------------------------------------------------------------------------ requests

	@SuppressWarnings("unchecked")
	private synchronized void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = new String(readAll(exchange.getRequestBody()), UTF8);

		Map<String, Object> files = (Map<String, Object>) data.get("files");
		if ("GET".equals(method) && files != null && files.containsKey(path)) {
			send(exchange, 200, files.get(path));
			return;
		}
		if ("GET".equals(method) && "/api/GeoIp".equalsIgnoreCase(path)) {
			send(exchange, 200, data.get("geoIp"));
			return;
		}
		if ("GET".equals(method) && path.startsWith(CONTENT_PREFIX)) {
			sendIcon(exchange, path.substring(CONTENT_PREFIX.length()));
			return;
		}

		String[] parts = splitPath(path);
		String key = parts[0];
		String id = parts[1];

		if (LOGIN.equals(key) && "POST".equals(method)) {
			signIn(exchange, body);
			return;
		}
		if (SSO_ACCOUNT.equals(key) && "PUT".equals(method)) {
			createAccount(exchange, body);
			return;
		}
		// Besides sign-in, account creation, the data file's files, GeoIp and icons handled above,
		// only a GET of countries is answered without a token.
		if (!(COUNTRIES.equals(key) && "GET".equals(method)) && !isAuthorized(exchange)) {
			send(exchange, 401, error("InvalidTicket", "The ticket is missing, invalid or expired."));
			return;
		}

		if ("GET".equals(method)) {
			if (USER_DETAILS.equals(key)) {
				send(exchange, 200, userDetails(tokens.get(token(exchange))));
			} else if ("orgadministration/users".equals(key) && "find".equalsIgnoreCase(id)) {
				findUsers(exchange, query);
			} else if (id != null) {
				Map<String, Object> item = findItem(key, id);
				if (item == null) {
					send(exchange, 404, error("NotFound", "No item " + id));
				} else {
					send(exchange, 200, item);
				}
			} else {
				list(exchange, key, query);
			}
		} else if ("POST".equals(method)) {
			Object posted = Json.parse(body);
			if (LOG_REPORTS.equals(key)) {
				items(key).add((Map<String, Object>) posted);
				send(exchange, 204, null);
				return;
			}
			Map<String, Object> item = (Map<String, Object>) canonical(posted);
			item.put("iD", Long.valueOf(nextId++));
			if (!item.containsKey("isRetired")) {
				item.put("isRetired", Boolean.FALSE);
			}
			if (TASKS.equals(key)) {
				completeTask(item);
				linkTask(item);
			}
			if (OPERATORS.equals(key) && item.get("title") instanceof Map) {
				Object titleId = ((Map<String, Object>) item.get("title")).get("iD");
				Map<String, Object> title = findItem(JOB_TITLES, String.valueOf(titleId));
				if (title != null) {
					item.put("title", new LinkedHashMap<String, Object>(title));
				}
			}
			items(key).add(item);
			send(exchange, 201, item);
		} else if ("PUT".equals(method)) {
			Object put = canonical(Json.parse(body));
			if (ORG_CROPS.equals(key) && put instanceof List) {
				setOrgCrops((List<Object>) put);
				send(exchange, 204, null);
			} else if (id != null && put instanceof Map) {
				Map<String, Object> item = findItem(key, id);
				if (item == null) {
					send(exchange, 404, error("NotFound", "No item " + id));
				} else {
					// A PUT merges the sent keys into the stored item without checking them; keys
					// not sent keep their old values.
					item.putAll((Map<String, Object>) put);
					send(exchange, 200, item);
				}
			} else {
				store.put(key, put);
				send(exchange, 204, null);
			}
		} else if ("DELETE".equals(method) && id != null) {
			Map<String, Object> item = findItem(key, id);
			if (item == null) {
				send(exchange, 404, error("NotFound", "No item " + id));
			} else {
				items(key).remove(item);
				send(exchange, 204, null);
			}
		} else {
			send(exchange, 405, error("MethodNotAllowed", method + " " + path));
		}
	}

	@SuppressWarnings("unchecked")
	private void signIn(HttpExchange exchange, String body) throws IOException {
		String user;
		String pass;
		String trimmed = body.trim();
		if (trimmed.startsWith("{")) {
			Map<String, Object> json = (Map<String, Object>) Json.parse(trimmed);
			user = (String) json.get("username");
			pass = (String) json.get("password");
		} else {
			Map<String, String> form = parseQuery(trimmed);
			user = form.get("username");
			pass = form.get("password");
		}
		if (pass != null && pass.equals(accounts.get(String.valueOf(user).toLowerCase(Locale.US)))) {
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("access_token", token);
			answer.put("token_type", "bearer");
			// expires_in is a fixed 86400 and is never enforced: a token lasts until expireTokens
			// is called or the process ends.
			answer.put("expires_in", Long.valueOf(86400));
			send(exchange, 200, answer);
		} else {
			send(exchange, 401, error("InvalidCredentials", "The user name or password is incorrect."));
		}
	}

	@SuppressWarnings("unchecked")
	private void createAccount(HttpExchange exchange, String body) throws IOException {
		Map<String, Object> account = (Map<String, Object>) canonical(Json.parse(body));
		String email = (String) account.get("emailAddress");
		for (Map<String, Object> user : items("orgadministration/users")) {
			if (email != null && email.equalsIgnoreCase(String.valueOf(user.get("username")))) {
				send(exchange, 409, error("UserAlreadyExists", "An account exists for " + email));
				return;
			}
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("iD", Long.valueOf(nextId++));
		user.put("firstName", account.get("firstName"));
		user.put("lastName", account.get("lastName"));
		user.put("username", email);
		// the account comes with its own organisation, named as posted (else by the user)
		Map<String, Object> org = new LinkedHashMap<String, Object>();
		org.put("id", String.valueOf(nextId++));
		org.put("name", account.get("organization") != null ? account.get("organization") : email);
		org.put("isPrimary", Boolean.TRUE);
		user.put("organizations", Collections.singletonList(org));
		items("orgadministration/users").add(user);
		accounts.put(email.toLowerCase(Locale.US), (String) account.get("password"));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("email", email);
		answer.put("userId", user.get("iD"));
		send(exchange, 201, answer);
	}

	private boolean isAuthorized(HttpExchange exchange) {
		return tokens.containsKey(token(exchange));
	}

	/** The bearer token of a request, or null. */
	private static String token(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Bearer ")) {
			return null;
		}
		return header.substring("Bearer ".length()).trim();
	}

	/** The start user's details from the data file; a user registered through sign-up has its own. */
	private Object userDetails(String user) {
		if (!username.equalsIgnoreCase(user)) {
			for (Map<String, Object> item : items("orgadministration/users")) {
				if (String.valueOf(item.get("username")).equalsIgnoreCase(user)) {
					return item;
				}
			}
		}
		return data.get("userDetails");
	}

	private void list(HttpExchange exchange, String key, Map<String, String> query) throws IOException {
		Object value = store.get(key);
		if (value != null && !(value instanceof List)) {
			send(exchange, 200, value);
			return;
		}
		List<Map<String, Object>> result = filter(items(key), query);
		int total = result.size();
		result = page(result, query);
		if ("true".equalsIgnoreCase(query.get("includeTotalCount"))) {
			exchange.getResponseHeaders().set("X-Total-Count", String.valueOf(total));
		}
		String listKey = LIST_KEYS.get(key);
		if (listKey == null) {
			send(exchange, 200, result);
		} else {
			Map<String, Object> wrapped = new LinkedHashMap<String, Object>();
			if ("vehiclemanagement/assetstatus".equals(key)) {
				wrapped.put("resultCode", "Success");
			}
			wrapped.put(listKey, result);
			send(exchange, 200, wrapped);
		}
	}

	/** fieldID, code (make code) and an OData-like "filter" of "x ge v and y le w" terms. */
	private List<Map<String, Object>> filter(List<Map<String, Object>> items, Map<String, String> query) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String fieldId = query.get("fieldID");
		String makeCode = query.get("code");
		String filter = query.get("filter");
		for (Map<String, Object> item : items) {
			if (fieldId != null && !fieldId.equals(String.valueOf(item.get("fieldID")))) {
				continue;
			}
			if (makeCode != null && !makeCode.equals(String.valueOf(item.get("makeCode")))) {
				continue;
			}
			if (filter != null && !matches(item, filter)) {
				continue;
			}
			result.add(item);
		}
		final String[] order = orderBy(query);
		if (order != null) {
			Collections.sort(result, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					String x = String.valueOf(value(a, order[0]));
					String y = String.valueOf(value(b, order[0]));
					// Values are compared as text, unlike OData, which orders numbers by value, so
					// 10 sorts before 9 here.
					return "desc".equalsIgnoreCase(order[1]) ? y.compareTo(x) : x.compareTo(y);
				}
			});
		}
		return result;
	}

	private static boolean matches(Map<String, Object> item, String filter) {
		// Only terms of exactly three words joined by and are applied. OData's or, not, functions
		// and parentheses are not understood. A term of another shape, such as a quoted value with
		// a space, is skipped, and any operator other than ge, le, gt, lt and eq lets the item
		// through.
		for (String term : filter.split("(?i)\\s+and\\s+")) {
			String[] t = term.trim().split("\\s+");
			if (t.length != 3) {
				continue;
			}
			Object v = value(item, t[0]);
			if (v == null) {
				return false;
			}
			int c = compare(String.valueOf(v), t[2].replace("'", ""));
			if (("ge".equals(t[1]) && c < 0) || ("le".equals(t[1]) && c > 0) || ("gt".equals(t[1]) && c <= 0)
					|| ("lt".equals(t[1]) && c >= 0) || ("eq".equals(t[1]) && c != 0)) {
				return false;
			}
		}
		return true;
	}

	/** Numbers compare by value, other text as comparable gives it. */
	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return comparable(a).compareTo(comparable(b));
		}
	}

	/** Dates compare by their first 19 characters (to the second); other text as it is. */
	private static String comparable(String s) {
		// Date-times are cut to the second, so fractional seconds and anything after the 19th
		// character, such as a zone offset, play no part in the comparison.
		return s.length() >= 19 && s.charAt(10) == 'T' ? s.substring(0, 19) : s;
	}

	/** The orderBy parameter, also when the app sends it with its '=' encoded ("orderBy=X desc"). */
	private static String[] orderBy(Map<String, String> query) {
		String order = query.get("orderBy");
		if (order == null) {
			for (String name : query.keySet()) {
				if (name.startsWith("orderBy=")) {
					order = name.substring("orderBy=".length());
				}
			}
		}
		if (order == null || order.trim().length() == 0) {
			return null;
		}
		String[] t = order.trim().split("\\s+");
		return new String[] { t[0], t.length > 1 ? t[1] : "asc" };
	}

	private static Object value(Map<String, Object> item, String name) {
		for (Map.Entry<String, Object> e : item.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, String> query) {
		int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
		int take = query.containsKey("take") ? Integer.parseInt(query.get("take")) : Integer.MAX_VALUE;
		int from = Math.min(skip, items.size());
		int to = (int) Math.min((long) from + take, items.size());
		return new ArrayList<Map<String, Object>>(items.subList(from, to));
	}

	private void findUsers(HttpExchange exchange, Map<String, String> query) throws IOException {
		String name = query.containsKey("name") ? query.get("name").toLowerCase(Locale.US) : "";
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : items("orgadministration/users")) {
			String text = (user.get("firstName") + " " + user.get("lastName") + " " + user.get("username"))
					.toLowerCase(Locale.US);
			if (text.contains(name)) {
				found.add(user);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("users", page(found, query));
		send(exchange, 200, answer);
	}

	/**
	 * Org crops are set as a list of master crop ids; each becomes the crop of that id (an id
	 * sent twice counts once).
	 */
	private void setOrgCrops(List<Object> cropIds) {
		List<Map<String, Object>> orgCrops = new ArrayList<Map<String, Object>>();
		Set<String> seen = new HashSet<String>();
		for (Object cropId : cropIds) {
			if (!seen.add(String.valueOf(cropId))) {
				continue;
			}
			Map<String, Object> crop = findItem(CROPS, String.valueOf(cropId));
			Map<String, Object> orgCrop = new LinkedHashMap<String, Object>();
			orgCrop.put("iD", cropId);
			orgCrop.put("name", crop != null ? crop.get("name") : String.valueOf(cropId));
			Map<String, Object> before = findItem(ORG_CROPS, String.valueOf(cropId));
			// A crop that was not an org crop before gets the fixed colour #4CAF50.
			orgCrop.put("color", before != null ? before.get("color") : "#4CAF50");
			orgCrops.add(orgCrop);
		}
		store.put(ORG_CROPS, orgCrops);
	}

	/** A posted task gets the list fields the task list shows: dates, update and insert times. */
	@SuppressWarnings("unchecked")
	private static void completeTask(Map<String, Object> task) {
		Object sessions = task.get("sessions");
		double area = 0;
		double duration = 0;
		if (sessions instanceof List) {
			for (Object s : (List<Object>) sessions) {
				if (s instanceof Map) {
					area += number(((Map<String, Object>) s).get("area"));
					duration += number(((Map<String, Object>) s).get("duration"));
					Object start = ((Map<String, Object>) s).get("startUTC");
					Object end = ((Map<String, Object>) s).get("endUTC");
					if (start != null && (task.get("startDateUTC") == null
							|| String.valueOf(start).compareTo(String.valueOf(task.get("startDateUTC"))) < 0)) {
						task.put("startDateUTC", start);
					}
					if (end != null && (task.get("endDateUTC") == null
							|| String.valueOf(end).compareTo(String.valueOf(task.get("endDateUTC"))) > 0)) {
						task.put("endDateUTC", end);
					}
				}
			}
		}
		if (!task.containsKey("totalArea")) {
			task.put("totalArea", Double.valueOf(area));
		}
		if (!task.containsKey("duration")) {
			task.put("duration", Double.valueOf(duration));
		}
		// updateUTC is the local clock at post time to the millisecond followed by a fixed 0000Z.
		// insertUTC keeps the first 24 characters of it, the milliseconds and one 0, then Z.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		task.put("updateUTC", now);
		task.put("insertUTC", now.substring(0, 24) + "Z");
		task.put("taskID", task.get("iD"));
		// Unless the post says otherwise, every task is reported as licensed.
		if (!task.containsKey("isLicensed")) {
			task.put("isLicensed", Boolean.TRUE);
		}
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	/**
	 * A posted task names its operation type and grown crop by id; the task list reports them
	 * with the field, farm, client and crop season they belong to, as the stored items link them.
	 */
	private void linkTask(Map<String, Object> task) {
		if (task.get("operationType") == null && task.get("operationTypeID") != null) {
			task.put("operationType", task.get("operationTypeID"));
		}
		Map<String, Object> grownCrop = findItem(GROWN_CROPS, String.valueOf(task.get("grownCropID")));
		if (grownCrop == null) {
			return;
		}
		Map<String, Object> field = findItem(FIELDS, String.valueOf(grownCrop.get("fieldID")));
		if (field != null) {
			task.put("fieldID", field.get("iD"));
			task.put("fieldName", field.get("name"));
			task.put("farmID", field.get("farmID"));
			task.put("clientID", field.get("clientID"));
			Map<String, Object> farm = findItem(FARMS, String.valueOf(field.get("farmID")));
			task.put("farmName", farm != null ? farm.get("name") : null);
			Map<String, Object> client = findItem(CLIENTS, String.valueOf(field.get("clientID")));
			task.put("clientName", client != null ? client.get("name") : null);
		}
		Map<String, Object> season = findItem(CROP_SEASONS, String.valueOf(grownCrop.get("cropSeasonID")));
		if (season != null) {
			task.put("cropSeasonID", season.get("iD"));
			task.put("cropID", season.get("masterCropID"));
			task.put("harvestYear", season.get("harvestYear"));
			Map<String, Object> crop = findItem(CROPS, String.valueOf(season.get("masterCropID")));
			task.put("cropName", crop != null ? crop.get("name") : null);
		}
	}

	/**
	 * An asset icon image: "Images/Equipment/ACME/asset/Tractor/Tractor_Row_Crop.png" is the icon
	 * whose url is "Images/Equipment/ACME/Tractor/Tractor_Row_Crop.png" (AssetIconManager puts the
	 * "asset" segment after the third one). It is a small PNG of one colour taken from the url.
	 */
	private void sendIcon(HttpExchange exchange, String rawPath) throws IOException {
		List<String> segments = new ArrayList<String>();
		for (String s : rawPath.split("/")) {
			segments.add(decode(s));
		}
		if (segments.size() > 3 && "asset".equalsIgnoreCase(segments.get(3))) {
			segments.remove(3);
		}
		StringBuilder url = new StringBuilder();
		for (String s : segments) {
			url.append(url.length() == 0 ? "" : "/").append(s);
		}
		Object icons = store.get(ASSET_ICONS);
		if (icons instanceof List) {
			for (Map<String, Object> icon : items(ASSET_ICONS)) {
				if (url.toString().equalsIgnoreCase(String.valueOf(icon.get("url")))) {
					// The image is a generated 48 by 48 square of one colour taken from the url's
					// hash, the same on every request for that url, not the icon's artwork.
					byte[] png = png(48, 48, 0x404040 | (url.toString().toLowerCase(Locale.US).hashCode() & 0xBFBFBF));
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					exchange.sendResponseHeaders(200, png.length);
					OutputStream out = exchange.getResponseBody();
					out.write(png);
					out.close();
					return;
				}
			}
		}
		send(exchange, 404, error("NotFound", "No icon " + url));
	}

	/** A PNG image of width x height pixels, all of the colour rgb (0xRRGGBB). */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0); // filter type None
			for (int x = 0; x < width; x++) {
				deflater.write((rgb >> 16) & 0xFF);
				deflater.write((rgb >> 8) & 0xFF);
				deflater.write(rgb & 0xFF);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		image.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		writeChunk(image, "IHDR", header.toByteArray());
		writeChunk(image, "IDAT", pixels.toByteArray());
		writeChunk(image, "IEND", new byte[0]);
		return image.toByteArray();
	}

	private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(UTF8);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write((value >>> 24) & 0xFF);
		out.write((value >>> 16) & 0xFF);
		out.write((value >>> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	// ------------------------------------------------------------------------------ store

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> items(String key) {
		Object value = store.get(key);
		if (!(value instanceof List)) {
			value = new ArrayList<Map<String, Object>>();
			store.put(key, value);
		}
		return (List<Map<String, Object>>) value;
	}

	private Map<String, Object> findItem(String key, String id) {
		Object value = store.get(key);
		if (!(value instanceof List)) {
			return null;
		}
		for (Map<String, Object> item : items(key)) {
			for (String idKey : new String[] { "iD", "id", "Id", "code" }) {
				Object v = item.get(idKey);
				if (v != null && id.equalsIgnoreCase(String.valueOf(v))) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * "/FarmResources/v2/Fields/12" gives { "farmresources/fields", "12" }: the service and
	 * resource in lower case without the version, then the item id if any.
	 */
	static String[] splitPath(String path) {
		List<String> segments = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (s.length() > 0 && !s.matches("(?i)v\\d+")) {
				segments.add(decode(s));
			}
		}
		if (segments.isEmpty()) {
			return new String[] { "", null };
		}
		String key = segments.get(0).toLowerCase(Locale.US);
		if (segments.size() > 1) {
			key += "/" + segments.get(1).toLowerCase(Locale.US);
		}
		String id = segments.size() > 2 ? segments.get(2) : null;
		return new String[] { key, id };
	}

	static String key(String path) {
		return splitPath(path)[0];
	}

	/** Keys as the services write them: "ID" becomes "iD", others start in lower case. */
	@SuppressWarnings("unchecked")
	private static Object canonical(Object value) {
		if (value instanceof Map) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				String k = e.getKey();
				String name = "ID".equals(k) ? "iD" : k.isEmpty() ? k : Character.toLowerCase(k.charAt(0)) + k.substring(1);
				result.put(name, canonical(e.getValue()));
			}
			return result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				result.add(canonical(item));
			}
			return result;
		}
		return value;
	}

	// ------------------------------------------------------------------------------ plumbing

	private static Map<String, Object> error(String code, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", code);
		answer.put("message", message);
		return answer;
	}

	private static void send(HttpExchange exchange, int status, Object body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = Json.write(body).getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (query == null || query.length() == 0) {
			return result;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(decode(name), decode(value));
		}
		return result;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StubServer <port> [user] [password] [data file]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		String user = args.length > 1 ? args[1] : null;
		String pass = args.length > 2 ? args[2] : null;
		File dataFile = args.length > 3 ? new File(args[3]) : null;
		StubServer stub = new StubServer(port, user, pass, dataFile);
		stub.start();
		System.out.println("StubServer listening on " + stub.getBaseUrl() + " (user " + stub.username + ")");
	}
}
