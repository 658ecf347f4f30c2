package com.welvavex.ag.nabu.resource;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.List;
import java.util.Vector;

/**
 * Loads pick lists (resources, static lists, crops, clients / farms / fields) from the local
 * database on a worker thread and hands them to the registered listeners: PicklistListener for
 * pick lists and lookups, ResourceListener for the client / farm / field screens.
 */
public final class PicklistManager {

	private static final String TAG = PicklistManager.class.getSimpleName();

	/** Pick list types of the client, farm and field entries. */
	public static final int TYPE_CLIENT = 6;
	public static final int TYPE_FARM = 7;
	public static final int TYPE_FIELD = 8;
	public static final int TYPE_CROP_SEASON = 14;

	private static PicklistManager instance = null;

	private final DataManager database;
	private final Context context;
	private final Vector<RecordListener> listeners = new Vector<RecordListener>();

	private PicklistManager(Context context) {
		database = DataManager.getInstance(context);
		this.context = context;
	}

	public static synchronized PicklistManager getInstance(Context context) {
		if (instance == null) {
			instance = new PicklistManager(context.getApplicationContext());
		}
		return instance;
	}

	/** A listener is registered once; null is ignored. */
	public boolean addListener(RecordListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				return listeners.add(listener);
			}
		}
		return false;
	}

	public boolean removeListener(RecordListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	private void run(String name, Runnable job) {
		Thread thread = new Thread(job);
		thread.setName(name);
		thread.start();
	}

	/** Copy of the listeners, so a callback may remove itself. */
	private RecordListener[] snapshot() {
		synchronized (listeners) {
			return listeners.toArray(new RecordListener[listeners.size()]);
		}
	}

	private void notifyItems(PicklistResult items, List<RecordAttribute> attributes) {
		for (RecordListener listener : snapshot()) {
			if (listener instanceof PicklistListener) {
				((PicklistListener) listener).onPicklistItems(items, attributes);
			}
		}
	}

	private void notifySelected(PicklistResult result) {
		for (RecordListener listener : snapshot()) {
			if (listener instanceof PicklistListener) {
				((PicklistListener) listener).onPicklistSelected(result);
			}
		}
	}

	private void notifyValue(Object value, long id) {
		for (RecordListener listener : snapshot()) {
			if (listener instanceof PicklistListener) {
				((PicklistListener) listener).onValueChanged(value, id);
			}
		}
	}

	private void notifyValues(Vector<RecordField> values) {
		for (RecordListener listener : snapshot()) {
			if (listener instanceof ResourceListener) {
				((ResourceListener) listener).onValuesLoaded(values);
			}
		}
	}

	private void notifyEntry(PicklistResult result) {
		for (RecordListener listener : snapshot()) {
			if (listener instanceof com.welvavex.ag.nabu.record.PicklistListener) {
				((com.welvavex.ag.nabu.record.PicklistListener) listener).onPicklistResult(result);
			}
		}
	}

	/**
	 * The items of a pick list type with the record's attributes of that type (the current
	 * selection), for PickListActivity.
	 */
	public void loadPicklist(final int type, final long recordId, final String orgId, Activity activity) {
		run("picklist_load", new Runnable() {
			@Override
			public void run() {
				PicklistResult items = database.getPicklist(type, orgId);
				List<RecordAttribute> attributes = null;
				if (recordId != -1) {
					attributes = database.getRecordAttributes(recordId, (long) type);
				}
				notifyItems(items, attributes);
			}
		});
	}

	/** The items of a pick list type again, after its data was refreshed; no selection. */
	public void reloadPicklist(final int type, final String orgId, Activity activity) {
		run("picklist_reload", new Runnable() {
			@Override
			public void run() {
				notifyItems(database.getPicklist(type, orgId), null);
			}
		});
	}

	/**
	 * The list of one type as a single result (e.g. 73, the organisation's crops), delivered
	 * through onPicklistSelected.
	 */
	public void requestData(final int type, final String orgId) {
		run("picklist_data", new Runnable() {
			@Override
			public void run() {
				notifySelected(database.getPicklist(type, orgId));
			}
		});
	}

	/**
	 * Looks up one picked item. For a crop season (14): ids {season id, attribute id}, names
	 * {season label}, score = the crop's factor, extra ids {the crop id}; null when the season
	 * is gone.
	 */
	public void requestPicklist(final int type, final long itemId, final long attributeId, final String orgId) {
		run("picklist_request", new Runnable() {
			@Override
			public void run() {
				PicklistResult result = null;
				if (type == TYPE_CROP_SEASON) {
					CropSeason season = database.getCropSeason(itemId);
					if (season != null) {
						double factor = -1;
						long cropId = season.getCropId() != null ? season.getCropId().longValue() : -1;
						Crop crop = database.getCrop(season.getCropId(), orgId);
						if (crop != null) {
							factor = crop.getFactor();
						}
						result = new PicklistResult(new long[] { itemId, attributeId },
								new String[] { database.getCropSeasonLabel(season, orgId) }, factor,
								new long[] { cropId });
					}
				} else {
					Log.e(TAG, "requestPicklist: type not handled " + type);
				}
				notifySelected(result);
			}
		});
	}

	/**
	 * The area of the record's field, handed to onValueChanged for the area attribute (13);
	 * nothing is sent when the field is unknown.
	 */
	public void requestWorkingTime(final int requestCode, final long fieldId, final String name) {
		run("picklist_working_time", new Runnable() {
			@Override
			public void run() {
				Field field = fieldId != -1 ? database.getField(fieldId) : null;
				if (field != null && field.getArea() != null) {
					notifyValue(String.valueOf(field.getArea().doubleValue()), 13L);
				} else {
					Log.i(TAG, "requestWorkingTime " + requestCode + ": no area for " + name);
				}
			}
		});
	}

	/**
	 * Clients (6), the farms of a client (7) or the fields of a farm (8; parent -1 = all the
	 * organisation's fields) as rows, for CFFEListActivity.
	 */
	public void loadEntries(final int mode, final String orgId, final long parentId, final boolean clientFarmOn) {
		run("picklist_entries", new Runnable() {
			@Override
			public void run() {
				Vector<RecordField> values = new Vector<RecordField>();
				if (mode == TYPE_CLIENT) {
					List<Client> clients = database.getClients(orgId);
					if (clients != null) {
						for (Client c : clients) {
							values.add(new RecordField(c.getId(), c.getName(), null));
						}
					}
				} else if (mode == TYPE_FARM) {
					List<Farm> farms = database.getFarmsForClient(parentId);
					if (farms != null) {
						for (Farm f : farms) {
							values.add(new RecordField(f.getId(), f.getName(), null));
						}
					}
				} else if (mode == TYPE_FIELD) {
					List<Field> fields = database.getFields(orgId, parentId);
					if (fields != null) {
						for (Field f : fields) {
							// stored in square metres, shown in the user's area unit
							String area = f.getArea() != null ? String.valueOf(NabuSettingsActivity.roundArea(context, f.getArea(), 2)) : null;
							values.add(new RecordField(f.getId(), f.getName(), area));
						}
					}
				}
				notifyValues(values);
			}
		});
	}

	/**
	 * The chosen client, farm and field as one result: ids and names in that order, -1 and null
	 * for the unset ones, and the field's area as the score; with client/farm selection off only
	 * the field is resolved.
	 */
	public void loadPicklist(final int mode, final String orgId, final long clientId, final long farmId,
			final long fieldId, final boolean clientFarmOn) {
		run("picklist_entry", new Runnable() {
			@Override
			public void run() {
				long[] ids = new long[] { -1, -1, -1 };
				String[] names = new String[3];
				if (clientFarmOn) {
					Client client = clientId != -1 ? database.getClient(clientId) : null;
					if (client != null) {
						ids[0] = clientId;
						names[0] = client.getName();
					}
					Farm farm = farmId != -1 ? database.getFarm(farmId) : null;
					if (farm != null) {
						ids[1] = farmId;
						names[1] = farm.getName();
					}
				}
				double area = 0;
				Field field = fieldId != -1 ? database.getField(fieldId) : null;
				if (field != null) {
					ids[2] = fieldId;
					names[2] = field.getName();
					if (field.getArea() != null) {
						area = field.getArea().doubleValue();
					}
				}
				notifyEntry(new PicklistResult(ids, names, area));
			}
		});
	}
}
