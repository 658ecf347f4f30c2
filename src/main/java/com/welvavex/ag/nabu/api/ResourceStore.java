package com.welvavex.ag.nabu.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Text resources kept on the device under a relative path such as "template/template.json". A
 * file of that path under the app's files directory is used first, then the bundled asset.
 * <p/>
 * A resource is handed out like a server answer: a ServerResponse with the given status whose
 * url and content hold the text. HttpClient.readBody(url) on the same thread returns the text
 * too.
 */
public class ResourceStore {
	private static final String TAG = "ACDC";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static ResourceStore instance = null;

	private final Context context;

	private ResourceStore(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ResourceStore getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new ResourceStore(app);
		}
		return instance;
	}

	/** The place where downloaded resources are stored. */
	public File getFile(String path) {
		return new File(context.getFilesDir(), path);
	}

	public boolean exists(String path) {
		if (path == null) {
			return false;
		}
		if (getFile(path).isFile()) {
			return true;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(path, AssetManager.ACCESS_STREAMING);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
		}
	}

	public boolean hasResource(String path) {
		return exists(path);
	}

	/** The resource text, or null when there is no such resource. */
	public String readText(String path) {
		InputStream in = null;
		try {
			File file = getFile(path);
			in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			return new String(out.toByteArray(), UTF8);
		} catch (IOException e) {
			Log.e(TAG, "resource not readable: " + path, e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The resource as an answer with the given status; its url and content hold the text (null
	 * when there is no such resource).
	 */
	public ServerResponse read(int statusCode, String path) {
		String text = readText(path);
		ServerResponse response = new ServerResponse(text, statusCode);
		response.content = text;
		if (text != null) {
			byte[] bytes = text.getBytes(UTF8);
			response.body = bytes;
			HttpClient.keepBody(text, bytes);
		}
		return response;
	}

	public ServerResponse load(int statusCode, String path) {
		return read(statusCode, path);
	}

	public ServerResponse getResource(int statusCode, String path) {
		return read(statusCode, path);
	}

	public ServerResponse fetchResource(int statusCode, String path) {
		return read(statusCode, path);
	}

	/** Stores text under path in the files directory, replacing an earlier copy. */
	public boolean write(String path, String text) {
		File file = getFile(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(file);
			out.write(text.getBytes(UTF8));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "resource not writable: " + path, e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
