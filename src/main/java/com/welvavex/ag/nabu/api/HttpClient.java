package com.welvavex.ag.nabu.api;

import android.content.Context;

import com.b.a.q;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends HttpRequests over HttpURLConnection. The answer comes back as a ServerResponse that
 * carries the status; its body is kept by this class under the response url and read back
 * with readBody(url). An empty body reads back as null.
 */
public class HttpClient {
	private static final int TIMEOUT_MS = 30000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** How many bodies each thread keeps. */
	private static final int KEPT_BODIES = 16;

	/**
	 * Bodies of the last responses received on this thread, keyed by url. A body stays readable
	 * until the next response for the same url arrives or it is among the oldest beyond
	 * KEPT_BODIES.
	 */
	private static final ThreadLocal<Map<String, byte[]>> BODIES = new ThreadLocal<Map<String, byte[]>>() {
		@Override
		protected Map<String, byte[]> initialValue() {
			return new LinkedHashMap<String, byte[]>() {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
					return size() > KEPT_BODIES;
				}
			};
		}
	};

	private transient Context context = null;

	public HttpClient(Context context) {
		this.context = context;
	}

	/**
	 * Sends the request and waits for the answer. Network failures are thrown; any HTTP status,
	 * including errors, is returned.
	 */
	public ServerResponse execute(HttpRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(request.useCaches);
			connection.setRequestMethod(request.getMethodName());
			connection.setRequestProperty("Accept", "application/json");
			String token = request.getAccessToken();
			if (token != null) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (request.body != null && request.contentType != HttpRequest.CONTENT_NONE) {
				byte[] out = request.body.getBytes(UTF8);
				connection.setRequestProperty("Content-Type",
						request.contentType == HttpRequest.CONTENT_FORM
								? "application/x-www-form-urlencoded; charset=utf-8"
								: "application/json; charset=utf-8");
				connection.setDoOutput(true);
				// Not streamed: a streamed request's 401 answer comes without its body, which
				// tells why the ticket was refused.
				OutputStream os = connection.getOutputStream();
				try {
					os.write(out);
				} finally {
					os.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = readAll(in);
			q entity = request.readHeaders ? new q(connection.getHeaderFields()) : null;
			ServerResponse response = new ServerResponse(request.url, status, entity);
			response.body = body;
			keepBody(request.url, body);
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/** Same as execute. */
	public ServerResponse send(HttpRequest request) throws IOException {
		return execute(request);
	}

	/**
	 * Keeps a body so that readBody(url) on this thread returns it.
	 */
	public static void keepBody(String url, byte[] body) {
		if (url != null) {
			BODIES.get().remove(url);
			BODIES.get().put(url, body);
		}
	}

	/**
	 * The body of the last response received on this thread for url, as UTF-8 text, or null when
	 * there was none or it was empty.
	 */
	public String readBody(String url) {
		if (url == null) {
			return null;
		}
		return fetchBody(BODIES.get().get(url));
	}

	/** The body bytes as UTF-8 text, or null when there are none. */
	public String fetchBody(byte[] body) {
		if (body == null || body.length == 0) {
			return null;
		}
		return new String(body, UTF8);
	}

	public String fetch(String url) {
		return readBody(url);
	}

	public String fetchBody(String url) {
		return readBody(url);
	}

	public String fetchString(String url) {
		return readBody(url);
	}

	public String readResponse(String url) {
		return readBody(url);
	}

	public String fetchContent(String url) {
		return readBody(url);
	}

	public String download(String url) {
		return readBody(url);
	}

	public String get(String url) {
		return readBody(url);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}

	public Context getContext() {
		return context;
	}
}
