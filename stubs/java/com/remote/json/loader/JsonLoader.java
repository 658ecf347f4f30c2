// Stand-in for com.remote.json.loader.JsonLoader (not served by any repository): fetches a JSON
// object with an HTTP GET on a background thread and hands it to the callback on the main thread.
package com.remote.json.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonLoader {

    private static final String TAG = "JsonLoader";
    private static final int TIMEOUT_MS = 15000;

    /** Receives the loaded object; not called when loading fails. */
    public interface Callback {
        void onLoaded(JSONObject jsonObject);
    }

    private final String url;

    /** Starts loading url at once. */
    public JsonLoader(Context context, final Callback callback, final String url) {
        this.url = url;
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread("JsonLoader") {
            @Override
            public void run() {
                final JSONObject result = load();
                if (result != null && callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(result);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public String getUrl() {
        return url;
    }

    private JSONObject load() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "loading " + url + " failed: " + e);
            return null;
        } catch (JSONException e) {
            Log.w(TAG, url + " is not a JSON object: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
