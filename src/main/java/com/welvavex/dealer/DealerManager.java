package com.welvavex.dealer;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.dealer.data.DealerStore;
import com.welvavex.mobile.android.geo.BoundingBox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds dealers in the dealer database and hands the dealers of a map area, as the cloud has
 * them, to its listeners.
 */
public class DealerManager {

    /** The cloud's dealers: scheme, host, then a filter on latitude and longitude. */
    public static final String DEALERS_URL_FORMAT = "%s://%s/DealerLocator/v1/Dealers?filter=%s";

    /** Most dealers returned by getNearestDealers and filterDealers. */
    public static final int MAX_DEALERS = 8;

    /** Radius of getNearestDealers, 100 miles in metres. */
    public static final float NEAR_DISTANCE_M = 160934f;

    /** Told of the dealers of a requested area, on the UI thread. */
    public interface DealerManagerListener {
        void onDealersLoaded(List<Dealer> dealers);

        void onDealersChanged(List<Dealer> dealers);
    }

    private static DealerManager instance = null;

    private final DealerStore store;
    private final List<DealerManagerListener> listeners = new CopyOnWriteArrayList<DealerManagerListener>();

    private DealerManager(Context context) {
        store = DealerStore.getInstance(context);
    }

    public static synchronized DealerManager getInstance(Context context) {
        if (instance == null) {
            instance = new DealerManager(context.getApplicationContext());
        }
        return instance;
    }

    /** @return false when the listener was registered already */
    public boolean addListener(DealerManagerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean removeListener(DealerManagerListener listener) {
        return listeners.remove(listener);
    }

    /**
     * @return the dealers within NEAR_DISTANCE_M of the location, nearest first, at most MAX_DEALERS
     */
    public List<Dealer> getNearestDealers(Location location) {
        List<Dealer> near = new ArrayList<Dealer>();
        if (location == null) {
            return near;
        }
        for (Dealer dealer : sortByDistance(store.getDealers(), location.getLatitude(), location.getLongitude())) {
            if (distance(dealer, location.getLatitude(), location.getLongitude()) > NEAR_DISTANCE_M
                    || near.size() >= MAX_DEALERS) {
                break;
            }
            near.add(dealer);
        }
        return near;
    }

    /**
     * @return the first MAX_DEALERS dealers of the list that have a position
     */
    public List<Dealer> filterDealers(List<Dealer> dealers) {
        List<Dealer> filtered = new ArrayList<Dealer>();
        if (dealers == null) {
            return filtered;
        }
        for (Dealer dealer : dealers) {
            if (filtered.size() >= MAX_DEALERS) {
                break;
            }
            if (dealer.getLatitude() != null && dealer.getLongitude() != null) {
                filtered.add(dealer);
            }
        }
        return filtered;
    }

    /**
     * @return the dealers whose name contains the query; none for an empty query
     */
    public List<Dealer> searchDealers(String query) {
        if (query == null || query.trim().length() == 0) {
            return new ArrayList<Dealer>();
        }
        return store.findDealers(query.trim());
    }

    /**
     * Loads the dealers of the area after the delay, off the UI thread: those the cloud has there
     * are stored first. Gives them to the listeners on the activity's UI thread.
     */
    public void requestDealers(final Activity activity, final BoundingBox box, final int delayMs) {
        Thread loader = new Thread("dealer loader") {
            @Override
            public void run() {
                if (delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                double north = Math.max(box.getNorth(), box.getSouth()) / 1e6;
                double south = Math.min(box.getNorth(), box.getSouth()) / 1e6;
                double east = Math.max(box.getEast(), box.getWest()) / 1e6;
                double west = Math.min(box.getEast(), box.getWest()) / 1e6;
                fetchDealers(activity, south, west, north, east);
                final List<Dealer> dealers = store.getDealers(south, west, north, east);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (DealerManagerListener listener : listeners) {
                            listener.onDealersLoaded(dealers);
                            listener.onDealersChanged(dealers);
                        }
                    }
                });
            }
        };
        loader.start();
    }

    /**
     * Stores the dealers the cloud has in the rectangle (degrees); a failed request leaves the
     * stored dealers as they are.
     */
    private void fetchDealers(Activity activity, double south, double west, double north, double east) {
        Session session = Session.getInstance(activity.getApplicationContext());
        String filter = String.format(Locale.US, "latitude ge %f and latitude le %f and longitude ge %f and longitude le %f",
                south, north, west, east);
        try {
            String url = String.format(DEALERS_URL_FORMAT, session.getScheme(), session.getHost(),
                    URLEncoder.encode(filter, "UTF-8"));
            HttpClient client = new HttpClient(activity);
            ServerResponse response = client.send(new HttpRequest(url, null, 1, 3, session.getTicket(), false));
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                JSONArray list = new JSONArray(client.readBody(url));
                List<Dealer> dealers = new ArrayList<Dealer>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    dealers.add(new Dealer(item.getLong("iD"), item.getString("name"), item.getDouble("latitude"),
                            item.getDouble("longitude"), item.optBoolean("isFavorite")));
                }
                store.saveDealers(dealers);
            }
        } catch (IOException e) {
            Log.e("DealerManager", "dealers not fetched", e);
        } catch (JSONException e) {
            Log.e("DealerManager", "dealers not read", e);
        }
    }

    private static List<Dealer> sortByDistance(List<Dealer> dealers, final double latitude, final double longitude) {
        List<Dealer> sorted = new ArrayList<Dealer>();
        for (Dealer dealer : dealers) {
            if (dealer.getLatitude() != null && dealer.getLongitude() != null) {
                sorted.add(dealer);
            }
        }
        Collections.sort(sorted, new Comparator<Dealer>() {
            @Override
            public int compare(Dealer a, Dealer b) {
                return Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        return sorted;
    }

    private static float distance(Dealer dealer, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, dealer.getLatitude(), dealer.getLongitude(), result);
        return result[0];
    }
}
