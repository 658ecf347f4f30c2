package com.welvavex.ag.nabu.fragment.assetIcon;

import android.content.Context;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/** This class manages the loading and caching of the asset icons and asset icon groups
 *
 */
public final class AssetIconManager {

	/* Owning base URL of icons */
	private static final String contentBaseUrl = "https://icons.example/Content/";
	/* Default preference that replaces contentBaseUrl (e.g. "http://127.0.0.1:8080/Content/") */
	public static final String PREF_ICON_CONTENT_URL = "icon_content_url";
	private static final String genericType = "Generic";
    private static final String inactiveType = "Inactive";
	private static final String articulated4wdType = "Articulated4WD";
	private static final String trackedType = "Tracked";
	private static final String tractorWord = "Tractor";
	private static final String threadName = "AssetIconManager";
	private static final String pathSeparator = "/";
	private static final String underscore = "_";

	// only one instance
	private static AssetIconManager instance = null;
	// the application context
	private Context context = null;
	private DataManager database = null;
	// This vector stores the clients which
	// register for change notifications.
	private Vector<AssetIconListener> listeners = null;
	//path of the category for which assets are to be retrieved/loaded
	private String selectedPath = null;
	//id of the asset for which asset needs to be retrieved/loaded
	private long selectedId = 0;

	/**
	 * Only getInstance calls this, and a second construction throws. The first caller's context is
	 * kept and later contexts are ignored.
	 */
	private AssetIconManager(final Context context) {
		if (instance != null) {
			throw new IllegalArgumentException("should use getInstance ");
		}
		this.context = context;
		database = DataManager.getInstance(context);
		listeners = new Vector<>(1);
	}

	/**
	 * Load all icons for a categpry type
	 *
	 * @param assetPath
	 * 		- path for which asset needs to be retrieved.
	 * @param assetId
	 * 		- id of the asset the user selected, if any. 0 otherwise
	 */
	public void loadIcons(final String assetPath, final long assetId) {
		// loadIcons and loadAssetIcon share one thread name. While either task runs, a new request
		// of either kind is dropped, not queued.
		if (!AndroidUtils.isThreadRunning(threadName)) {
			selectedPath = assetPath;
			selectedId = assetId;
			final Thread t = new Thread(new AssetIconManagerTask(AssetIconManagerTask.MODE_LOAD_ICONS));
			t.setName(threadName);
			t.start();
		}
	}

	/**
	 * Load the asset icon for the path specified
	 *
	 * @param assetPath
	 * 		- path of the asset to be retrieved
	 * @param assetId
	 * 		- id of the asset for which asset needs to be retrieved/loaded
	 */
	public void loadAssetIcon(final String assetPath, final long assetId) {
		if (!AndroidUtils.isThreadRunning(threadName)) {
			selectedPath = assetPath;
			selectedId = assetId;
			final Thread t = new Thread(new AssetIconManagerTask(AssetIconManagerTask.MODE_LOAD_ASSET));
			t.setName(threadName);
			t.start();
		}
	}

	/**
	 * Retrieve asset icon manager instance
	 *
	 * @param context
	 * 		- the context.
	 *
	 * @return the asset icon manager instance.
	 */
	public static synchronized AssetIconManager getInstance(final Context context) {
		// Synchronized so that concurrent first calls create a single instance.
		if (instance == null) {
			instance = new AssetIconManager(context);
		}
		return instance;
	}

	/**
	 * Adds an asset icon listener.
	 *
	 * @param listener
	 * 		- the listener to be added.
	 *
	 * @return true if the listener was added to the storage false otherwise.
	 */
	public boolean addListener(final AssetIconListener listener) {
		boolean success = false;
		synchronized (listeners) {
			// A listener already present is not added twice, and the call then returns false.
			if (!listeners.contains(listener)) {
				success = listeners.add(listener);
			}
		}
		return success;
	}

	/**
	 * Removes an asset icon listener.
	 *
	 * @param listener
	 * 		- the listener to be removed.
	 *
	 * @return true if successful, false otherwise.
	 */
	public boolean removeListener(final AssetIconListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	/**
	 * Callbacks run on the manager's worker thread, not the UI thread, and while the listeners
	 * lock is held.
	 */
	public interface AssetIconListener {
		void onIconsLoaded(final LinkedHashMap<String, List<AssetIcon>> aMapOfAssetGroup, final String selectedAssetPath, final long assetId);

		void onAssetUpdated(final AssetIcon assetIcon);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Fire the callback for all the asset groups retrieved.
	 *
	 * @param aMapOfAssetGroup
	 * 		- retrieved asset group
	 * @param assetPath
	 * 		- path of the category for which assets have been retrieved
	 * @param assetId
	 * 		- id of the asset the user selected, if any. 0 otherwise
	 */
	private void notifyIconsLoaded(final LinkedHashMap<String, List<AssetIcon>> aMapOfAssetGroup, final String assetPath, final long assetId) {
		// Iterates over a copy, so a callback may add or remove a listener.
		synchronized (listeners) {
			for (final AssetIconListener listener : new ArrayList<>(listeners)) {
				listener.onIconsLoaded(aMapOfAssetGroup, assetPath, assetId);
			}
		}
	}

	/**
	 * Fire the callback if the asset icon for a path has been loaded.
	 *
	 * @param assetIcon
	 * 		- the retrieved asset.
	 */
	private void notifyAssetUpdated(final AssetIcon assetIcon) {
		synchronized (listeners) {
			for (final AssetIconListener listener : new ArrayList<>(listeners)) {
				listener.onAssetUpdated(assetIcon);
			}
		}
	}

	public class AssetIconManagerTask implements Runnable {

		private static final int MODE_LOAD_ICONS = 2;
		private static final int MODE_LOAD_ASSET = 1;

		public AssetIconManagerTask(final int mode) {
			this.mode = mode;
		}

		private int mode = 0;

		@Override
		public void run() {
			switch (mode) {
				case MODE_LOAD_ICONS:
					loadIconGroups();
					break;

				case MODE_LOAD_ASSET:
					loadSelectedAsset();
					break;

				default:
					break;
			}
		}
	}

	private void loadSelectedAsset() {
		final AssetIcon assetIcon = database.getAssetIcon(selectedPath, selectedId);
		final StringBuilder url = new StringBuilder();
		appendAssetUrl(assetIcon, url);

		// Keeps the stored fields, but the path becomes the full content URL built by
		// appendAssetUrl.
		final AssetIcon savedAssetIcon = new AssetIcon(assetIcon.getId(), assetIcon.getCategory(),
				url.toString(), assetIcon.getMaterial(),
				assetIcon.getState(), assetIcon.getTimestamp());

		notifyAssetUpdated(savedAssetIcon);
	}

	/**
	 * Prefixes contentBaseUrl and inserts an asset segment after the third token. For example,
	 * p0/p1/p2/p3.png becomes base + p0/p1/p2/asset/p3.png. A three-token path ends in /asset.
	 * The setting PREF_ICON_CONTENT_URL, when set, stands in for contentBaseUrl.
	 */
	private void appendAssetUrl(AssetIcon assetIcon, StringBuilder url) {
		String[] tokens = assetIcon.getPath().split(pathSeparator);
		url.append(Session.getSetting(context, PREF_ICON_CONTENT_URL, contentBaseUrl));
		for (int i = 0; i < tokens.length; i++) {
			url.append(tokens[i]);
			if (i == 2) {
				url.append(pathSeparator).append("asset");
			}
			if (i != tokens.length - 1) {
				url.append(pathSeparator);
			}
		}
	}

	public String getGenericLabel() {
		return context.getString(R.string.Generic);
	}

	/**
	 * Five tokens give the fourth token, so a/b/c/Tracked/x.png gives Tracked. Seven tokens give
	 * null, which loadIconGroups skips. Any other count gives the generic label.
	 */
	public String typeFromPath(final String path) {
		String type = getGenericLabel();

		final String[] assets = path.split(pathSeparator);

		if (assets.length == 7) {
			type = null; // This is for the material path
		} else if (assets.length == 5) {
			type = assets[3];
		}

		return type;
	}

	private void loadIconGroups() {
		final List<AssetIcon> assetMap = database.getAssetIcons(selectedPath, null);

		// construct a map of icon groups
		final LinkedHashMap<String, List<AssetIcon>> mapOfAssetGroup = new LinkedHashMap<>();
		final StringBuilder pathBuilder = new StringBuilder();
		String newAssetPath = null;

		// lower-cased type -> first spelling of that type
		final HashMap<String, String> mapOfTypes = new HashMap<>();

		for (AssetIcon asset : assetMap) {
			final String assetUrl = asset.getPath();
			final String parentType = typeFromPath(assetUrl);
			String typeLabel;
			if (parentType != null) {
				final String key = parentType.toLowerCase();

				// The first spelling met names the group, so Tracked and tracked land in one group
				// under whichever came first.
				if (!mapOfTypes.containsKey(key)) {
					mapOfTypes.put(key, parentType);
				}
				final String assetName = extractIconName(assetUrl, parentType);

				// generic equipment only keeps the Generic and Inactive icons
				if (parentType.equals(getGenericLabel())) {
					if (assetName.equals("Generic") || assetName.equals("Inactive")) {
						if (assetName.equals("Generic")) {
							typeLabel = context.getString(R.string.Default);
						} else {
							typeLabel = assetName;
						}
					} else {
						continue;
					}
				} else {
					typeLabel = assetName;
				}

				pathBuilder.setLength(0);
				appendAssetUrl(asset, pathBuilder);

				// update path (only for the desired asset)
				final long currentAssetId = asset.getId();
				// If no icon matches, newAssetPath stays null. If several match, the last one's
				// type wins.
				if (selectedId == currentAssetId) { // is this the one we're looking for?
					newAssetPath = parentType;
				}

				// retrieve set
				final String atype = mapOfTypes.get(key);
				// LinkedHashMap keeps groups in first-seen order, and putting an existing key
				// again does not move it.
				List<AssetIcon> assetGroup = mapOfAssetGroup.get(atype);

				// no set, add it now
				if (assetGroup == null) {
					assetGroup = new ArrayList<>();
				}

				final AssetIcon savedAssetIcon = new AssetIcon(atype, typeLabel, asset.getId(), asset.getCategory(),
						pathBuilder.toString(), asset.getMaterial(),
						asset.getState(), asset.getTimestamp());

				assetGroup.add(savedAssetIcon);
				mapOfAssetGroup.put(atype, assetGroup);
			}
		}
		// Sort each set by name alpha
		final Set<String> categories = mapOfAssetGroup.keySet();
		final IconNameComparator iconComparator = new IconNameComparator();
		// Only icons inside a group are sorted; group order stays as first seen.
		for (String group : categories) {
			List<AssetIcon> list = mapOfAssetGroup.get(group);
			if (list != null) {
				Collections.sort(list, iconComparator);
			}
		}
		// send retrieved maps.
		notifyIconsLoaded(mapOfAssetGroup, newAssetPath, selectedId);
	}

	// Takes the file name without extension, drops a leading type prefix and turns underscores into spaces.
	private String extractIconName(final String assetUrl, final String assetType) {
		final StringBuilder sb = new StringBuilder(assetUrl);

		int lastSlashIndex = sb.lastIndexOf(pathSeparator);
		int lastPeriodIndex = sb.lastIndexOf(".");

		if (lastSlashIndex != -1 && lastPeriodIndex != -1) {
			// For example, type Tracked with .../Tracked_Big_Unit.png gives base Tracked_Big_Unit,
			// then Big_Unit after the prefix, then Big Unit. A name without underscores, such as
			// Generic, is returned unchanged.
			String base = sb.substring((lastSlashIndex + 1), lastPeriodIndex);

			sb.setLength(0);
			sb.append(base);
			int underScoreIndex;

			if ((underScoreIndex = sb.indexOf(underscore)) != -1) {
				// This is only a startsWith test. Text up to the first underscore is dropped even
				// when that underscore does not directly follow the type.
				if (base.startsWith(assetType)) {
					// drop the type prefix up to the first underscore
					base = sb.substring(underScoreIndex + 1);
				}

				sb.setLength(0);
				sb.append(base);
				// now check again if any remaining underscores to substitute
				if (sb.indexOf(underscore) != -1) {
					base = stripTractorSuffix(base);
					// Replace underscores with blanks
					base = base.replace(underscore, " ");
					sb.setLength(0);
					sb.append(base);

				}
			}
		}
		return sb.toString().trim();
	}

	/**
	 * When the name ends in Articulated4WD or Tracked but is not exactly that word, every Tractor
	 * in it is removed, not only a trailing one. For example, Big_TractorTracked becomes
	 * Big_Tracked.
	 */
	private String stripTractorSuffix(String base) {
		if (base != null && !base.equals(articulated4wdType) && !base.equals(trackedType)) {
			if (base.endsWith(articulated4wdType)) {
				base = base.replace(tractorWord, "");
			} else if (base.endsWith(trackedType)) {
				base = base.replace(tractorWord, "");
			}
		}
		return base;
	}

	/*
	 * Compare the icon label
	 */
	private class IconNameComparator implements
			Comparator<AssetIcon> {
		@Override
		public int compare(final AssetIcon icon,
		                   final AssetIcon compareIcon) {
			return compareByName(icon, compareIcon);
		}

		public int compareByName(final AssetIcon icon1,
		                         final AssetIcon icon2) {
			final String name1 = icon1.getName();
			final String name2 = icon2.getName();
			// Comparison is case-insensitive. Collections.sort is stable, so names that differ
			// only in case keep their load order.
			return name1.compareToIgnoreCase(name2);
		}
	}
}
