/*
 * Keeps the demo-mode flag in the default shared preferences and runs pick-list fetches for the
 * material screens on background threads. A caller registers listeners, then starts a FetchThread
 * with a fetch kind. The thread downloads or reads the list, parses it and hands the result to a
 * snapshot of the matching listeners on that same background thread. Types, forms and nutrients
 * come from the server of the given Session, and seed manufacturers from a bundled resource. Units
 * come from the stored form, overridden by a match in the forms kept by the last successful forms
 * fetch.
 */
package com.welvavex.ag.nabu.account;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialFormUnit;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.farm.response.MaterialFormsResponseParser;
import com.welvavex.ag.nabu.farm.response.MaterialTypesResponseParser;
import com.welvavex.ag.nabu.farm.response.NutrientsResponseParser;
import com.welvavex.ag.nabu.farm.response.SeedManufacturersResponseParser;
import com.welvavex.ag.nabu.manager.MaterialFormsListener;
import com.welvavex.ag.nabu.manager.MaterialTypesListener;
import com.welvavex.ag.nabu.manager.UomListener;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's settings (demo mode) and the background fetches of the material pick lists
 * (types, forms, units, nutrients, seed manufacturers) for the screens that add materials.
 */
public class AccountManager {
	private static final String TAG = "ACDC";

	/**
	 * These are the fetch kinds chosen in FetchThread.run; any other value is only logged, and no
	 * listener hears back.
	 */
	public static final int FETCH_FORMS = 1;
	public static final int FETCH_TYPES = 2;
	public static final int FETCH_UOMS = 3;
	public static final int FETCH_NUTRIENTS = 4;
	public static final int FETCH_MANUFACTURERS = 5;

	private static final String MATERIAL_TYPES_URL_FORMAT = "%s://%s/FarmResources/v1/MaterialTypes";
	private static final String MATERIAL_FORMS_URL_FORMAT = "%s://%s/FarmResources/v1/MaterialForms";
	private static final String NUTRIENTS_URL_FORMAT = "%s://%s/FarmResources/v1/Nutrients";
	/**
	 * This is a path inside the ResourceStore, not a URL, so it is read without a session or
	 * network.
	 */
	private static final String SEED_MANUFACTURERS_PATH = "template/Static_Picklist_Jsons/SeedManufacturer.json";

	/** Told about fetched nutrients; the cookie is the one given to the fetch. */
	public interface NutrientListener {
		void onNutrientsUpdate(PicklistResult result, Object cookie);
	}

	/** Told about fetched seed manufacturers. */
	public interface ManufacturerListener {
		void onSeedManufacturersUpdate(PicklistResult result);
	}

	private static AccountManager instance = null;

	private final Context context;
	/**
	 * The list is untyped so it can hold types, forms and units listeners together; each fetch
	 * picks its own kind with instanceof.
	 */
	private final List<Object> listeners = new ArrayList<Object>();
	private final List<NutrientListener> nutrientListeners = new ArrayList<NutrientListener>();
	private final List<ManufacturerListener> manufacturerListeners = new ArrayList<ManufacturerListener>();
	/** The forms of the last forms fetch, looked up by the units fetch. */
	private List<MaterialForm> lastForms = new ArrayList<MaterialForm>();

	private AccountManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Returns the shared instance, building a new one when none exists or the application context
	 * differs from the stored one. A new instance starts with empty listener lists and no
	 * remembered forms. The method is synchronized so two threads can't each build one.
	 */
	public static synchronized AccountManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new AccountManager(app);
		}
		return instance;
	}

	/** True when the app runs on its demo data, without an account. */
	public boolean isDemoMode() {
		// The flag is read from the default preferences on every call, so a change made by
		// setDemoMode is seen at once; it is false when never set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Session.PREF_DEMO_MODE, false);
	}

	public void setDemoMode(boolean demo) {
		// commit writes synchronously, so the flag is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Session.PREF_DEMO_MODE, demo).commit();
	}

	/**
	 * Adds a listener; material types, forms and units listeners among them hear the fetches.
	 */
	public void addListener(Object listener) {
		// Null and duplicate listeners are ignored, so a screen that adds itself repeatedly is
		// still told only once per fetch.
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(Object listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void addNutrientListener(NutrientListener listener) {
		synchronized (nutrientListeners) {
			if (listener != null && !nutrientListeners.contains(listener)) {
				nutrientListeners.add(listener);
			}
		}
	}

	public void removeNutrientListener(NutrientListener listener) {
		synchronized (nutrientListeners) {
			nutrientListeners.remove(listener);
		}
	}

	public void addManufacturerListener(ManufacturerListener listener) {
		synchronized (manufacturerListeners) {
			if (listener != null && !manufacturerListeners.contains(listener)) {
				manufacturerListeners.add(listener);
			}
		}
	}

	public void removeManufacturerListener(ManufacturerListener listener) {
		synchronized (manufacturerListeners) {
			manufacturerListeners.remove(listener);
		}
	}

	/**
	 * The snapshot is taken under the lock so that listeners can add or remove themselves during a
	 * callback without disturbing the loop.
	 */
	private List<Object> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<Object>(listeners);
		}
	}

	/** A pick list result of the items' keys and labels. */
	private static PicklistResult toResult(List<Picklist> items) {
		// Null items give an empty result rather than null. A missing key becomes -1: keys 7 and
		// null with labels A and B give ids [7, -1] and names [A, B].
		int count = items == null ? 0 : items.size();
		long[] ids = new long[count];
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			Picklist item = items.get(i);
			ids[i] = item.getKey() == null ? -1 : item.getKey().longValue();
			names[i] = item.getLabel();
		}
		return new PicklistResult(ids, names);
	}

	/**
	 * Fetches one pick list in the background and tells the listeners: 1 forms of a material
	 * type, 2 material types, 3 units of a form, 4 nutrients, 5 seed manufacturers.
	 */
	public class FetchThread extends Thread {
		private final int type;
		/**
		 * The id is -1 when the constructor takes none. Forms use it as the material type id, and
		 * units use it as the form id.
		 */
		private final long id;
		private final Session session;
		private final Object cookie;

		public FetchThread(int type, Session session) {
			this(type, -1, session, null);
		}

		public FetchThread(int type, long id, Session session) {
			this(type, id, session, null);
		}

		/**
		 * There is no session here, so network fetches report null, while units still come from
		 * the stored and remembered forms.
		 */
		public FetchThread(int type, long id) {
			this(type, id, null, null);
		}

		public FetchThread(int type, Session session, Object cookie) {
			this(type, -1, session, cookie);
		}

		private FetchThread(int type, long id, Session session, Object cookie) {
			this.type = type;
			this.id = id;
			this.session = session;
			this.cookie = cookie;
		}

		@Override
		public void run() {
			// Only IOException is caught and turned into a failure notice; other exceptions end
			// the thread without telling any listener.
			try {
				switch (type) {
				case FETCH_FORMS:
					fetchForms();
					break;
				case FETCH_TYPES:
					fetchTypes();
					break;
				case FETCH_UOMS:
					fetchUoms();
					break;
				case FETCH_NUTRIENTS:
					fetchNutrients();
					break;
				case FETCH_MANUFACTURERS:
					fetchManufacturers();
					break;
				default:
					Log.w(TAG, "unknown fetch " + type);
				}
			} catch (IOException e) {
				Log.e(TAG, "fetch " + type + " failed", e);
				notifyFailure();
			}
		}

		/** Tells the listeners of this fetch that it brought no result. */
		private void notifyFailure() {
			// Nutrient listeners get an empty result with this fetch's cookie, and types and forms
			// listeners get null. The units and manufacturers fetches can't throw IOException, so
			// they never arrive here.
			if (type == FETCH_NUTRIENTS) {
				List<NutrientListener> targets;
				synchronized (nutrientListeners) {
					targets = new ArrayList<NutrientListener>(nutrientListeners);
				}
				for (NutrientListener listener : targets) {
					listener.onNutrientsUpdate(toResult(null), cookie);
				}
				return;
			}
			for (Object listener : copyListeners()) {
				if (type == FETCH_TYPES && listener instanceof MaterialTypesListener) {
					((MaterialTypesListener) listener).onMaterialTypesUpdate((List<MaterialType>) null);
				} else if (type == FETCH_FORMS && listener instanceof MaterialFormsListener) {
					((MaterialFormsListener) listener).onMaterialFormsUpdate((List<MaterialForm>) null);
				}
			}
		}

		/** The body of a GET of the url format on the session's server, or null unless 200. */
		private String get(String urlFormat) throws IOException {
			// Without a session or ticket, no request is made, and callers pass null on as if the
			// answer had failed.
			if (session == null || session.getTicket() == null) {
				return null;
			}
			String url = String.format(urlFormat, session.getProtocol(), session.getHost());
			HttpClient client = new HttpClient(context);
			ServerResponse response = client.execute(new HttpRequest(url, null, 1, 3, session.getTicket(), false));
			// The body is read before the status is checked, and it is dropped unless the status
			// is 200.
			String body = client.readBody(response.url);
			return response.statusCode == HttpURLConnection.HTTP_OK ? body : null;
		}

		private void fetchTypes() throws IOException {
			String body = get(MATERIAL_TYPES_URL_FORMAT);
			// The org id is read only once a body exists, and a body can only exist when there is
			// a session.
			List<MaterialType> types = body == null ? null
					: new MaterialTypesResponseParser().readMaterialTypes(body, context, session.getOrgId());
			for (Object listener : copyListeners()) {
				if (listener instanceof MaterialTypesListener) {
					((MaterialTypesListener) listener).onMaterialTypesUpdate(types);
				}
			}
		}

		private void fetchForms() throws IOException {
			String body = get(MATERIAL_FORMS_URL_FORMAT);
			List<MaterialForm> forms = null;
			List<MaterialForm> all = body == null ? null
					: new MaterialFormsResponseParser().readMaterialForms(body, context, session.getOrgId());
			// all holds every form of the org, and forms keeps only those whose material type id
			// equals id; with id 3, forms of type 3 are kept and forms with no type are skipped.
			// lastForms is replaced only when a list was parsed, so a failed fetch keeps the
			// previous forms for fetchUoms.
			if (all != null) {
				forms = new ArrayList<MaterialForm>();
				for (MaterialForm form : all) {
					if (form.getMaterialTypeId() != null && form.getMaterialTypeId().longValue() == id) {
						forms.add(form);
					}
				}
				lastForms = all;
			}
			for (Object listener : copyListeners()) {
				if (listener instanceof MaterialFormsListener) {
					((MaterialFormsListener) listener).onMaterialFormsUpdate(forms);
				}
			}
		}

		/**
		 * The units of a form of the last forms fetch, or of the stored form (lime and seed fetch no
		 * forms); both lists are null when it is unknown.
		 */
		private void fetchUoms() {
			// Starts from the form stored under id in the local database. A form in lastForms with
			// the same id overrides it, but if reading that form's units throws, the stored units
			// (or null) stay.
			List<MaterialFormUnit> units = null;
			MaterialForm stored = com.welvavex.ag.nabu.wrapper.DataManager.getInstance(context).getDaoSession()
					.getMaterialFormDao().load(id);
			if (stored != null) {
				units = stored.getMaterialFormUnits();
			}
			for (MaterialForm form : lastForms) {
				if (form.getMaterialFormId() != null && form.getMaterialFormId().longValue() == id) {
					try {
						units = form.getMaterialFormUnits();
					} catch (RuntimeException e) {
						Log.e(TAG, "units of form " + id + " not readable", e);
					}
				}
			}
			// Each UomListener gets the same list as both arguments, which is null when neither
			// source knows the form.
			for (Object listener : copyListeners()) {
				if (listener instanceof UomListener) {
					((UomListener) listener).onUomsUpdate(units, units);
				}
			}
		}

		private void fetchNutrients() throws IOException {
			String body = get(NUTRIENTS_URL_FORMAT);
			List<Picklist> items = body == null ? null
					: new NutrientsResponseParser().readNutrients(body, context, session.getOrgId());
			// Unlike types and forms, a failed or skipped request still reaches the listeners as
			// an empty result, not as null.
			PicklistResult result = toResult(items);
			List<NutrientListener> targets;
			synchronized (nutrientListeners) {
				targets = new ArrayList<NutrientListener>(nutrientListeners);
			}
			for (NutrientListener listener : targets) {
				listener.onNutrientsUpdate(result, cookie);
			}
		}

		/** Seed manufacturers come from the bundled pick list. */
		private void fetchManufacturers() {
			ResourceStore store = ResourceStore.getInstance(context);
			// A missing resource or a null parse gives an empty result. The user name goes to the
			// parser, or null when there is no session.
			String json = store.exists(SEED_MANUFACTURERS_PATH) ? store.readText(SEED_MANUFACTURERS_PATH) : null;
			List<Picklist> items = json == null ? null
					: new SeedManufacturersResponseParser().readSeedManufacturers(json, context,
							session == null ? null : session.getUsername());
			PicklistResult result = toResult(items);
			List<ManufacturerListener> targets;
			synchronized (manufacturerListeners) {
				targets = new ArrayList<ManufacturerListener>(manufacturerListeners);
			}
			for (ManufacturerListener listener : targets) {
				listener.onSeedManufacturersUpdate(result);
			}
		}
	}
}
