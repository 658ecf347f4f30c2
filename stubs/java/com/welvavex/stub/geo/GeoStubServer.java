// Stand-in for the binary weather and mapping service the app's geo/ package calls
// (/WebServices/Api/Rest/?method=...&format=binary), which cannot be had. It runs on the JDK's
// HttpServer on 127.0.0.1 and answers from its own table of places: Account.GetTimestamp,
// Account.GetAnonymousAuthToken, Weather.GetCurrentByLatLon, Weather.GetForecastByLatLon and
// Mapping.ReverseGeocode, each for the place nearest the latitude/longitude asked, in the record
// format geo/TypedDataInput reads. Weather and geocode calls need a token it handed out; an
// unknown method or a bad token gets the service's exception header with type and message.
//
//   java -cp <classes> com.welvavex.stub.geo.GeoStubServer <port>
//
// Point the app at it with the default preferences RestMethod.PREF_HOST = getHost() and
// RestMethod.PREF_SCHEME = "http".
package com.welvavex.stub.geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every weather and geocode call from a table of five fixed places, picking the one
 * nearest the asked latitude and longitude by great-circle distance. So a point anywhere on Earth,
 * even far from all five, gets that place's address, position and weather, not values for the
 * point itself. The weather of a place never changes between calls; only the forecast's day
 * timestamps follow the clock. Tokens handed out stay valid until the process ends, since none is
 * ever removed, and GetTimestamp returns the local clock in whole seconds.
 */
public class GeoStubServer {

	/** Path of every method. */
	public static final String PATH = "/WebServices/Api/Rest/";

	/** Response header that marks a service error (the name RestMethod looks for). */
	public static final String EXCEPTION_HEADER = "x-trimbleexception";

	/** Message of a refused token (WeatherClient maps exactly this text to ERROR_INVALID_TOKEN). */
	public static final String INVALID_TOKEN_MESSAGE = "Invalid security token for environment.";

	private static final byte TAG_VALUE = 1;
	private static final byte TAG_CURRENT_WEATHER = 12;
	private static final byte TAG_FORECAST_DAY = 13;
	private static final byte TAG_ADDRESS = 14;
	private static final int FORECAST_DAYS = 5;

	/** A place of the stand-in's data: position, address and its weather. */
	public static final class Place {
		final double latitude;
		final double longitude;
		final String addressLine;
		final String locality;
		final String adminDistrict;
		final String postalCode;
		final String timezone;
		final double temperature;
		final double humidity;
		final double windSpeed;
		final String windDirection;
		final String description;
		final int conditionCode;
		final double pressure;

		Place(double latitude, double longitude, String addressLine, String locality, String adminDistrict,
				String postalCode, String timezone, double temperature, double humidity, double windSpeed,
				String windDirection, String description, int conditionCode, double pressure) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.addressLine = addressLine;
			this.locality = locality;
			this.adminDistrict = adminDistrict;
			this.postalCode = postalCode;
			this.timezone = timezone;
			this.temperature = temperature;
			this.humidity = humidity;
			this.windSpeed = windSpeed;
			this.windDirection = windDirection;
			this.description = description;
			this.conditionCode = conditionCode;
			this.pressure = pressure;
		}
	}

	private static final Place[] PLACES = {
			new Place(41.5338, -84.912827, "100 Main St", "Bryan", "OH", "43506", "America/New_York",
					18.5, 64, 4.6, "SW", "Partly Cloudy", 3, 1016.0),
			new Place(40.25, -105.5, "12 Ranch Rd", "Estes Park", "CO", "80517", "America/Denver",
					12.0, 35, 7.2, "W", "Clear", 1, 1009.0),
			new Place(33.421155, -111.908855, "700 Mill Ave", "Tempe", "AZ", "85281", "America/Phoenix",
					31.0, 12, 3.1, "SE", "Sunny", 1, 1011.0),
			new Place(44.97754, -93.26502, "1 Nicollet Mall", "Minneapolis", "MN", "55403", "America/Chicago",
					8.0, 70, 5.5, "NW", "Light Rain", 10, 1004.0),
			new Place(52.37, 4.89, "Dam 1", "Amsterdam", "NH", "1012 JS", "Europe/Amsterdam",
					11.0, 81, 6.8, "N", "Overcast", 4, 1013.0) };

	private final HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	/**
	 * @param port the port on 127.0.0.1; 0 takes a free one
	 */
	public GeoStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the value of RestMethod.PREF_HOST that points the app here */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String method = params.get("method");
		try {
			byte[] body;
			if ("Account.GetTimestamp".equals(method)) {
				body = timestamp();
			} else if ("Account.GetAnonymousAuthToken".equals(method)) {
				body = anonymousToken(params);
			} else if ("Weather.GetCurrentByLatLon".equals(method)) {
				checkToken(params);
				body = currentWeather(nearest(params));
			} else if ("Weather.GetForecastByLatLon".equals(method)) {
				checkToken(params);
				body = forecast(nearest(params));
			} else if ("Mapping.ReverseGeocode".equals(method)) {
				checkToken(params);
				body = reverseGeocode(nearest(params));
			} else {
				throw new ServiceError("RequestException", "Unknown method: " + method);
			}
			send(exchange, 200, body, false);
		} catch (ServiceError e) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(e.type);
			out.writeUTF(e.getMessage());
			out.flush();
			send(exchange, 500, bytes.toByteArray(), true);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body, boolean error) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "binary/octet-stream");
		if (error) {
			exchange.getResponseHeaders().set(EXCEPTION_HEADER, "true");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.flush();
	}

	private static final class ServiceError extends Exception {
		private static final long serialVersionUID = 1L;
		final String type;

		ServiceError(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private void checkToken(Map<String, String> params) throws ServiceError {
		String token = params.get("authToken");
		if (token == null || !tokens.contains(token)) {
			throw new ServiceError("InvalidAuthTokenException", INVALID_TOKEN_MESSAGE);
		}
	}

	private static Place nearest(Map<String, String> params) throws ServiceError {
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(params.get("latitude"));
			longitude = Double.parseDouble(params.get("longitude"));
		} catch (RuntimeException e) {
			throw new ServiceError("RequestException", "latitude and longitude are required");
		}
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : PLACES) {
			double distance = distance(latitude, longitude, place.latitude, place.longitude);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	/** Great circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static byte[] timestamp() throws IOException {
		Record record = new Record();
		record.out.writeInt((int) (System.currentTimeMillis() / 1000));
		record.field();
		return tagged(TAG_VALUE, record);
	}

	private byte[] anonymousToken(Map<String, String> params) throws IOException, ServiceError {
		String deviceInfo = params.get("encryptedDeviceInfo");
		try {
			// The device info is only Base64-decoded and searched for the text hardwareID=;
			// nothing else in it is checked, so any value that passes this test gets a new token.
			if (deviceInfo == null || !new String(Base64.getDecoder().decode(deviceInfo), "UTF-8").contains("hardwareID=")) {
				throw new ServiceError("InvalidCredentialsException", "device info is missing");
			}
		} catch (IllegalArgumentException e) {
			throw new ServiceError("InvalidCredentialsException", "device info is unreadable");
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		Record record = new Record();
		record.out.writeUTF(token);
		record.field();
		return tagged(TAG_VALUE, record);
	}

	/** Record layout of geo/WeatherReport.readFrom. */
	private static byte[] currentWeather(Place place) throws IOException {
		// Every value comes from the place's fixed entry, is derived from it, or is a constant
		// such as the 10.0 below, so all points nearest the same place get identical reports.
		Record record = new Record();
		record.out.writeDouble(place.humidity);
		record.field();
		record.out.writeUTF(place.description);
		record.field();
		record.out.writeDouble(Math.max(0, place.temperature / 5));
		record.field();
		record.out.writeDouble(10.0);
		record.field();
		record.out.writeInt(place.conditionCode);
		record.field();
		record.out.writeDouble(place.conditionCode >= 10 ? 2.5 : 0.0);
		record.field();
		record.out.writeDouble(place.windSpeed);
		record.field();
		record.out.writeDouble(place.pressure);
		record.field();
		record.out.writeDouble(place.temperature);
		record.field();
		record.out.writeUTF(place.windDirection);
		record.field();
		return tagged(TAG_CURRENT_WEATHER, record);
	}

	/** Records of geo/ForecastDay.readFrom, one per day from today. */
	private static byte[] forecast(Place place) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Days start at UTC midnight of the current day, whatever the place's timezone, and the
		// five days' values follow fixed steps from the place's temperature and condition.
		long dayStart = (System.currentTimeMillis() / 86400000L) * 86400L;
		for (int day = 0; day < FORECAST_DAYS; day++) {
			Record record = new Record();
			record.out.writeDouble(place.temperature + 4 + day % 2);
			record.field();
			record.out.writeDouble(place.temperature - 6 + day % 3);
			record.field();
			record.out.writeInt(place.conditionCode);
			record.field();
			record.out.writeInt(place.conditionCode >= 10 ? 70 : 10 + 5 * day);
			record.field();
			record.out.writeInt((int) place.humidity);
			record.field();
			record.out.writeInt((int) (dayStart + day * 86400L));
			record.field();
			record.out.writeInt(compassDegrees(place.windDirection));
			record.field();
			all.write(tagged(TAG_FORECAST_DAY, record));
		}
		return all.toByteArray();
	}

	/** Record layout of geo/request/PostalAddress.readFrom. */
	private static byte[] reverseGeocode(Place place) throws IOException {
		Record record = new Record();
		record.out.writeUTF(place.addressLine);
		record.field();
		record.out.writeUTF(place.locality);
		record.field();
		record.out.writeUTF(place.locality);
		record.field();
		record.out.writeUTF(place.adminDistrict);
		record.field();
		record.out.writeUTF("");
		record.field();
		record.out.writeUTF(place.postalCode);
		record.field();
		record.out.writeDouble(place.latitude);
		record.field();
		record.out.writeDouble(place.longitude);
		record.field();
		record.out.writeUTF(place.timezone);
		record.field();
		return tagged(TAG_ADDRESS, record);
	}

	private static int compassDegrees(String direction) {
		String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		for (int i = 0; i < points.length; i++) {
			if (points[i].equals(direction)) {
				return i * 45;
			}
		}
		return 0;
	}

	/**
	 * A record's fields: each written field sets the next bit of the presence mask, least
	 * significant first.
	 */
	private static final class Record {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		int mask = 0;
		int count = 0;

		void field() {
			mask |= 1 << count;
			count++;
		}
	}

	/** Tag byte, int length (of mask and fields), int presence mask, fields. */
	private static byte[] tagged(byte tag, Record record) throws IOException {
		record.out.flush();
		byte[] fields = record.bytes.toByteArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(tag);
		out.writeInt(4 + fields.length);
		out.writeInt(record.mask);
		out.write(fields);
		out.flush();
		return bytes.toByteArray();
	}

	private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		GeoStubServer stub = new GeoStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		stub.start();
		System.out.println("geo stand-in on " + stub.getHost());
	}
}
