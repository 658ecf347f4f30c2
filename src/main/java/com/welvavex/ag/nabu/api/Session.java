package com.welvavex.ag.nabu.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.ag.nabu.a.implement.ImplementService;
import com.welvavex.ag.nabu.a.lastmodified.LastModifiedFetcher;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.a.material.MaterialFormSyncer;
import com.welvavex.ag.nabu.a.material.MaterialNutrientSyncer;
import com.welvavex.ag.nabu.a.material.MaterialSyncer;
import com.welvavex.ag.nabu.a.material.SeedManufacturerSync;
import com.welvavex.ag.nabu.a.material.MaterialTypeSyncer;
import com.welvavex.ag.nabu.api.jobtitle.JobTitleApi;
import com.welvavex.ag.nabu.asset.AssetIconsSync;
import com.welvavex.ag.nabu.asset.AssetMakesSync;
import com.welvavex.ag.nabu.asset.AssetSync;
import com.welvavex.ag.nabu.asset.AssetTypesSync;
import com.welvavex.ag.nabu.auth.AuthToken;
import com.welvavex.ag.nabu.cloud.api.crash.CrashLogStore;
import com.welvavex.ag.nabu.commodity.fetch.CommodityFetcher;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.core.crash.report.ErrorLogEntry;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.crops.request.CropSeasonSync;
import com.welvavex.ag.nabu.crops.request.CropsFetcher;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.crops.response.OrgCropsSync;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.errorreport.ErrorReportSubmitter;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.ClientService;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FarmService;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.field.sync.FieldService;
import com.welvavex.ag.nabu.login.LoginRequest;
import com.welvavex.ag.nabu.logs.message.LogMessage;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.operator.OperatorClient;
import com.welvavex.ag.nabu.organization.OrgSettingsClient;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.task.sync.TaskSync;
import com.welvavex.ag.nabu.template.TemplateFetcher;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;
import com.welvavex.ag.nabu.units.UnitsFetcher;
import com.welvavex.ag.nabu.users.UserDetailsClient;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * The signed-in user's session with the cloud services: the server address, the ticket, the
 * user and the selected organisation, and the calls that bring the local data in line with the
 * server.
 * <p/>
 * The server address is the default preference {@link #PREF_SERVER_URL} (written by the server
 * switch); without it {@link #DEFAULT_SERVER_URL} is used. Runs and tests point it at a local
 * server, for example "http://127.0.0.1:8080".
 */
public class Session {
	private static final String TAG = "ACDC";

	/** Default preference that holds the server base url (scheme, host and port). */
	public static final String PREF_SERVER_URL = "server_url";
	public static final String DEFAULT_SERVER_URL = "https://www.agcloud.example";
	/** Default preference that holds the url of the boundary tiles' version. */
	public static final String PREF_TILE_VERSION_URL = "tile_version_url";

	/** Application name sent with the sign-in. */
	public static final String APPLICATION_NAME = "MobileField";

	private static final String LOGIN_URL_FORMAT = "%s://%s/Account/v1/Token";
	private static final String USER_DETAILS_URL_FORMAT = "%s://%s/OrgAdministration/v1/UserDetails";

	/** Logout reasons. */
	public static final int LOGOUT_BY_USER = 1;
	public static final int LOGOUT_TICKET_EXPIRED = 2;
	public static final int LOGOUT_NO_NETWORK = 4;

	/** Data sources: the cloud through a valid ticket, or the local store only. */
	public static final int SOURCE_CLOUD = 1;
	public static final int SOURCE_LOCAL = 4;

	private static final String STATE_PREFS = "nabu_session";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_LAST_NAME = "last_name";
	private static final String KEY_ORG_ID = "org_id";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_ACCOUNT_NAME = "account_name";
	private static final String KEY_DATA_SOURCE = "data_source";
	private static final String KEY_LOGOUT_REASON = "logout_reason";
	private static final String KEY_SESSION_ACTIVE = "session_active";
	public static final String PREF_DEMO_MODE = "demo_mode";
	public static final String PREF_ANALYTICS_ENABLED = "analytics_enabled";

	/**
	 * Told about the outcome of a sign-in, an organisation change and a template download.
	 */
	public interface Listener {
		void onLoginComplete(boolean success);

		void onOrganizationChanged(boolean success, String orgId);

		void onDatabaseUpdate(boolean success, int code);
	}

	private static Session instance = null;

	private final Context context;
	private final SharedPreferences state;
	private final List<Listener> listeners = new ArrayList<Listener>();
	private Listener loginTask = null;

	private Ticket ticket = null;
	private String password = null;
	private String credentialOrgId = null;
	private User user = null;
	private volatile boolean stopRequested = false;
	private boolean backgroundSession = false;

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private Session(Context context) {
		this.context = appContext(context);
		this.state = this.context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
		String token = state.getString(KEY_TOKEN, null);
		if (token != null) {
			ticket = new Ticket(token);
		}
	}

	/**
	 * The shared session; a new one when the application context changed (a new process or test
	 * application).
	 */
	public static synchronized Session getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new Session(context);
		}
		return instance;
	}

	/**
	 * Drops the shared instance; the next getInstance reads the stored state again.
	 */
	public static synchronized void reset() {
		if (instance != null) {
			instance.stopRequested = true;
			synchronized (instance.listeners) {
				instance.listeners.clear();
			}
			instance.loginTask = null;
		}
		instance = null;
	}

	/**
	 * Signs the user out: the ticket and the credentials are dropped and the shared instance is
	 * reset.
	 */
	public static synchronized void endSession() {
		if (instance != null) {
			instance.setLogoutReason(LOGOUT_BY_USER);
			instance.invalidate();
			instance.setCredentials(null, null, null);
		}
		reset();
	}

	public Context getContext() {
		return context;
	}

	// ----------------------------------------------------------------- server address

	/** The server base url from the settings, e.g. "https://www.agcloud.example". */
	public String getServerUrl() {
		return getSetting(context, PREF_SERVER_URL, DEFAULT_SERVER_URL);
	}

	/** Writes the server base url to the settings (the server switch). */
	public void setServerUrl(String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SERVER_URL, url).commit();
	}

	/**
	 * A url or host kept in the app's default preferences under key, or defaultValue when the
	 * key is not set. Fixed addresses the app names are read through this so runs can point them
	 * at a local server.
	 */
	public static String getSetting(Context context, String key, String defaultValue) {
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		return value.trim();
	}

	/** The base url of the cloud services; the map's boundary tiles are derived from it. */
	public String getServiceUrl() {
		return getServerUrl();
	}

	/**
	 * The url that tells the current version of the boundary tiles, from the default preference
	 * {@link #PREF_TILE_VERSION_URL}, else the tiles' version resource on the server.
	 */
	public String getTileVersionUrl() {
		return getSetting(context, PREF_TILE_VERSION_URL, getServerUrl() + "/Tiles/v1/Version");
	}

	/** "http" or "https", from the server url. */
	public String getScheme() {
		String scheme = Uri.parse(getServerUrl()).getScheme();
		return scheme == null ? "https" : scheme;
	}

	public String getProtocol() {
		return getScheme();
	}

	/** The host of the server url, with ":port" when the url names one. */
	public String getHost() {
		Uri uri = Uri.parse(getServerUrl());
		String host = uri.getHost();
		if (host == null) {
			return getServerUrl();
		}
		return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
	}

	// ----------------------------------------------------------------- sign-in and ticket

	public synchronized Ticket getTicket() {
		return ticket;
	}

	/**
	 * Signs in again with the stored credentials and returns the new ticket, or null when there
	 * are no credentials or the server refuses them. With notify set, listeners hear the outcome.
	 */
	public Ticket refreshTicket(boolean notify) {
		String username = getUsername();
		if (username == null || password == null) {
			Log.i(TAG, "refreshTicket: no credentials stored");
			dropTicket();
			return null;
		}
		try {
			Ticket newTicket = requestTicket(username, password);
			if (newTicket == null) {
				dropTicket();
			}
			if (notify) {
				notifyLogin(newTicket != null);
			}
			return newTicket;
		} catch (IOException e) {
			Log.e(TAG, "refreshTicket failed", e);
			if (notify) {
				notifyLogin(false);
			}
			return null;
		}
	}

	public Ticket getTicket(boolean notify) {
		return refreshTicket(notify);
	}

	public Ticket renewTicket(boolean notify) {
		return refreshTicket(notify);
	}

	public Ticket obtainTicket(boolean notify) {
		return refreshTicket(notify);
	}

	/** The ticket used for the data collection service. */
	public Ticket getServiceTicket() {
		return getTicket();
	}

	/** The raw access token of the current ticket, or null. */
	public synchronized String getAccessToken() {
		return ticket == null ? null : ticket.getToken();
	}

	public String getAuthToken() {
		return getAccessToken();
	}

	/**
	 * Signs in: asks the account service for a ticket and then reads the user's details and
	 * organisations. Returns false when the server refuses the user or password. Listeners hear
	 * the outcome.
	 */
	public boolean login(String username, String password) throws IOException {
		stopRequested = false;
		Ticket newTicket = requestTicket(username, password);
		boolean success = newTicket != null;
		if (success) {
			setCredentials(username, password, credentialOrgId);
			state.edit().putString(KEY_SESSION_ID, UUID.randomUUID().toString()).commit();
			success = fetchUserDetails();
			if (success) {
				// the splash downloads templates only for a user signed in before it ran
				updateDatabase(null);
			}
			sendStoredErrorLog();
		}
		notifyLogin(success);
		return success;
	}

	private Ticket requestTicket(String username, String password) throws IOException {
		String url = String.format(LOGIN_URL_FORMAT, getScheme(), getHost());
		String body = new LoginRequest(username, password, APPLICATION_NAME, null).serialize(true);
		HttpClient client = new HttpClient(context);
		ServerResponse response = client.execute(new HttpRequest(url, body, 0, 1, null, false));
		String content = client.readBody(response.url);
		if (response.statusCode != HttpURLConnection.HTTP_OK || content == null) {
			Log.i(TAG, "sign-in refused: " + response.statusCode);
			return null;
		}
		AuthToken token = new AuthToken();
		token.parseAccessToken(content);
		if (token.getAccessToken() == null) {
			return null;
		}
		Ticket newTicket = new Ticket(token.getAccessToken());
		synchronized (this) {
			ticket = newTicket;
			state.edit().putString(KEY_USERNAME, username).putString(KEY_TOKEN, newTicket.getToken()).commit();
		}
		return newTicket;
	}

	/**
	 * Reads the signed-in user's details: id, names and organisations. The primary organisation
	 * becomes the selected one when none is selected yet.
	 */
	private boolean fetchUserDetails() throws IOException {
		String url = String.format(USER_DETAILS_URL_FORMAT, getScheme(), getHost());
		HttpClient client = new HttpClient(context);
		ServerResponse response = client.execute(new HttpRequest(url, null, 1, 3, getTicket(), false));
		String content = client.readBody(response.url);
		if (response.statusCode != HttpURLConnection.HTTP_OK || content == null) {
			return false;
		}
		try {
			JSONObject details = new JSONObject(content);
			SharedPreferences.Editor editor = state.edit();
			String userId = details.optString("iD", details.optString("id", null));
			editor.putString(KEY_USER_ID, userId);
			editor.putString(KEY_FIRST_NAME, details.optString("firstName", null));
			editor.putString(KEY_LAST_NAME, details.optString("lastName", null));
			String orgId = credentialOrgId != null ? credentialOrgId : state.getString(KEY_ORG_ID, null);
			JSONArray organizations = details.optJSONArray("organizations");
			if (orgId == null && organizations != null) {
				for (int i = 0; i < organizations.length(); i++) {
					JSONObject org = organizations.getJSONObject(i);
					if (orgId == null || org.optBoolean("isPrimary")) {
						orgId = org.optString("id", org.optString("iD", null));
					}
					if (org.optBoolean("isPrimary")) {
						break;
					}
				}
			}
			editor.putString(KEY_ORG_ID, orgId);
			editor.commit();
			synchronized (this) {
				user = null;
			}
			List<Organization> list = new ArrayList<Organization>();
			for (int i = 0; organizations != null && i < organizations.length(); i++) {
				JSONObject org = organizations.getJSONObject(i);
				list.add(new Organization(org.optString("id", org.optString("iD", null)), org.optString("name", null), true));
			}
			DataManager.getInstance(context).saveOrganizations(getUser(), list);
			return true;
		} catch (JSONException e) {
			Log.e(TAG, "user details not readable", e);
			return false;
		}
	}

	private void notifyLogin(boolean success) {
		for (Listener listener : copyListeners()) {
			listener.onLoginComplete(success);
		}
	}

	public boolean hasCredentials() {
		return getUsername() != null && password != null;
	}

	/**
	 * Keeps the user name, password and organisation for the next sign-in. The password is kept
	 * in memory only.
	 */
	public synchronized void setCredentials(String username, String password, String orgId) {
		this.password = password;
		this.credentialOrgId = orgId;
		SharedPreferences.Editor editor = state.edit();
		if (username == null) {
			editor.remove(KEY_USERNAME);
		} else {
			editor.putString(KEY_USERNAME, username);
		}
		if (orgId != null) {
			editor.putString(KEY_ORG_ID, orgId);
		}
		editor.commit();
		user = null;
	}

	public void setAccountName(String name) {
		state.edit().putString(KEY_ACCOUNT_NAME, name).commit();
	}

	/** The account shown in the settings; the user name when none was set. */
	public String getAccountName() {
		String name = state.getString(KEY_ACCOUNT_NAME, null);
		return name != null ? name : getUsername();
	}

	/** Forgets a ticket the server no longer accepts, so that a new sign-in is asked for. */
	private synchronized void dropTicket() {
		if (ticket != null) {
			ticket.invalidate();
		}
		ticket = null;
		state.edit().remove(KEY_TOKEN).commit();
	}

	/**
	 * Drops the ticket and the stored session; the user name and organisation stay for the next
	 * sign-in.
	 */
	public synchronized void invalidate() {
		stopRequested = true;
		if (ticket != null) {
			ticket.invalidate();
		}
		ticket = null;
		state.edit().remove(KEY_TOKEN).remove(KEY_SESSION_ID).commit();
	}

	/** Stops the running work of this session. */
	public void shutdown() {
		stopRequested = true;
		removeListeners();
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	/** Marks the session as started by a screen. */
	public void startSession() {
		stopRequested = false;
		state.edit().putBoolean(KEY_SESSION_ACTIVE, true).commit();
	}

	public void setSessionActive(boolean active) {
		state.edit().putBoolean(KEY_SESSION_ACTIVE, active).commit();
	}

	public boolean isSessionActive() {
		return state.getBoolean(KEY_SESSION_ACTIVE, false);
	}

	/** Unique id of the current sign-in, or null when signed out. */
	public String getSessionId() {
		return state.getString(KEY_SESSION_ID, null);
	}

	public boolean isBackgroundSession() {
		return backgroundSession;
	}

	public void setBackgroundSession(boolean background) {
		this.backgroundSession = background;
	}

	public void setLogoutReason(int reason) {
		state.edit().putInt(KEY_LOGOUT_REASON, reason).commit();
	}

	public int getLogoutReason() {
		return state.getInt(KEY_LOGOUT_REASON, 0);
	}

	/**
	 * The reason for leaving a signed-in session: by the user, or because the ticket is no longer
	 * valid.
	 */
	public int resolveLogoutReason(boolean byUser) {
		Ticket current = getTicket();
		if (current == null || !current.valid) {
			return LOGOUT_TICKET_EXPIRED;
		}
		return byUser ? LOGOUT_BY_USER : LOGOUT_TICKET_EXPIRED;
	}

	// ----------------------------------------------------------------- state

	public boolean isLoggedIn() {
		Ticket current = getTicket();
		return current != null && current.valid && getUsername() != null;
	}

	public boolean isLoggedOut() {
		return !isLoggedIn();
	}

	public boolean isSignedOut() {
		return isLoggedOut();
	}

	/** True when a sign-in is needed before the cloud can be used. */
	public boolean isLoginRequired() {
		return !isLoggedIn() && !isDemo();
	}

	/** True when no cloud call can be made: signed out or no network. */
	public boolean isOfflineMode() {
		return isLoggedOut() || !isNetworkAvailable();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isDemo() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DEMO_MODE, false);
	}

	public void setAnalyticsEnabled(boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_ANALYTICS_ENABLED, enabled)
				.commit();
	}

	public int getDataSource(boolean cloudAllowed) {
		if (cloudAllowed && isLoggedIn()) {
			return SOURCE_CLOUD;
		}
		return state.getInt(KEY_DATA_SOURCE, SOURCE_LOCAL);
	}

	public void setDataSource(int source) {
		state.edit().putInt(KEY_DATA_SOURCE, source).commit();
	}

	// ----------------------------------------------------------------- user and organisation

	public String getUsername() {
		return state.getString(KEY_USERNAME, null);
	}

	public String getUserName() {
		return getUsername();
	}

	/** The server id of the signed-in user, or null. */
	public String getUserId() {
		return state.getString(KEY_USER_ID, null);
	}

	/** The signed-in user, or null when signed out. */
	public synchronized User getUser() {
		if (user == null && getUsername() != null) {
			user = new User();
			user.setUserName(getUsername());
			user.setFirstName(state.getString(KEY_FIRST_NAME, null));
			user.setLastName(state.getString(KEY_LAST_NAME, null));
			String userId = getUserId();
			if (userId != null) {
				try {
					user.setServerUserId(Long.valueOf(userId));
				} catch (NumberFormatException e) {
					Log.w(TAG, "user id is not numeric: " + userId);
				}
			}
		}
		return user;
	}

	/** The signed-in user's name for the menu header: first and last name, else the user name. */
	public String getSubtitle() {
		String first = state.getString(KEY_FIRST_NAME, null);
		String last = state.getString(KEY_LAST_NAME, null);
		if (first == null && last == null) {
			return getUsername();
		}
		return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
	}

	/** The id of the selected organisation, or null. */
	public String getOrgId() {
		return state.getString(KEY_ORG_ID, null);
	}

	public String getOrganizationId() {
		return getOrgId();
	}

	public String getSelectedOrgId() {
		return getOrgId();
	}

	public String getOrganization() {
		return getOrgId();
	}

	public String getOrganizationKey() {
		return getOrgId();
	}

	public void setOrgId(String orgId) {
		state.edit().putString(KEY_ORG_ID, orgId).commit();
	}

	// ----------------------------------------------------------------- listeners

	public void addListener(Listener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	/** Removes the listener added last. */
	public void removeListener() {
		synchronized (listeners) {
			if (!listeners.isEmpty()) {
				listeners.remove(listeners.size() - 1);
			}
		}
	}

	public void removeListener(Listener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void removeListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	private List<Listener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<Listener>(listeners);
		}
	}

	/** The listener told about the next organisation change. */
	public void setLoginTask(Listener task) {
		this.loginTask = task;
	}

	/**
	 * Selects another organisation and loads its reference data and templates in the background;
	 * the login task set before hears the outcome.
	 */
	public void changeOrganization(Context caller, final String orgId) {
		final Listener task = loginTask;
		Thread thread = new Thread("Change organization") {
			@Override
			public void run() {
				boolean success = false;
				if (orgId != null) {
					setOrgId(orgId);
					try {
						success = syncMasterData(orgId);
						success &= updateDatabase(null);
					} catch (IOException e) {
						Log.e(TAG, "changeOrganization", e);
					}
				}
				if (task != null) {
					task.onOrganizationChanged(success, orgId);
				}
			}
		};
		thread.start();
	}

	// ----------------------------------------------------------------- templates

	/** The stored resource at path as an answer with the given status (see ResourceStore). */
	public ServerResponse fetch(int statusCode, String path) {
		return ResourceStore.getInstance(context).read(statusCode, path);
	}

	public boolean isTemplateUpdateAvailable(String orgId) throws IOException {
		if (isOfflineMode()) {
			return false;
		}
		return new TemplateFetcher(context).isTemplateVersionUpdated(this, orgId);
	}

	/**
	 * Downloads the operation types and templates of the selected organisation. code[0] becomes
	 * 0 on success and 2 on failure.
	 */
	public boolean updateDatabase(int[] code) throws IOException {
		String orgId = getOrgId();
		TemplateFetcher fetcher = new TemplateFetcher(context);
		boolean success = fetcher.fetchOperationTypes(this, orgId) && fetcher.fetchTemplates(this, orgId, false);
		if (code != null && code.length > 0) {
			code[0] = success ? 0 : 2;
		}
		for (Listener listener : copyListeners()) {
			listener.onDatabaseUpdate(success, success ? 0 : 2);
		}
		return success;
	}

	// ----------------------------------------------------------------- download

	/**
	 * Reference data of the organisation: last-modified dates, crops, org crops and crop seasons,
	 * commodities, units, material types, forms and nutrients, seed manufacturers, materials and
	 * tank mixes, asset types, makes (with models), icons, assets and their status, job titles,
	 * operators, implements, clients, farms and fields with boundaries, the organisation's
	 * settings and the user's profile.
	 */
	public boolean syncMasterData(String orgId) throws IOException {
		if (getTicket() == null) {
			return false;
		}
		boolean success = new LastModifiedFetcher(context).fetchLastModified(this, orgId);
		success &= new CropsFetcher(context).fetchCrops(this, getUsername());
		success &= syncOrgCrops(orgId);
		success &= syncCropSeasons(orgId);
		success &= new CommodityFetcher(context).fetchCommodities(this, orgId);
		success &= new UnitsFetcher(context).fetchUnits(this, orgId);
		success &= new MaterialTypeSyncer(context).fetchMaterialTypes(this, orgId);
		success &= new MaterialFormSyncer(context).fetchMaterialForms(this, orgId);
		success &= new MaterialNutrientSyncer(context).fetchMaterialNutrients(this, orgId);
		success &= new SeedManufacturerSync(context).syncSeedManufacturers(this, getUsername());
		success &= syncMaterials(orgId);
		success &= refreshAssets(orgId);
		success &= syncJobTitles(orgId);
		success &= syncOperators(orgId);
		success &= syncImplements(orgId);
		success &= syncCffb(orgId, true);
		success &= syncOrgSettings();
		success &= new UserDetailsClient(context).fetchUserDetails(this);
		return success;
	}

	public boolean refreshSession(String orgId) throws IOException {
		return syncMasterData(orgId);
	}

	public boolean syncClients(String orgId) throws IOException {
		return new ClientService(context).getClients(this, orgId);
	}

	public boolean syncFarms(String orgId) throws IOException {
		return new FarmService(context).getFarms(this, orgId);
	}

	/** Fields come with their boundaries (GeoJSON), which are stored with them. */
	public boolean syncFields(String orgId) throws IOException {
		return new FieldService(context).syncFields(this, orgId);
	}

	public boolean syncFieldBoundaries(String orgId) throws IOException {
		return syncFields(orgId);
	}

	/** Clients, farms and fields, in that order. */
	public boolean syncCffb(String orgId, boolean withBoundaries) throws IOException {
		boolean success = syncClients(orgId);
		success &= syncFarms(orgId);
		success &= withBoundaries ? syncFieldBoundaries(orgId) : syncFields(orgId);
		return success;
	}

	public boolean syncCropSeasons(String orgId) throws IOException {
		return new CropSeasonSync(context).fetchCropSeasons(this, orgId);
	}

	public boolean syncOrgCrops(String orgId) throws IOException {
		return new OrgCropsSync(context).syncOrgCrops(this, orgId);
	}

	public boolean syncImplements(String orgId) throws IOException {
		return new ImplementService(context).getAllImplements(this, orgId);
	}

	public boolean syncAssets(String orgId) throws IOException {
		return new AssetSync(context).syncAssets(this, orgId);
	}

	public boolean fetchAssets(String orgId) throws IOException {
		return syncAssets(orgId);
	}

	/** Asset types, makes and icons, then the assets and their status. */
	public boolean refreshAssets(String orgId) throws IOException {
		boolean success = new AssetTypesSync(context).syncAssetTypes(this, orgId);
		success &= new AssetMakesSync(context).syncAssetMakes(this, orgId);
		success &= new AssetIconsSync(context).syncAssetIcons(this, orgId);
		success &= syncAssets(orgId);
		success &= new AssetSync(context).syncAssetStatus(this, orgId);
		return success;
	}

	public boolean syncOperators(String orgId) throws IOException {
		return new OperatorClient(context).fetchOperators(this, orgId);
	}

	public boolean syncJobTitles(String orgId) throws IOException {
		return new JobTitleApi(context).fetchAllJobTitles(this, orgId);
	}

	/** Materials and tank mixes. */
	public boolean syncMaterials(String orgId) throws IOException {
		MaterialSyncer syncer = new MaterialSyncer(context);
		boolean success = syncer.fetchMaterials(this, orgId);
		success &= syncer.fetchTankMix(this, orgId);
		return success;
	}

	/** Reloads the materials after the pending ones were sent. */
	public boolean uploadMaterials(String orgId) throws IOException {
		return syncMaterials(orgId);
	}

	/** Reloads the job titles after the pending ones were sent. */
	public boolean uploadJobTitles(String orgId) throws IOException {
		return syncJobTitles(orgId);
	}

	/** Reloads the operators after the pending ones were sent. */
	public boolean uploadOperators(String orgId) throws IOException {
		return syncOperators(orgId);
	}

	public boolean syncOrgSettings() throws IOException {
		return new OrgSettingsClient(context).fetchOrgSettings(this);
	}

	/** Downloads the user's tasks of the saved date window into local records. */
	public boolean downloadTasks(String userId) throws IOException {
		try {
			return new TaskSync(context).getAllTask(this, userId);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (ExecutionException e) {
			throw new IOException(e.getCause() != null ? e.getCause() : e);
		}
	}

	// ----------------------------------------------------------------- upload (SyncManager)

	public boolean submit(CropSeasonData season) throws IOException, JSONException {
		return new CropSeasonSync(context).addCropSeason(season, this);
	}

	public boolean submit(OrgCropData orgCrop) throws IOException, JSONException {
		return new OrgCropsSync(context).addOrgCrop(orgCrop, this);
	}

	public boolean submit(OperatorRecord operator) throws IOException, JSONException {
		return new OperatorClient(context).addOperator(operator, this);
	}

	public boolean cancel(OperatorRecord operator) throws IOException, JSONException {
		return new OperatorClient(context).deleteOperator(operator, this);
	}

	public boolean submit(CostItem cost) throws IOException, JSONException {
		return new ImplementService(context).addImplement(cost, this);
	}

	public boolean cancel(CostItem cost) throws IOException, JSONException {
		return new ImplementService(context).deleteImplement(cost, this);
	}

	public boolean submit(MaterialRecord material) throws IOException, JSONException {
		return new MaterialSyncer(context).addMaterial(material, this);
	}

	public boolean cancel(MaterialRecord material) throws IOException, JSONException {
		return new MaterialSyncer(context).deleteMaterial(material, this);
	}

	public boolean submit(JobTitleData jobTitle) throws IOException, JSONException {
		return new JobTitleApi(context).addJobTitles(jobTitle, this);
	}

	public boolean cancel(JobTitleData jobTitle) throws IOException, JSONException {
		return new JobTitleApi(context).deleteJobTitles(jobTitle, this);
	}

	public boolean submit(AssetRecord asset) throws IOException, JSONException {
		return new AssetSync(context).addNewVehicle(asset, this);
	}

	public boolean cancel(AssetRecord asset) throws IOException, JSONException {
		return new AssetSync(context).deleteAsset(asset, this);
	}

	public boolean submit(FieldRecord field) throws IOException, JSONException {
		return new FieldService(context).addNewField(field, this);
	}

	public boolean cancel(FieldRecord field) throws IOException, JSONException {
		return new FieldService(context).deleteField(field, this);
	}

	public boolean submit(ClientRequest client) throws IOException, JSONException {
		return new ClientService(context).addClient(client, this);
	}

	public boolean cancel(ClientRequest client) throws IOException, JSONException {
		return new ClientService(context).deleteClient(client, this);
	}

	public boolean submit(FarmRequest farm) throws IOException, JSONException {
		return new FarmService(context).addFarm(farm, this);
	}

	public boolean cancel(FarmRequest farm) throws IOException, JSONException {
		return new FarmService(context).deleteFarm(farm, this);
	}

	public boolean addClient(ClientRequest client) throws IOException, JSONException {
		return submit(client);
	}

	public boolean checkClient(ClientRequest client) throws IOException, JSONException {
		return submit(client);
	}

	public boolean checkFarm(FarmRequest farm) throws IOException, JSONException {
		return submit(farm);
	}

	// ----------------------------------------------------------------- error reports

	/**
	 * Sends an error report: the log message's text goes out with the entry's header (app,
	 * version and properties). The report is kept in the crash log store until the caller clears
	 * it after a successful send.
	 */
	public boolean sendErrorLog(ErrorLogEntry entry, LogMessage message) throws IOException {
		message.setLogData(entry.format(message.getLogData()));
		entry.setReport(message.getLogData());
		storeErrorLog(entry);
		return new ErrorReportSubmitter(context).submitErrorReport(this, message, entry);
	}

	/** Keeps the entry's report in the crash log store so it can be sent later. */
	public boolean storeErrorLog(ErrorLogEntry entry) {
		if (entry == null) {
			return false;
		}
		return CrashLogStore.getInstance(context).save(entry.getReport());
	}

	/** Sends a report left in the crash log store by an earlier failed send. */
	private void sendStoredErrorLog() {
		CrashLogStore store = CrashLogStore.getInstance(context);
		String report = store.load();
		if (report == null) {
			return;
		}
		try {
			LogMessage message = new LogMessage(LogMessage.TYPE_UPDATE_LOG);
			message.setLogData(report);
			ErrorLogEntry entry = new ErrorLogEntry(context, APPLICATION_NAME, null, null, null);
			entry.setReport(report);
			if (new ErrorReportSubmitter(context).submitErrorReport(this, message, entry)) {
				store.clear();
			}
		} catch (IOException e) {
			Log.e(TAG, "stored error log not sent", e);
		}
	}
}
