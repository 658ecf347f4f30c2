/*
 * Keeps the app's local SQLite data: the single instance opens the database when first built and
 * serves each entity through one greenDAO DaoSession, mostly by thin wrappers and aliases over the
 * DAOs and NabuDaoWrapper helpers. Sync state lives in the rows: flags 1 or 4 mark a local create
 * or delete still to be sent, and server ids -1 and -2 mark rows the server has not given, which
 * pruning after a download skips. Per-table sync times kept in shared preferences are compared
 * with the server's LastModified rows, and records move through the status sets declared below.
 */
package com.welvavex.ag.nabu.wrapper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.dao.AssetDao;
import com.welvavex.ag.nabu.dao.AssetIconDao;
import com.welvavex.ag.nabu.dao.AssetMakeDao;
import com.welvavex.ag.nabu.dao.AssetTypeDao;
import com.welvavex.ag.nabu.dao.ChemicalDao;
import com.welvavex.ag.nabu.dao.ClientDao;
import com.welvavex.ag.nabu.dao.CommodityDao;
import com.welvavex.ag.nabu.dao.CropDao;
import com.welvavex.ag.nabu.dao.CropSeasonsDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.DefaultValueDao;
import com.welvavex.ag.nabu.dao.FarmDao;
import com.welvavex.ag.nabu.dao.FertilizerDao;
import com.welvavex.ag.nabu.dao.FieldDao;
import com.welvavex.ag.nabu.dao.GrownCropDao;
import com.welvavex.ag.nabu.dao.ImplementDao;
import com.welvavex.ag.nabu.dao.JobTitlesDao;
import com.welvavex.ag.nabu.dao.LastModifiedDao;
import com.welvavex.ag.nabu.dao.LimeDao;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialForm_UnitDao;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;
import com.welvavex.ag.nabu.dao.NabuDatabase;
import com.welvavex.ag.nabu.dao.Nutrient_FertilizerDao;
import com.welvavex.ag.nabu.dao.OperatorDao;
import com.welvavex.ag.nabu.dao.OrgCropDao;
import com.welvavex.ag.nabu.dao.OrganizationSettingsDao;
import com.welvavex.ag.nabu.dao.RecordAttributeDao;
import com.welvavex.ag.nabu.dao.RecordDao;
import com.welvavex.ag.nabu.dao.SeedDao;
import com.welvavex.ag.nabu.dao.TemplateCategoryCustomizationDao;
import com.welvavex.ag.nabu.dao.User_OrganizationDao;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetStatus;
import com.welvavex.ag.nabu.entity.AssetModel;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Currency2;
import com.welvavex.ag.nabu.entity.DefaultValue;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.GrownCrop;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.LastModified;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialFormUnit;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.PicklistAttribute;
import com.welvavex.ag.nabu.entity.PicklistAttributeInfo;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Resource;
import com.welvavex.ag.nabu.entity.Seed;
import com.welvavex.ag.nabu.entity.Setting;
import com.welvavex.ag.nabu.entity.TankMix;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.entity.UnitConversion;
import com.welvavex.ag.nabu.entity.UnitType;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.entity.UserOrganization;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.record.view.TemplateHolder;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.mobile.android.NabuApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The application's local store. It opens nabuDataStore.db through DataStoreHelper, keeps one
 * DaoSession, and offers the queries and upserts of NabuDaoWrapper with the DAO parameters filled
 * in. One instance per process, reached with getInstance(Context).
 */
public class DataManager extends NabuDaoWrapper {

    private static final String TAG = "DataManager";

    /** Sync action codes kept in the flags column: created locally, deleted locally. */
    private static final int ACTION_CREATE = 1;
    /**
     * A row flagged 4 is still stored, which is why getPicklist leaves such rows out with notEq
     * while hasPending counts them as work still to send.
     */
    private static final int ACTION_DELETE = 4;

    /** Server id of the stand-in client and farm made for rows whose owner is unknown. */
    private static final long UNKNOWN_SERVER_ID = -2L;
    /** Server id of a row that the server has not seen yet. */
    private static final long UNSYNCED_SERVER_ID = -1L;

    /**
     * Record statuses (Record2 count): 1 sent by the user and waiting for the encoder, 2 encoding,
     * 5 encoded or uploading, 6 uploaded, 8 encoding failed, 9 upload failed, 10 upload deferred.
     * Every other status (0 and 11 task records, 3 clones, 7 new records) is still in progress.
     */
    private static final int RECORD_SENT = 1;
    /**
     * Used both as an include and as an exclude set in getRecordsByStatus, so for one organization
     * the complete and in-progress lists split the records between them: status 6 is complete, 3
     * is in progress. A record whose status is NULL fails both IN and NOT IN in SQL and so appears
     * in neither list.
     */
    private static final List<Integer> RECORD_COMPLETE = Arrays.asList(1, 2, 5, 6, 8, 9, 10);
    /**
     * getRecordsToEncode returns records newly sent (1) together with those whose encoding failed
     * (8).
     */
    private static final List<Integer> RECORD_TO_ENCODE = Arrays.asList(1, 8);
    /**
     * Records that are encoded (5), whose upload failed (9) or whose upload was deferred (10) all
     * come back from getRecordsToUpload.
     */
    private static final List<Integer> RECORD_TO_UPLOAD = Arrays.asList(5, 9, 10);

    private static final String PREF_ORGANIZATION_FLAG = "organization_flag";
    /**
     * Prefix of the last-sync keys; the full key is the prefix, the table name, "_" and the
     * organization, e.g. last_sync_operators_org1.
     */
    private static final String PREF_LAST_SYNC = "last_sync_";

    /**
     * Guarded by the synchronized getInstance.
     */
    private static DataManager instance = null;

    private final Context context;
    private final DataStoreHelper helper;
    /**
     * The one writable connection, opened in the constructor; the session below runs every query
     * over it.
     */
    private final SQLiteDatabase db;
    /**
     * Every DAO used here comes from this session, so its cached entities are shared by all
     * callers of DataManager; clearAllCache empties that cache.
     */
    private final DaoSession daoSession;

    /**
     * Opening runs on whichever thread first calls getInstance, so that call carries the cost of
     * opening the database.
     */
    private DataManager(Context context) {
        this.context = context;
        this.helper = new DataStoreHelper(context);
        this.db = helper.getWritableDatabase();
        this.daoSession = new NabuDatabase(db).newSession();
    }

    /**
     * Synchronized so two threads cannot build two instances with two connections; only the
     * application context is kept, so the instance holds no activity, and the context given to
     * later calls is ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Entities loaded through the returned session share the cache that clearAllCache empties.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    // ---------------------------------------------------------------- store and settings

    public boolean isDbOpen() {
        // isOpen turns false once the connection has been closed.
        return db != null && db.isOpen();
    }

    /**
     * Empties every table of the store; the schema stays.
     */
    public void clearAllDbData() {
        // The table names are all collected and the cursor closed before any delete runs.
        List<String> tables = new ArrayList<String>();
        // Lists the user tables: SQLite's own sqlite_ tables and Android's android_metadata are
        // left out, so only app data is deleted and the schema stays.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[] { "table", "sqlite_%", "android_metadata" });
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // All deletes share one transaction: if any delete throws, endTransaction runs without
        // setTransactionSuccessful and every table keeps its rows.
        db.beginTransaction();
        try {
            for (String table : tables) {
                // Quoting the name lets a table whose name is an SQL keyword be deleted too.
                db.delete("'" + table + "'", null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Without this, load could still return cached entities of rows that no longer exist.
        clearAllCache();
    }

    /**
     * Drops the entities held in the session's identity scopes, so later loads read the database.
     */
    public void clearAllCache() {
        daoSession.clear();
    }

    /**
     * Ends the stored data of a sign-in: the organization settings fetched for it are removed;
     * the next sign-in fetches them again.
     */
    public void removeSession(String sessionId) {
        Log.i(TAG, "removeSession " + sessionId);
        // Every organization-settings row is deleted, whatever the session; the id only appears in
        // the log.
        daoSession.getOrganizationSettingsDao().deleteAll();
    }

    private SharedPreferences getPreferences() {
        // Looked up on each call; Android hands back the same cached preferences object each time.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean2(String key, boolean defaultValue) {
        // A plain read of any key of the default preferences; a missing key gives defaultValue.
        return getPreferences().getBoolean(key, defaultValue);
    }

    public boolean isOrganizationFlag() {
        // False until setOrganizationFlag(true) has been stored.
        return getPreferences().getBoolean(PREF_ORGANIZATION_FLAG, false);
    }

    public void setOrganizationFlag(boolean flag) {
        // commit, unlike apply, finishes writing the value before it returns.
        getPreferences().edit().putBoolean(PREF_ORGANIZATION_FLAG, flag).commit();
    }

    // ---------------------------------------------------------------- sync bookkeeping

    private static <T> boolean hasPending(AbstractDao<T, ?> dao, Property orgProperty, Property flagsProperty,
            String orgId) {
        // One query counts the organization's rows whose flags are 1 or 4; e.g. one operator
        // flagged 4 makes it true, while rows flagged 0 or any other value never count.
        return dao.queryBuilder().where(orgProperty.eq(orgId), flagsProperty.in(ACTION_CREATE, ACTION_DELETE))
                .count() > 0;
    }

    /**
     * Shared pruning query for the list downloads: the caller passes the server ids just received
     * for the organization.
     */
    private static <T> List<T> getSyncedNotIn(AbstractDao<T, ?> dao, Property orgProperty, Property serverIdProperty,
            String orgId, Collection<Long> serverIds) {
        return dao.queryBuilder().where(orgProperty.eq(orgId), serverIdProperty.notIn(serverIds),
                serverIdProperty.notEq(UNSYNCED_SERVER_ID), serverIdProperty.notEq(UNKNOWN_SERVER_ID)).list();
    }

    /**
     * Stores the server's last-modified time per table and organization, replacing the row
     * stored before for the same pair. LastModified keeps the table in tableName, the time in
     * modified and the organization in modifiedBy.
     */
    public void insertLastModified(List<LastModified> list) {
        // One row per table and organization is kept: the item takes over the id of the matching
        // stored row so update overwrites it; with no match a new row is inserted.
        LastModifiedDao dao = daoSession.getLastModifiedDao();
        for (LastModified item : list) {
            LastModified stored = findLastModified(item.getTableName(), item.getModifiedBy());
            if (stored != null) {
                item.setId(stored.getId());
                dao.update(item);
            } else {
                dao.insert(item);
            }
        }
    }

    /**
     * Matches on the entityName and orgId columns; the first of several matches wins.
     */
    private LastModified findLastModified(String tableName, String orgId) {
        List<LastModified> list = daoSession.getLastModifiedDao().queryBuilder()
                .where(LastModifiedDao.Properties.entityName.eq(tableName), LastModifiedDao.Properties.orgId.eq(orgId))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * True when the server reports a change of this table after the last successful sync of the
     * organization, or when either time is unknown.
     */
    public boolean isRecordDue(String tableName, String orgId) {
        // -1 stands for never synced, and such a table is always due.
        long synced = getPreferences().getLong(PREF_LAST_SYNC + tableName + "_" + orgId, -1L);
        LastModified lastModified = findLastModified(tableName, orgId);
        if (synced == -1L || lastModified == null || lastModified.getModified() == null) {
            return true;
        }
        // Example: last sync at 1000 ms and a server change at 1500 ms give true; a change at 900
        // or exactly 1000 gives false. The sync time comes from this device's clock and the change
        // time from the server.
        return lastModified.getModified().getTime() > synced;
    }

    public void markSynced(String tableName, String orgId) {
        // Records the device time now, which isRecordDue compares with later server change times.
        getPreferences().edit().putLong(PREF_LAST_SYNC + tableName + "_" + orgId, System.currentTimeMillis()).commit();
    }

    public void markRecordSynced(String tableName, String orgId) {
        // Same key and effect as markSynced.
        markSynced(tableName, orgId);
    }

    /**
     * True when the table holds rows of the organization that were created or deleted locally
     * and not yet sent.
     */
    public boolean hasTableChanges(String tableName, String orgId) {
        // Only the operators and jobTitles tables are checked; any other name, null included,
        // gives false.
        if ("operators".equals(tableName)) {
            return hasPendingOperators(orgId);
        } else if ("jobTitles".equals(tableName)) {
            return hasPendingJobTitles(orgId);
        }
        return false;
    }

    /**
     * After a bulk upload: rows marked deleted go, the other change marks are cleared.
     */
    public void clearTableChanges(String tableName, String orgId) {
        if ("operators".equals(tableName)) {
            OperatorDao dao = daoSession.getOperatorDao();
            // Rows flagged deleted are removed first, in one transaction.
            dao.deleteInTx(getOperators(orgId, ACTION_DELETE));
            List<Operator> created = getOperators(orgId, ACTION_CREATE);
            // Each row still flagged as created gets status 0 written, and all are updated
            // together in one transaction.
            for (Operator operator : created) {
                operator.setStatus(0);
            }
            dao.updateInTx(created);
        } else if ("jobTitles".equals(tableName)) {
            // Same two steps as for operators, with each created job title's flags reset to 0 so
            // hasPendingJobTitles no longer counts it.
            JobTitlesDao dao = daoSession.getJobTitlesDao();
            dao.deleteInTx(getJobTitles(orgId, ACTION_DELETE));
            List<JobTitle> created = getJobTitles(orgId, ACTION_CREATE);
            for (JobTitle jobTitle : created) {
                jobTitle.setFlags(0);
            }
            dao.updateInTx(created);
        }
    }

    // ---------------------------------------------------------------- organizations and users

    public Organization getOrganization(String orgId) {
        // Organizations are keyed by a String id.
        return daoSession.getOrganizationDao().load(orgId);
    }

    public Organization getOrganizationById(String orgId) {
        return getOrganization(orgId);
    }

    /** FarmRequest reads its client by local id under this name. */
    public Client getOrganizationById(long clientId) {
        return getClient(clientId);
    }

    /**
     * Organizations of the user on any server, active ones first, then by name.
     */
    public List<Organization> getOrganizationsForUser(User user, String orgId) {
        // A user without a user id is matched by user name; a null user, or one with no stored
        // row, yields a new empty list.
        User stored = user == null ? null : user.getUserId() != null ? user : findUser(user);
        if (stored == null) {
            return new ArrayList<Organization>();
        }
        // greenDAO's queryRaw appends this text to its SELECT of the organization table aliased T,
        // so the leading comma joins the link table U; the order puts active organizations first
        // (DESC) and then sorts names without regard to case.
        String query = ", USER__ORGANIZATION U WHERE U." + User_OrganizationDao.Properties.userIdProp.columnName
                + " = ? AND T." + com.welvavex.ag.nabu.dao.OrganizationDao.Properties.key.columnName + " = U."
                + User_OrganizationDao.Properties.orgIdProp.columnName + " ORDER BY T."
                + com.welvavex.ag.nabu.dao.OrganizationDao.Properties.active.columnName + " DESC, T."
                + com.welvavex.ag.nabu.dao.OrganizationDao.Properties.name.columnName + " COLLATE NOCASE ASC";
        // The user id is bound as a string argument.
        return daoSession.getOrganizationDao().queryRaw(query, String.valueOf(stored.getUserId()));
    }

    /** The stored row of a user not read from the store, found by user name; null when none. */
    private User findUser(User user) {
        // The first row with that user name is used when several exist.
        List<User> list = daoSession.getUserDao().queryBuilder()
                .where(com.welvavex.ag.nabu.dao.UserDao.Properties.userNameProp.eq(user.getUserName())).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the signed-in user, the organisations the server lists for it and the user's links to
     * them; links to organisations no longer listed are removed.
     */
    public void saveOrganizations(User user, List<Organization> list) {
        // The user is saved first, so it has an id before its links are written.
        saveUser(user);
        saveOrganizations(list, daoSession.getOrganizationDao());
        User_OrganizationDao dao = daoSession.getUserOrganizationDao();
        // All links of the user go and one is inserted per listed organization, so afterwards the
        // links match the list exactly.
        dao.deleteInTx(dao.getByUserId(user.getUserId()));
        for (Organization organization : list) {
            dao.insert(new UserOrganization(null, null, organization.getKey(), user.getUserId()));
        }
    }

    public List<Organization> getOrganizations(User user, String authToken) {
        return getOrganizationsForUser(user, authToken);
    }

    public long saveUser(User user) {
        // A user without id that matches a stored user name takes that row's id, so
        // insertOrReplace overwrites it instead of adding a second user; a user with an id is
        // stored as given.
        User stored = user.getUserId() == null ? findUser(user) : null;
        if (stored != null) {
            user.setUserId(stored.getUserId());
        }
        // Returns the row id; greenDAO also sets it on the user, which saveOrganizations relies on
        // when it writes the links.
        return daoSession.getUserDao().insertOrReplace(user);
    }

    /**
     * Organization settings come as (code, name) pairs, with the settings id as description. A
     * pair stored before under the same code and id is overwritten.
     */
    public void saveOrganizationSettings(List<Currency2> list) {
        // Each pair costs one lookup query; there is no transaction around the loop.
        OrganizationSettingsDao dao = daoSession.getOrganizationSettingsDao();
        for (Currency2 item : list) {
            List<Currency2> stored = dao.queryBuilder().where(OrganizationSettingsDao.Properties.code.eq(item.getCode()),
                    OrganizationSettingsDao.Properties.description.eq(item.getDescription())).list();
            if (stored.isEmpty()) {
                dao.insert(item);
            } else {
                // Taking the stored key makes update overwrite that row.
                item.setKey(stored.get(0).getKey());
                dao.update(item);
            }
        }
    }

    /**
     * The currency setting, the one stored under this id first, else the last one stored; its
     * name holds the ISO currency code. Null when no currency setting is stored.
     */
    public Currency2 getCurrencyCode(String id) {
        // SQLite's LIKE matches any code containing currency without regard to ASCII case; highest
        // ids come first.
        List<Currency2> list = daoSession.getOrganizationSettingsDao().queryBuilder()
                .where(OrganizationSettingsDao.Properties.code.like("%currency%"))
                .orderDesc(OrganizationSettingsDao.Properties.id).list();
        // Example: rows id 5 with description B and id 3 with description A; id A returns row 3,
        // id C or null returns row 5.
        for (Currency2 currency : list) {
            if (id != null && id.equals(currency.getDescription())) {
                return currency;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- clients

    public Client getClient(long id) {
        // load may return the instance already cached in the session.
        return daoSession.getClientDao().load(id);
    }

    public Client getClientById(long id) {
        return getClient(id);
    }

    public Client getClientById(long serverId, String orgId) {
        // Looks up by the server id within the organization, not by local key.
        return findClientForOrg(daoSession.getClientDao(), serverId, orgId);
    }

    public Client getClientByServerId(long serverId, String orgId) {
        return getClientById(serverId, orgId);
    }

    /**
     * The organization's stand-in client for farms without a known client; made on first use.
     */
    public Client getDefaultClient(String orgId) {
        ClientDao dao = daoSession.getClientDao();
        Client client = findClientForOrg(dao, UNKNOWN_SERVER_ID, orgId);
        if (client == null) {
            // Client keeps its server id in contactId, flags in tier, isRetired in enabled and
            // its organization in regionCode (ClientDao).
            client = new Client();
            // The name is the localized unknown string at creation time; a later language change
            // does not rename it.
            client.setName(context.getString(R.string.unknown));
            // -2 is the server id getSyncedNotIn skips, so deleteClientsNotInList never removes
            // this row.
            client.setContactId(UNKNOWN_SERVER_ID);
            client.setRegionCode(orgId);
            client.setTier(0);
            client.setEnabled(false);
            // insert sets the new local id on the client before it is returned.
            dao.insert(client);
        }
        return client;
    }

    public Client getClientByOrgId(String orgId) {
        return getDefaultClient(orgId);
    }

    public void insertOrUpdateClients(List<Client> list, String orgId) {
        saveClients(list, daoSession.getClientDao(), orgId);
    }

    public long insertOrUpdateClient(Client client) {
        // A client with a key replaces the stored row of that key, one without is inserted; the
        // row id is returned.
        return daoSession.getClientDao().insertOrReplace(client);
    }

    public long saveClient(Client client) {
        return insertOrUpdateClient(client);
    }

    public void updateClient(Client client) {
        // update needs the client to carry a key.
        daoSession.getClientDao().update(client);
    }

    public void deleteClient(long id) {
        daoSession.getClientDao().deleteByKey(id);
    }

    /**
     * load can hand back the cached instance; refresh rereads its columns from the database into
     * that same object, so every holder of it sees the stored values.
     */
    public Client reloadClient(long id) {
        Client client = getClient(id);
        if (client != null) {
            daoSession.getClientDao().refresh(client);
        }
        return client;
    }

    /**
     * Removes the organization's synced clients that the server no longer lists.
     */
    public void deleteClientsNotInList(List<Client> list, String orgId) {
        Set<Long> ids = new HashSet<Long>();
        for (Client client : list) {
            // Collects the server ids of the downloaded list, read through getContactId.
            ids.add(client.getContactId());
        }
        ClientDao dao = daoSession.getClientDao();
        dao.deleteInTx(getSyncedNotIn(dao, ClientDao.Properties.orgId, ClientDao.Properties.serverId, orgId, ids));
    }

    public boolean isClientNameTaken(String name, String orgId) {
        return hasClient(daoSession.getClientDao(), name, orgId);
    }

    public List<Client> getClientsByAction(String orgId, int action) {
        return getClientsByType(orgId, daoSession.getClientDao(), action);
    }

    public boolean hasPendingClients(String orgId) {
        // True when any client of the organization is flagged created or deleted locally.
        return hasPending(daoSession.getClientDao(), ClientDao.Properties.orgId, ClientDao.Properties.flags, orgId);
    }

    // ---------------------------------------------------------------- farms

    public Farm getFarm(long id) {
        return daoSession.getFarmDao().load(id);
    }

    public Farm getFarmById(long id) {
        return getFarm(id);
    }

    public Farm getFarmById(long serverId, String orgId) {
        // By server id within the organization.
        return findFarmForClient(daoSession.getFarmDao(), serverId, orgId);
    }

    public Farm getFarmByServerId(long serverId, String orgId) {
        return getFarmById(serverId, orgId);
    }

    public List<Farm> getFarmsForClient(long clientId) {
        // All farms of the client, retired or flagged ones included.
        return daoSession.getFarmDao().queryBuilder().where(FarmDao.Properties.clientId.eq(clientId)).list();
    }

    /**
     * The client's stand-in farm for fields without a known farm; made on first use.
     */
    public Farm getDefaultFarm(long clientId, String orgId) {
        List<Farm> list = daoSession.getFarmDao().queryBuilder().where(FarmDao.Properties.clientId.eq(clientId),
                FarmDao.Properties.serverId.eq(UNKNOWN_SERVER_ID), FarmDao.Properties.orgId.eq(orgId)).list();
        if (list.isEmpty()) {
            // First use creates it.
            return createUnknownFarm(clientId, orgId);
        }
        return list.get(0);
    }

    /**
     * Always inserts a new farm; getDefaultFarm looks for an existing one first.
     */
    public Farm createUnknownFarm(long clientId, String orgId) {
        // Farm keeps its server id in contactId, client in ownerId, organization in typeCode,
        // flags in status and isRetired in archived (FarmDao).
        Farm farm = new Farm();
        farm.setName(context.getString(R.string.unknown));
        // -2 keeps the farm out of deleteFarmsNotInList.
        farm.setContactId(UNKNOWN_SERVER_ID);
        farm.setOwnerId(clientId);
        farm.setTypeCode(orgId);
        farm.setStatus(0);
        farm.setArchived(false);
        // insert sets the local id on the farm.
        daoSession.getFarmDao().insert(farm);
        return farm;
    }

    public void insertOrUpdateFarms(List<Farm> list, String orgId) {
        saveFarms(list, daoSession.getFarmDao(), orgId);
    }

    public long insertOrUpdateFarm(Farm farm) {
        return daoSession.getFarmDao().insertOrReplace(farm);
    }

    public long saveFarm(Farm farm) {
        return insertOrUpdateFarm(farm);
    }

    public void updateFarm(Farm farm) {
        daoSession.getFarmDao().update(farm);
    }

    public void deleteFarm(long id) {
        daoSession.getFarmDao().deleteByKey(id);
    }

    public Farm reloadFarm(long id) {
        Farm farm = getFarm(id);
        if (farm != null) {
            daoSession.getFarmDao().refresh(farm);
        }
        return farm;
    }

    public void deleteFarmsNotInList(List<Farm> list, String orgId) {
        // Same pruning as deleteClientsNotInList, with each farm's server id read through
        // getContactId.
        Set<Long> ids = new HashSet<Long>();
        for (Farm farm : list) {
            ids.add(farm.getContactId());
        }
        FarmDao dao = daoSession.getFarmDao();
        dao.deleteInTx(getSyncedNotIn(dao, FarmDao.Properties.orgId, FarmDao.Properties.serverId, orgId, ids));
    }

    /**
     * True while a farm of this client and name, created locally, still waits to be sent.
     */
    public boolean isFarmPending(long clientId, String name, String orgId) {
        // Scans every farm of the organization flagged created, whatever its client.
        List<Farm> list = getFarmsByAction(orgId, ACTION_CREATE);
        for (Farm farm : list) {
            // getOwnerId is unboxed after the null check; names compare without regard to case, so
            // "North" matches "north", and a null name matches nothing.
            if (farm.getOwnerId() != null && farm.getOwnerId() == clientId && name != null
                    && name.equalsIgnoreCase(farm.getName())) {
                return true;
            }
        }
        return false;
    }

    public List<Farm> getFarmsByAction(String orgId, int action) {
        return getFarmsByType(orgId, daoSession.getFarmDao(), action);
    }

    public boolean hasPendingFarms(String orgId) {
        return hasPending(daoSession.getFarmDao(), FarmDao.Properties.orgId, FarmDao.Properties.flags, orgId);
    }

    // ---------------------------------------------------------------- fields and boundaries

    public Field getField(long id) {
        return daoSession.getFieldDao().load(id);
    }

    public Field getField(long serverId, String orgId) {
        // By server id within the organization.
        return findFieldForFarm(daoSession.getFieldDao(), serverId, orgId);
    }

    public Field getFieldById(long id) {
        return getField(id);
    }

    public Field getFieldById(long serverId, String orgId) {
        return getField(serverId, orgId);
    }

    public Field getFieldByServerId(long serverId, String orgId) {
        return getField(serverId, orgId);
    }

    public Field findField(long id) {
        return getField(id);
    }

    public List<Field> getFieldsForFarm(long farmId) {
        // Every field of the farm, retired or flagged ones included.
        return daoSession.getFieldDao().queryBuilder().where(FieldDao.Properties.farmId.eq(farmId)).list();
    }

    public void insertOrUpdateFields(List<Field> list, String orgId) {
        saveFields(list, daoSession.getFieldDao(), orgId);
    }

    public long insertOrUpdateField(Field field) {
        return daoSession.getFieldDao().insertOrReplace(field);
    }

    public long saveField(Field field) {
        return insertOrUpdateField(field);
    }

    /**
     * Writes every column of the field; the sync marks its status through this.
     */
    public void updateField(Field field) {
        daoSession.getFieldDao().update(field);
    }

    public void deleteField(long id) {
        daoSession.getFieldDao().deleteByKey(id);
    }

    public Field reloadField(long id) {
        // Same refresh as reloadClient.
        Field field = getField(id);
        if (field != null) {
            daoSession.getFieldDao().refresh(field);
        }
        return field;
    }

    public void deleteFieldsNotInList(List<Field> list, String orgId) {
        Set<Long> ids = new HashSet<Long>();
        for (Field field : list) {
            // Fields give their server id directly.
            ids.add(field.getServerId());
        }
        FieldDao dao = daoSession.getFieldDao();
        // Same pruning as for clients: -1, -2 and NULL server ids stay.
        dao.deleteInTx(getSyncedNotIn(dao, FieldDao.Properties.orgId, FieldDao.Properties.serverId, orgId, ids));
    }

    /**
     * True while a field of this farm and name, created locally, still waits to be sent.
     */
    public boolean isFieldPending(long farmId, String name, String orgId) {
        // Same check as isFarmPending, against the field's farm id; case-insensitive name, null
        // name never matches.
        List<Field> list = getFieldsByAction(orgId, ACTION_CREATE);
        for (Field field : list) {
            if (field.getFarmId() != null && field.getFarmId() == farmId && name != null
                    && name.equalsIgnoreCase(field.getName())) {
                return true;
            }
        }
        return false;
    }

    public List<Field> getFieldsByAction(String orgId, int action) {
        return getFieldsByType(orgId, daoSession.getFieldDao(), action);
    }

    public boolean hasPendingFields(String orgId) {
        return hasPending(daoSession.getFieldDao(), FieldDao.Properties.orgId, FieldDao.Properties.flags, orgId);
    }

    public Boundary getBoundary(Long id) {
        return daoSession.getBoundaryDao().load(id);
    }

    public List<Boundary> getBoundariesForField(long fieldId) {
        return getBoundaries(fieldId, daoSession.getBoundaryDao());
    }

    public void insertOrUpdateBoundaries(List<Boundary> list) {
        // Owners whose stored boundaries have already been cleared in this call.
        Set<Long> replaced = new HashSet<Long>();
        for (Boundary boundary : list) {
            // Boundaries of a field new to this sync are read before the field is stored.
            if (boundary.getOwnerId() == null && boundary.getServerFieldId() != null) {
                // The boundary's kind code is passed as the organization of the field lookup.
                boundary.setField(getFieldByServerId(boundary.getServerFieldId(), boundary.getKindCode()));
            }
            // A field's fetched boundaries replace the ones stored for it.
            if (boundary.getId() == null && boundary.getOwnerId() != null && replaced.add(boundary.getOwnerId())) {
                // replaced.add is false for an owner seen before, so stored boundaries are deleted
                // once per field: three new boundaries of field 7 cause one delete, then all three
                // are saved. Boundaries that already have an id do not trigger the delete.
                daoSession.getBoundaryDao().deleteInTx(getBoundariesForField(boundary.getOwnerId()));
            }
        }
        saveBoundaries(list, daoSession.getBoundaryDao());
    }

    public void deleteBoundary(long id) {
        daoSession.getBoundaryDao().deleteByKey(id);
    }

    // ---------------------------------------------------------------- templates and categories

    public List<Template> getTemplates(String orgId) {
        return getTemplatesForCategory(orgId, daoSession.getTemplateCategoryDao(), daoSession.getTemplateDao());
    }

    public Template getTemplate(long id) {
        return daoSession.getTemplateDao().load(id);
    }

    public Template getTemplateById(long id) {
        return getTemplate(id);
    }

    /**
     * Template types are the operation types stored by saveOperationTypes; null for a type the
     * app does not know.
     */
    public Template getTemplateType(long id) {
        return getTemplate(id);
    }

    public void saveTemplates(List<Template> list) {
        saveTemplates(list, daoSession.getTemplateDao());
    }

    public void saveOperationTypes(List<Template> list) {
        // Operation types go to the template table like any template.
        saveTemplates(list);
    }

    /**
     * Each template of the organization with its categories, keyed by template category id in
     * the order they were stored.
     */
    public List<TemplateHolder> getTemplateHolders(String orgId) {
        List<Template> templates = getTemplates(orgId);
        List<TemplateHolder> holders = new ArrayList<TemplateHolder>(templates.size());
        for (Template template : templates) {
            // LinkedHashMap keeps the order of getTemplateCategoryForOrg.
            LinkedHashMap<Long, Category> entries = new LinkedHashMap<Long, Category>();
            for (TemplateCategory templateCategory : getTemplateCategoryForOrg(template.getId(), orgId)) {
                Category category = getCategoryById(templateCategory.getCategoryId());
                // A template category whose category row is missing is left out, so a holder may
                // have fewer entries than the template has categories, or none.
                if (category != null) {
                    entries.put(templateCategory.getId(), category);
                }
            }
            holders.add(new TemplateHolder(template, entries));
        }
        return holders;
    }

    public List<TemplateCategory> getTemplateCategoryForOrg(long templateId, String orgId) {
        return getTemplateCategories(orgId, templateId, daoSession.getTemplateCategoryDao());
    }

    public void insertTemplateCategory(TemplateCategory templateCategory) {
        updateTemplateCategory(templateCategory, daoSession.getTemplateCategoryDao());
    }

    public Category getCategoryById(long id) {
        return daoSession.getCategoryDao().load(id);
    }

    public void saveCategory(Category category) {
        saveCategory(category, daoSession.getCategoryDao());
    }

    public void saveCategoryInputField(CategoryInputField categoryInputField) {
        updateCategoryInputField(categoryInputField, daoSession.getCategoryInputFieldDao());
    }

    public List<CategoryInputField> getCategoryInputFields(long templateCategoryId) {
        return getCategoryInputFields(templateCategoryId, daoSession.getCategoryInputFieldDao());
    }

    /**
     * The customization of one property of a template category, or null.
     */
    public TemplateCategoryCustomization getCategoryCustomization(long templateCategoryId, String property) {
        // Matches template category id and property name; the first match wins if several exist.
        List<TemplateCategoryCustomization> list = daoSession.getTemplateCategoryCustomizationDao().queryBuilder()
                .where(TemplateCategoryCustomizationDao.Properties.categoryId.eq(templateCategoryId),
                        TemplateCategoryCustomizationDao.Properties.property.eq(property))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public TemplateCategoryCustomization findCategoryCustomization(long templateCategoryId, String property) {
        // Same lookup as getCategoryCustomization, as are the two aliases below.
        return getCategoryCustomization(templateCategoryId, property);
    }

    public TemplateCategoryCustomization getTemplateCategoryCustomization(long templateCategoryId, String property) {
        return getCategoryCustomization(templateCategoryId, property);
    }

    public TemplateCategoryCustomization getTemplateCustomization(long templateCategoryId, String property) {
        return getCategoryCustomization(templateCategoryId, property);
    }

    public void insertTemplateCategoryCustomization(TemplateCategoryCustomization customization) {
        saveTemplateCategoryCustomization(daoSession.getTemplateCategoryCustomizationDao(), customization);
    }

    public void saveCategoryCustomizations(List<TemplateCategoryCustomization> list) {
        saveTemplateCategoryCustomizations(daoSession.getTemplateCategoryCustomizationDao(), list);
    }

    // ---------------------------------------------------------------- input fields and defaults

    public InputField getInputField(long id) {
        return daoSession.getInputFieldDao().load(id);
    }

    public void insertOrUpdateInputField(InputField inputField) {
        saveInputField(inputField, daoSession.getInputFieldDao());
    }

    /**
     * A field whose list holds translatable labels: it draws its values from a picklist.
     */
    public boolean isTranslatablePicklist(long inputFieldId) {
        // TemplateItemLoader stores a field's static list as the Resource with the field's id
        return getResourceById(inputFieldId) != null;
    }

    /**
     * Picklist data types (9 single, 19 multiple) show label keys that are localized for display.
     */
    public boolean isLocalizable(long dataType) {
        // Example: 9 and 19 give true; 10 or any other type gives false.
        return dataType == 9 || dataType == 19;
    }

    /**
     * The default value of an input field in a template; default values are kept per template,
     * not per organization. With create set, a missing one is stored empty and returned.
     */
    public DefaultValue getDefaultValue(long templateId, long inputFieldId, String orgId, boolean create) {
        DefaultValueDao dao = daoSession.getDefaultValueDao();
        // Matches template and input field; the first row wins.
        List<DefaultValue> list = dao.queryBuilder().where(DefaultValueDao.Properties.templateId.eq(templateId),
                DefaultValueDao.Properties.inputFieldId.eq(inputFieldId)).list();
        if (!list.isEmpty()) {
            return list.get(0);
        }
        DefaultValue value = null;
        // Without create a missing value gives null.
        if (create) {
            value = new DefaultValue();
            value.setTemplateId(templateId);
            value.setInputFieldId(inputFieldId);
            // insert gives the new row its id, so a caller such as setDefaultValue can update it
            // afterwards; its value starts unset.
            dao.insert(value);
        }
        return value;
    }

    /**
     * Sets the default value; with create set, a missing row is added.
     */
    public void setDefaultValue(long templateId, long inputFieldId, String value, String orgId, boolean create) {
        // With create false and no stored row, nothing is written and no error is raised.
        DefaultValue defaultValue = getDefaultValue(templateId, inputFieldId, orgId, create);
        if (defaultValue != null) {
            defaultValue.setValue(value);
            daoSession.getDefaultValueDao().update(defaultValue);
        }
    }

    public void insertOrUpdateDefaultValue(long templateId, long inputFieldId, String value, String orgId,
            boolean create) {
        setDefaultValue(templateId, inputFieldId, value, orgId, create);
    }

    // ---------------------------------------------------------------- picklists and resources

    public Resource getResourceById(long id) {
        return daoSession.getResourceDao().load(id);
    }

    public Resource getResource(long id) {
        return getResourceById(id);
    }

    public long insertResource(Resource resource) {
        // A resource with the key of a stored one overwrites it.
        return daoSession.getResourceDao().insertOrReplace(resource);
    }

    public long saveResource(Resource resource) {
        return insertResource(resource);
    }

    public List<Picklist> getPicklists() {
        // Every entry of every picklist, unfiltered.
        return daoSession.getPicklistDao().loadAll();
    }

    public Picklist getPicklistByKey(long key) {
        return daoSession.getPicklistDao().load(key);
    }

    public Picklist getPicklistById(long key) {
        return getPicklistByKey(key);
    }

    /**
     * The entry of a picklist resource whose label (its string key) is the given one.
     */
    public Picklist getPicklistByCategory(String label, long resourceId) {
        // Linear scan of the resource's entries; the first with an equal label wins, and a null
        // label matches nothing.
        for (Picklist picklist : getPicklists(resourceId, daoSession.getPicklistDao())) {
            if (label != null && label.equals(picklist.getLabel())) {
                return picklist;
            }
        }
        return null;
    }

    public long insertPicklist(Picklist picklist) {
        // Plain insert: a picklist whose key is already stored makes SQLite refuse the row.
        return daoSession.getPicklistDao().insert(picklist);
    }

    /**
     * Stores picklist entries; an entry of the same resource and id as a stored one replaces it.
     */
    public void savePicklists(List<Picklist> list) {
        com.welvavex.ag.nabu.dao.PicklistDao dao = daoSession.getPicklistDao();
        for (Picklist picklist : list) {
            Picklist stored = null;
            // Candidates are the entries of the same category key; the one whose version equals
            // the new entry's version is replaced.
            for (Picklist candidate : getPicklists(picklist.getCategoryKey(), dao)) {
                // A null version never matches, so such an entry is always inserted as a new row.
                if (candidate.getVersion() != null && candidate.getVersion().equals(picklist.getVersion())) {
                    stored = candidate;
                    break;
                }
            }
            if (stored == null) {
                dao.insert(picklist);
            } else {
                // Taking the stored key makes update overwrite that entry.
                picklist.setKey(stored.getKey());
                dao.update(picklist);
            }
        }
    }

    public PicklistResult searchPicklist(long resourceId, String value, boolean addNoneValue) {
        // context is the application context kept by getInstance; the resource id is narrowed to
        // int for the helper.
        return getPicklistResult(value, daoSession.getCropDao(), (int) resourceId, daoSession.getDependencyMappingDao(),
                daoSession.getPicklistDao(), (NabuApplication) context, addNoneValue);
    }

    /**
     * The attribute type of a picklist resource with this label, or null.
     */
    public PicklistAttributeInfo getAttributeType(long resourceId, String label) {
        // Loads the whole attribute-info table on each call and scans it.
        for (PicklistAttributeInfo info : daoSession.getPicklistAttributeInfoDao().loadAll()) {
            // getAttributeTypeKey is unboxed after its null check; a null label matches nothing.
            if (info.getAttributeTypeKey() != null && info.getAttributeTypeKey() == resourceId && label != null
                    && label.equals(info.getLabel())) {
                return info;
            }
        }
        return null;
    }

    public PicklistAttributeInfo getPicklistAttributeInfo(long resourceId, String label) {
        return getAttributeType(resourceId, label);
    }

    public PicklistAttributeInfo findRecordAttribute(long resourceId, String label) {
        return getAttributeType(resourceId, label);
    }

    public long insertAttributeType(PicklistAttributeInfo info) {
        return daoSession.getPicklistAttributeInfoDao().insert(info);
    }

    public long insertPicklistAttribute(PicklistAttribute attribute) {
        return daoSession.getPicklistAttributeDao().insert(attribute);
    }

    /**
     * The mapping file is stored whole: the rows stored before are replaced.
     */
    public void saveDependencyMappings(List<Setting> list) {
        com.welvavex.ag.nabu.dao.DependencyMappingDao dao = daoSession.getDependencyMappingDao();
        // deleteAll and insertInTx are two separate steps, so between them the table is empty.
        dao.deleteAll();
        dao.insertInTx(list);
    }

    // ---------------------------------------------------------------- records

    public Record2 getRecord(long id) {
        return daoSession.getRecordDao().load(id);
    }

    public Record2 getRecordById(long id) {
        return getRecord(id);
    }

    public Record2 getRecord(String taskId) {
        // Matches on task id; the first row wins if several share it.
        List<Record2> list = daoSession.getRecordDao().queryBuilder().where(RecordDao.Properties.TaskId.eq(taskId))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public Record2 getRecordByTaskId(String taskId) {
        return getRecord(taskId);
    }

    public long storeRecord(Record2 record) {
        return daoSession.getRecordDao().insertOrReplace(record);
    }

    public long saveRecord(Record2 record) {
        return storeRecord(record);
    }

    public void updateRecord(Record2 record) {
        // Writes every column of the record; it needs a key.
        daoSession.getRecordDao().update(record);
    }

    /**
     * 1 when the organization already has a record of this template made before the given time
     * (a previous task whose resources can be reused), otherwise 0.
     */
    public int saveRecord(String orgId, Date date, long templateId) {
        // le includes a record created at exactly the given time. Example: records created at 9:00
        // and 11:00 with a 10:00 date give count 1 and return 1; an 8:00 date gives 0.
        long count = daoSession.getRecordDao().queryBuilder().where(RecordDao.Properties.OrgId.eq(orgId),
                RecordDao.Properties.TemplateId.eq(templateId), RecordDao.Properties.CreatedTime.le(date)).count();
        return count > 0 ? 1 : 0;
    }

    public Record2 getLastRecord(long templateId, String orgId) {
        // The highest local id counts as last; limit(1) keeps the query to one row.
        List<Record2> list = daoSession.getRecordDao().queryBuilder()
                .where(RecordDao.Properties.OrgId.eq(orgId), RecordDao.Properties.TemplateId.eq(templateId))
                .orderDesc(RecordDao.Properties.Id).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public Record2 cloneRecord(long recordId, String label) {
        return copyRecord(daoSession.getRecordDao(), daoSession.getRecordAttributeDao(), recordId, label);
    }

    private List<Record2> getRecordsByStatus(String orgId, Collection<Integer> statuses, boolean included) {
        // A null organization gives null, not an empty list; filterByType passes the null on.
        if (orgId == null) {
            return null;
        }
        QueryBuilder<Record2> qb = daoSession.getRecordDao().queryBuilder();
        // The same status set either selects its records or excludes them.
        qb.where(RecordDao.Properties.OrgId.eq(orgId),
                included ? RecordDao.Properties.Status.in(statuses) : RecordDao.Properties.Status.notIn(statuses));
        // Highest id first.
        qb.orderDesc(RecordDao.Properties.Id);
        return qb.list();
    }

    public List<Record2> getCompleteRecords(String orgId) {
        return filterByType(getRecordsByStatus(orgId, RECORD_COMPLETE, true));
    }

    public List<Record2> getInProgressRecords(String orgId) {
        return filterByType(getRecordsByStatus(orgId, RECORD_COMPLETE, false));
    }

    /** The records of the types chosen in the list's filter (RecordFilter); all when "All" is chosen. */
    private List<Record2> filterByType(List<Record2> records) {
        // With nothing to filter, or "All" chosen, the list passes through unchanged.
        if (records == null || com.welvavex.ag.nabu.record.filter.RecordFilter.isAllSelected(context)) {
            return records;
        }
        List<Long> templateIds = com.welvavex.ag.nabu.record.filter.RecordFilter.getSelectedIds(context);
        List<Record2> list = new ArrayList<Record2>();
        for (Record2 record : records) {
            // Keeps the order of the input list.
            if (templateIds.contains(record.getTemplateId())) {
                list.add(record);
            }
        }
        return list;
    }

    public List<Record2> getRecordsToEncode(String orgId) {
        // Unlike the list views, no record-filter choice applies here.
        return getRecordsByStatus(orgId, RECORD_TO_ENCODE, true);
    }

    public List<Record2> getRecordsToUpload(String orgId) {
        // No record-filter choice applies here either.
        return getRecordsByStatus(orgId, RECORD_TO_UPLOAD, true);
    }

    /**
     * Takes the record out of the in-progress list and hands it to the encoder.
     */
    public void markRecordDeleted(long recordId) {
        Record2 record = getRecord(recordId);
        if (record != null) {
            // Writing 1 places the record in the complete set and in getRecordsToEncode; a missing
            // record leaves nothing changed.
            record.setCount(RECORD_SENT);
            updateRecord(record);
        }
    }

    public void clearRecordFlags(long recordId) {
        Record2 record = getRecord(recordId);
        if (record != null) {
            // Only the priority is reset.
            record.setPriority(0);
            updateRecord(record);
        }
    }

    /**
     * True when the stored task record of this organization is at least as new as the given
     * update time (milliseconds).
     */
    public boolean isTaskUpToDate(String taskId, String orgId, long updateTime) {
        // ge counts a stored update time equal to the given one. Example: stored 1500 ms and
        // updateTime 1500 give true; 1600 gives false.
        return daoSession.getRecordDao().queryBuilder().where(RecordDao.Properties.TaskId.eq(taskId),
                RecordDao.Properties.OrgId.eq(orgId), RecordDao.Properties.UpdateUtc.ge(new Date(updateTime)))
                .count() > 0;
    }

    /** The server's answer to an alert carries the task code and status of the record. */
    public Record2 getAlertRecord(long key) {
        return getRecord(key);
    }

    public void updateAlertRecord(Record2 record) {
        updateRecord(record);
    }

    // ---------------------------------------------------------------- record attributes

    public List<RecordAttribute> getRecordAttributes(long recordId, long inputFieldId) {
        return getRecordAttributes(recordId, inputFieldId, daoSession.getRecordAttributeDao());
    }

    public List<RecordAttribute> getRecordAttributesOfType(long recordId, long inputFieldId) {
        return getRecordAttributes(recordId, inputFieldId);
    }

    public List<RecordAttribute> getRecordAttributesByType(long recordId, long inputFieldId) {
        return getRecordAttributes(recordId, inputFieldId);
    }

    public List<RecordAttribute> getAttributesByRecordAndType(long recordId, long inputFieldId) {
        return getRecordAttributes(recordId, inputFieldId);
    }

    public List<RecordAttribute> getRecordAttributesByIds(long recordId, List<Integer> inputFieldIds) {
        // Matches any of the listed input-field ids.
        return getRecordAttributesByCodes(recordId, daoSession.getRecordAttributeDao(), inputFieldIds);
    }

    /**
     * The attribute of an input field under the given parent attribute of a record, or null.
     */
    public RecordAttribute findChildAttribute(long recordId, long inputFieldId, long parentId) {
        // The first of several matches wins.
        List<RecordAttribute> list = daoSession.getRecordAttributeDao().queryBuilder()
                .where(RecordAttributeDao.Properties.RecordId.eq(recordId),
                        RecordAttributeDao.Properties.InputFieldId.eq(inputFieldId),
                        RecordAttributeDao.Properties.ParentId.eq(parentId))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public long insertRecordAttribute(RecordAttribute attribute) {
        // Returns the new key.
        return daoSession.getRecordAttributeDao().insert(attribute);
    }

    /**
     * Updates a stored attribute or inserts a new one (one without key); returns its key.
     */
    public long saveRecordAttribute(RecordAttribute attribute) {
        if (attribute.getKey() == null) {
            // A new attribute is inserted and its new key returned; one with a key goes to the
            // update path.
            return insertRecordAttribute(attribute);
        }
        return saveRecordAttribute(daoSession.getRecordAttributeDao(), attribute);
    }

    public void updateRecordAttribute(RecordAttribute attribute) {
        daoSession.getRecordAttributeDao().update(attribute);
    }

    /**
     * Puts the attribute under a parent attribute.
     */
    public void setParentAttribute(long attributeId, long parentId) {
        // A missing attribute leaves nothing changed.
        RecordAttribute attribute = daoSession.getRecordAttributeDao().load(attributeId);
        if (attribute != null) {
            attribute.setParentKey(parentId);
            updateRecordAttribute(attribute);
        }
    }

    public void linkChildAttribute(long attributeId, long parentId) {
        setParentAttribute(attributeId, parentId);
    }

    public void linkRecordAttribute(long attributeId, long parentId) {
        setParentAttribute(attributeId, parentId);
    }

    /**
     * Deletes the attribute with its children, depth first.
     */
    public void deleteRecordAttribute(long attributeId) {
        RecordAttributeDao dao = daoSession.getRecordAttributeDao();
        // Children are deleted before their parent, so none is left pointing at a deleted row;
        // parent links must form a tree, since each level recurses once more.
        List<RecordAttribute> children = dao.queryBuilder().where(RecordAttributeDao.Properties.ParentId.eq(attributeId))
                .list();
        for (RecordAttribute child : children) {
            deleteRecordAttribute(child.getKey());
        }
        dao.deleteByKey(attributeId);
    }

    public void deleteRecordAttributes(long recordId) {
        deleteRecord(recordId, daoSession.getRecordAttributeDao(), daoSession.getRecordDao());
    }

    /**
     * With create set, adds an attribute with the value when the record has none for the input
     * field; existing attributes (one per entry) are written by saveRecordValue.
     */
    public void saveAttributeValue(long recordId, long inputFieldId, String value, String userKey, boolean create) {
        // When the record already has attributes for the input field, or create is false, nothing
        // is written here.
        List<RecordAttribute> list = getRecordAttributes(recordId, inputFieldId);
        if (list.isEmpty() && create) {
            RecordAttribute attribute = new RecordAttribute();
            attribute.setRecordKey(recordId);
            attribute.setEntryKey(inputFieldId);
            attribute.setValue(value);
            insertRecordAttribute(attribute);
        }
    }

    public void saveRecordValue(long attributeId, String value, boolean locked) {
        // A missing attribute leaves nothing written.
        RecordAttribute attribute = daoSession.getRecordAttributeDao().load(attributeId);
        if (attribute != null) {
            attribute.setValue(value);
            // The locked flag is kept in the enabled column.
            attribute.setEnabled(locked);
            updateRecordAttribute(attribute);
        }
    }

    // ---------------------------------------------------------------- crops, seasons, commodities

    public void insertOrUpdateCrops(List<Crop> list) {
        saveCrops(list, daoSession.getCropDao());
    }

    public Crop getCrop(Long masterCropId, String languageCode) {
        // The master crop id is the crop table's key.
        return daoSession.getCropDao().load(masterCropId);
    }

    /** Crops are master crops, stored once for the signed-in user (ORG_ID holds the user name), not per organisation. */
    public List<Crop> getCropsByMasterCrop(long masterCropId, String orgId) {
        return daoSession.getCropDao().queryBuilder()
                .where(CropDao.Properties.masterCropId.eq(masterCropId)).list();
    }

    public void insertOrUpdateCropSeasons(List<CropSeason> list) {
        saveCropSeasons(list, daoSession.getCropSeasonsDao());
    }

    public long insertOrUpdateCropSeason(CropSeason cropSeason) {
        return daoSession.getCropSeasonsDao().insertOrReplace(cropSeason);
    }

    public long saveCropSeason(CropSeason cropSeason) {
        return insertOrUpdateCropSeason(cropSeason);
    }

    public CropSeason getCropSeason(long id) {
        return daoSession.getCropSeasonsDao().load(id);
    }

    public CropSeason getCropSeasonById(long id) {
        return getCropSeason(id);
    }

    public CropSeason getCropSeason(long serverId, String orgId) {
        // By server id within the organization.
        return findCropSeason(serverId, daoSession.getCropSeasonsDao(), orgId);
    }

    public CropSeason getCropSeasonByServerId(long serverId, String orgId) {
        return getCropSeason(serverId, orgId);
    }

    /**
     * Crop name and season year, e.g. "Corn 2015".
     */
    public String getCropSeasonLabel(CropSeason cropSeason, String languageCode) {
        // Example: crop Corn and year 2015 give "Corn 2015"; no year gives "Corn", since trim
        // drops the trailing space; no crop gives "2015"; neither gives "".
        Crop crop = cropSeason.getCropId() == null ? null : getCrop(cropSeason.getCropId(), languageCode);
        String year = cropSeason.getYear() == null ? "" : String.valueOf(cropSeason.getYear());
        return crop == null ? year : (crop.getName() + " " + year).trim();
    }

    public boolean isCropSeasonPending(CropSeason cropSeason) {
        // Only flag 1 counts here; a season flagged deleted (4) returns false, unlike
        // hasPendingCropSeasons.
        return isPending(daoSession.getCropSeasonsDao(), CropSeasonsDao.Properties.flags, cropSeason.getId());
    }

    public List<CropSeason> getCropSeasonsByAction(String orgId, int action) {
        return getCropSeasonsByType(orgId, daoSession.getCropSeasonsDao(), action);
    }

    public boolean hasPendingCropSeasons(String orgId) {
        return hasPending(daoSession.getCropSeasonsDao(), CropSeasonsDao.Properties.orgId,
                CropSeasonsDao.Properties.flags, orgId);
    }

    public void insertOrUpdateOrgCrops(List<Record> list) {
        saveOrgCrops(list, daoSession.getOrgCropDao());
    }

    public Record getOrgCropRecord(long cropId, String orgId) {
        return findOrgCrop(cropId, orgId, daoSession.getOrgCropDao());
    }

    public List<Record> getOrgCropRecords(String orgId) {
        // All org crops of the organization, whatever their flags.
        return daoSession.getOrgCropDao().queryBuilder().where(OrgCropDao.Properties.orgId.eq(orgId)).list();
    }

    /**
     * Removes the organization's org crops that are not in the list (compared by local id).
     */
    public void deleteOrgCropsNotInList(List<Record> list, String orgId) {
        Set<Long> ids = new HashSet<Long>();
        // Compares local record ids, not server ids.
        for (Record record : list) {
            ids.add(record.getRecordId());
        }
        List<Record> stale = new ArrayList<Record>();
        for (Record stored : getOrgCropRecords(orgId)) {
            // Unlike getSyncedNotIn, a stored row missing from the list goes whatever its server
            // id, locally created ones included.
            if (!ids.contains(stored.getRecordId())) {
                stale.add(stored);
            }
        }
        // One transaction for all deletions.
        daoSession.getOrgCropDao().deleteInTx(stale);
    }

    public List<Record> getOrgCropsByAction(String orgId, int action) {
        return getOrgCropsByType(orgId, daoSession.getOrgCropDao(), action);
    }

    public boolean hasPendingOrgCrops(String orgId) {
        return hasPending(daoSession.getOrgCropDao(), OrgCropDao.Properties.orgId, OrgCropDao.Properties.flags, orgId);
    }

    public void insertOrUpdateGrownCrops(List<GrownCrop> list) {
        // One transaction; a grown crop with a stored key overwrites that row.
        daoSession.getGrownCropDao().insertOrReplaceInTx(list);
    }

    public long insertOrUpdateGrownCrop(GrownCrop grownCrop) {
        return daoSession.getGrownCropDao().insertOrReplace(grownCrop);
    }

    public GrownCrop getGrownCrop(long fieldId, long cropSeasonId) {
        // First match of field and crop season.
        List<GrownCrop> list = daoSession.getGrownCropDao().queryBuilder()
                .where(GrownCropDao.Properties.fieldId.eq(fieldId), GrownCropDao.Properties.cropSeasonId.eq(cropSeasonId))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the commodities of a crop; one stored for the same crop and organization is
     * overwritten.
     */
    public void replaceCommodities(List<Commodity> list, String orgId) {
        CommodityDao dao = daoSession.getCommodityDao();
        for (Commodity commodity : list) {
            // Null entries are skipped.
            if (commodity == null) {
                continue;
            }
            // A commodity without crop is stored by its own id.
            Commodity stored = commodity.getCropId() == null ? null
                    : findCommodity(dao, commodity.getCropId(), orgId);
            if (stored != null) {
                // Taking the stored id makes insertOrReplace overwrite the commodity of that crop
                // and organization.
                commodity.setId(stored.getId());
            }
            dao.insertOrReplace(commodity);
        }
    }

    /**
     * Removes the commodities of the listed crops that the list no longer holds.
     */
    public void deleteCommoditiesNotIn(List<Commodity> list) {
        Set<Long> crops = new HashSet<Long>();
        Set<Long> ids = new HashSet<Long>();
        for (Commodity commodity : list) {
            if (commodity != null) {
                crops.add(commodity.getCropId());
                ids.add(commodity.getId());
            }
        }
        CommodityDao dao = daoSession.getCommodityDao();
        // Only crops present in the list are touched, and the query is not limited to an
        // organization. Example: the list holds crop 5 with ids 20 and 21; stored 20, 21 and 22 of
        // crop 5 lose 22, while rows of crop 6 stay.
        dao.deleteInTx(dao.queryBuilder().where(CommodityDao.Properties.masterCropId.in(crops),
                CommodityDao.Properties.id.notIn(ids)).list());
    }

    /** The commodity of a master crop in the organization, or null. */
    public Commodity getCommodityById(long masterCropId, String orgId) {
        return findCommodity(daoSession.getCommodityDao(), masterCropId, orgId);
    }

    // ---------------------------------------------------------------- assets

    public void saveAssets(List<Asset> list) {
        saveAssets(list, daoSession.getAssetDao());
    }

    /** Stores asset statuses over the stored ones of the same asset. */
    public void saveAssetStatuses(List<AssetStatus> list) {
        // One transaction for the whole list.
        daoSession.getAssetStatusDao().insertOrReplaceInTx(list);
    }

    public long saveAsset(Asset asset) {
        saveAsset(daoSession.getAssetDao(), asset);
        // Returns the id the asset holds after saveAsset ran.
        return asset.getAssetId();
    }

    public Asset getAsset(long id) {
        return daoSession.getAssetDao().load(id);
    }

    public Asset getAssetById(long id) {
        return getAsset(id);
    }

    public Asset getAssetByRecordId(long id) {
        return getAsset(id);
    }

    public Asset getAssetByKey(long serverId, String orgId) {
        return findAssetForOrg(serverId, daoSession.getAssetDao(), orgId);
    }

    public Asset getAssetByServerId(long serverId, String orgId) {
        return getAssetByKey(serverId, orgId);
    }

    public Asset findAsset(long serverId, String orgId) {
        return getAssetByKey(serverId, orgId);
    }

    public void updateAsset(Asset asset) {
        daoSession.getAssetDao().update(asset);
    }

    public void deleteAsset(long id) {
        daoSession.getAssetDao().deleteByKey(id);
    }

    /**
     * Removes the organization's synced assets that the server no longer lists. Asset keeps its
     * server id in createdBy.
     */
    public void replaceAssets(List<Asset> list, String orgId) {
        Set<Long> ids = new HashSet<Long>();
        for (Asset asset : list) {
            // The set is read with getOwnerId and compared with the serverId column.
            ids.add(asset.getOwnerId());
        }
        AssetDao dao = daoSession.getAssetDao();
        // Stored assets with -1 or -2 stay, as in every getSyncedNotIn pruning.
        dao.deleteInTx(getSyncedNotIn(dao, AssetDao.Properties.orgId, AssetDao.Properties.serverId, orgId, ids));
    }

    public boolean isAssetPending(Asset asset) {
        // Only flag 1 counts; a null asset id gives false.
        return isPending(daoSession.getAssetDao(), AssetDao.Properties.flags, asset.getAssetId());
    }

    public List<Asset> getAssetsByAction(String orgId, int action) {
        return getAssetsByType(orgId, daoSession.getAssetDao(), action);
    }

    public boolean hasPendingAssetChanges(String orgId) {
        return hasPending(daoSession.getAssetDao(), AssetDao.Properties.orgId, AssetDao.Properties.flags, orgId);
    }

    public void insertAssetTypes(List<AssetType> list) {
        daoSession.getAssetTypeDao().insertOrReplaceInTx(list);
    }

    public List<AssetType> getAssetTypes(String orgId) {
        // Only the organization's types, ordered by name.
        return daoSession.getAssetTypeDao().queryBuilder().where(AssetTypeDao.Properties.OrgId.eq(orgId))
                .orderAsc(AssetTypeDao.Properties.Name).list();
    }

    public void insertAssetModels(List<AssetModel> list) {
        daoSession.getAssetModelDao().insertOrReplaceInTx(list);
    }

    public AssetMake getAssetMake(String code, String orgId) {
        // First match of code and organization.
        List<AssetMake> list = daoSession.getAssetMakeDao().queryBuilder()
                .where(AssetMakeDao.Properties.code.eq(code), AssetMakeDao.Properties.orgId.eq(orgId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<AssetMake> getAssetMakes(String orgId) {
        return daoSession.getAssetMakeDao().queryBuilder().where(AssetMakeDao.Properties.orgId.eq(orgId))
                .orderAsc(AssetMakeDao.Properties.name).list();
    }

    public AssetMake getOrCreateAssetMake(String code, String name, String orgId) {
        AssetMake make = getAssetMake(code, orgId);
        // An existing make is returned as stored, even when its name differs from name.
        if (make == null) {
            make = new AssetMake();
            make.setCode(code);
            make.setName(name);
            make.setOrgId(orgId);
            // insert sets the local id on the make.
            daoSession.getAssetMakeDao().insert(make);
        }
        return make;
    }

    /**
     * Stores the organization's makes; makes of the organization missing from the list go.
     */
    public void replaceAssetMakes(List<AssetMake> list, String orgId) {
        AssetMakeDao dao = daoSession.getAssetMakeDao();
        Set<String> codes = new HashSet<String>();
        for (AssetMake make : list) {
            // The stored make of the same code gives its id, so insertOrReplace overwrites it.
            AssetMake stored = getAssetMake(make.getCode(), orgId);
            if (stored != null) {
                make.setId(stored.getId());
            }
            dao.insertOrReplace(make);
            codes.add(make.getCode());
        }
        // Then the organization's makes whose codes were not in the list go. Example: stored A, B
        // and C with list A and D: A is overwritten, D inserted, B and C deleted.
        dao.deleteInTx(dao.queryBuilder().where(AssetMakeDao.Properties.orgId.eq(orgId),
                AssetMakeDao.Properties.code.notIn(codes)).list());
    }

    public void storeAssetIcons(List<AssetIcon> list) {
        daoSession.getAssetIconDao().insertOrReplaceInTx(list);
    }

    public List<AssetIcon> getAssetIcons(String orgId, String queryText) {
        return getAssetIcons(daoSession.getAssetIconDao(), orgId, queryText);
    }

    /** The organization's icons of one asset make, by url. */
    public List<AssetIcon> getAssetIconsForMake(String orgId, String makeCode) {
        // Ordered by url.
        return daoSession.getAssetIconDao().queryBuilder()
                .where(AssetIconDao.Properties.orgId.eq(orgId), AssetIconDao.Properties.makeCode.eq(makeCode))
                .orderAsc(AssetIconDao.Properties.url).list();
    }

    public AssetIcon getAssetIcon(String orgId, long id) {
        List<AssetIcon> list = daoSession.getAssetIconDao().queryBuilder()
                .where(AssetIconDao.Properties.id.eq(id), AssetIconDao.Properties.orgId.eq(orgId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- implements and cost items

    public Product getProduct(long id) {
        // Products live in the implement table.
        return daoSession.getImplementDao().load(id);
    }

    public Product getProductById(long id) {
        return getProduct(id);
    }

    public Product getCostItemById(long id) {
        return getProduct(id);
    }

    public Product getProductByServerId(long serverId, String orgId) {
        return findImplement(serverId, daoSession.getImplementDao(), orgId);
    }

    public Product getExistingItem(long serverId, String orgId) {
        return getProductByServerId(serverId, orgId);
    }

    public Product findImplement(long serverId, String orgId) {
        return getProductByServerId(serverId, orgId);
    }

    public void insertOrUpdateCostItems(List<Product> list) {
        daoSession.getImplementDao().insertOrReplaceInTx(list);
    }

    public long insertOrUpdateCostItem(Product product) {
        return daoSession.getImplementDao().insertOrReplace(product);
    }

    public long saveCostItem(Product product) {
        return insertOrUpdateCostItem(product);
    }

    public Product reloadCostItem(long id) {
        Product product = getProduct(id);
        if (product != null) {
            daoSession.getImplementDao().refresh(product);
        }
        return product;
    }

    public void deleteCostItem(long id) {
        daoSession.getImplementDao().deleteByKey(id);
    }

    public void deleteCostItemsNotInList(List<Product> list, String orgId) {
        Set<Long> ids = new HashSet<Long>();
        for (Product product : list) {
            // The server id of each product is read with getGroupId.
            ids.add(product.getGroupId());
        }
        ImplementDao dao = daoSession.getImplementDao();
        // -1, -2 and NULL server ids stay.
        dao.deleteInTx(getSyncedNotIn(dao, ImplementDao.Properties.orgId, ImplementDao.Properties.serverId, orgId, ids));
    }

    public boolean isCostItemPending(Product product) {
        // Only flag 1 counts; a null id gives false.
        return isPending(daoSession.getImplementDao(), ImplementDao.Properties.flags, product.getId());
    }

    public List<Product> getProductsByAction(String orgId, int action) {
        return getImplementsByType(orgId, daoSession.getImplementDao(), action);
    }

    public boolean hasPendingImplements(String orgId) {
        return hasPending(daoSession.getImplementDao(), ImplementDao.Properties.orgId, ImplementDao.Properties.flags,
                orgId);
    }

    // ---------------------------------------------------------------- operators and job titles

    public Operator getOperator(long id) {
        return daoSession.getOperatorDao().load(id);
    }

    public Operator getOperatorById(long id) {
        return getOperator(id);
    }

    public Operator getOperatorById(long serverId, String orgId) {
        // By server id within the organization.
        return findOperatorByName(daoSession.getOperatorDao(), serverId, orgId);
    }

    public Operator getOperatorByServerId(long serverId, String orgId) {
        return getOperatorById(serverId, orgId);
    }

    public Operator findOperator(long serverId, String orgId) {
        return getOperatorById(serverId, orgId);
    }

    public Operator getOperatorByIdReloaded(long id) {
        // Same refresh as reloadClient.
        Operator operator = getOperator(id);
        if (operator != null) {
            daoSession.getOperatorDao().refresh(operator);
        }
        return operator;
    }

    public List<Operator> getOperators(String orgId, int action) {
        return getOperatorsByType(orgId, daoSession.getOperatorDao(), action);
    }

    public long saveOperator(Operator operator) {
        return daoSession.getOperatorDao().insertOrReplace(operator);
    }

    public void deleteOperator(long id) {
        daoSession.getOperatorDao().deleteByKey(id);
    }

    /**
     * Stores the server's operators of the organization, each over a stored one with the same
     * server id. Operator keeps its server id in userId, its organization in firstName, first
     * and last name in email and phone, its login in lastName (see OperatorResponseParser).
     */
    public void replaceOperators(List<Operator> list, String orgId) {
        OperatorDao dao = daoSession.getOperatorDao();
        for (Operator operator : list) {
            // Each downloaded operator is matched by the server id in userId; a match gives its
            // local id, so insertOrReplace overwrites it instead of adding a duplicate.
            Operator stored = getOperatorById(operator.getUserId(), orgId);
            if (stored != null) {
                operator.setOperatorId(stored.getOperatorId());
            }
            // One write per operator, with no transaction around the loop.
            dao.insertOrReplace(operator);
        }
    }

    /**
     * Removes the synced operators of the list's organizations that the list no longer holds.
     */
    public void pruneOperators(List<Operator> list) {
        Set<Long> ids = new HashSet<Long>();
        Set<String> orgs = new HashSet<String>();
        for (Operator operator : list) {
            // All ids go into one set shared by every organization of the list.
            ids.add(operator.getUserId());
            // The organization of each operator is read with getFirstName, as the mapping above
            // describes.
            orgs.add(operator.getFirstName());
        }
        OperatorDao dao = daoSession.getOperatorDao();
        // An empty list has no organizations, so nothing is deleted.
        for (String orgId : orgs) {
            dao.deleteInTx(getSyncedNotIn(dao, OperatorDao.Properties.OrgId, OperatorDao.Properties.ServerId, orgId, ids));
        }
    }

    public boolean isOperatorPending(Operator operator) {
        // Only flag 1 counts; a null operator id gives false.
        return isPending(daoSession.getOperatorDao(), OperatorDao.Properties.Flags, operator.getOperatorId());
    }

    public boolean hasPendingOperators(String orgId) {
        return hasPending(daoSession.getOperatorDao(), OperatorDao.Properties.OrgId, OperatorDao.Properties.Flags, orgId);
    }

    /**
     * "Last, First", or "First Last" when lastFirst is false; the separator replaces ", ".
     */
    public String formatOperatorName(Operator operator, String separator, boolean lastFirst) {
        // The first name is read from the email column and the last name from the phone column,
        // both trimmed.
        String first = operator.getEmail() == null ? "" : operator.getEmail().trim();
        String last = operator.getPhone() == null ? "" : operator.getPhone().trim();
        // With one part empty the other is returned alone: Ann and no last name give "Ann".
        if (first.length() == 0 || last.length() == 0) {
            return (first + last).trim();
        }
        if (lastFirst) {
            // Example with Ann and Lee: lastFirst gives "Lee, Ann", otherwise "Ann Lee"; separator
            // " - " gives "Lee - Ann" or "Ann - Lee".
            return last + (separator == null ? ", " : separator) + first;
        }
        return first + (separator == null ? " " : separator) + last;
    }

    public JobTitle getJobTitle(Long id) {
        return daoSession.getJobTitlesDao().load(id);
    }

    public JobTitle getJobTitleById(long id) {
        return getJobTitle(id);
    }

    public JobTitle getJobTitle(long id, String orgId) {
        // Looks up by local id only.
        return getJobTitle(Long.valueOf(id));
    }

    public JobTitle getJobTitle(String title, String orgId) {
        // Exact title within the organization; the first match wins.
        List<JobTitle> list = daoSession.getJobTitlesDao().queryBuilder()
                .where(JobTitlesDao.Properties.title.eq(title), JobTitlesDao.Properties.orgId.eq(orgId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public JobTitle getJobTitleByName(String title, String orgId) {
        return getJobTitle(title, orgId);
    }

    public List<JobTitle> getJobTitles(String orgId) {
        return getJobTitlesSorted(orgId, daoSession.getJobTitlesDao());
    }

    public List<JobTitle> getJobTitles(String orgId, int action) {
        return getJobTitlesByType(orgId, daoSession.getJobTitlesDao(), action);
    }

    public long saveJobTitle(JobTitle jobTitle) {
        return daoSession.getJobTitlesDao().insertOrReplace(jobTitle);
    }

    public long insertJobTitle(JobTitle jobTitle) {
        return saveJobTitle(jobTitle);
    }

    public void deleteJobTitle(long id) {
        daoSession.getJobTitlesDao().deleteByKey(id);
    }

    /**
     * Stores the server's job titles of the organization, each over a stored one with the same
     * server id.
     */
    public void replaceJobTitles(List<JobTitle> list, String orgId) {
        JobTitlesDao dao = daoSession.getJobTitlesDao();
        for (JobTitle jobTitle : list) {
            // The lookup is given only the server id and the DAO, no organization; a match lends
            // its local id so insertOrReplace overwrites it.
            JobTitle stored = findJobTitle(jobTitle.getServerId(), dao);
            if (stored != null) {
                jobTitle.setJobTitleId(stored.getJobTitleId());
            }
            dao.insertOrReplace(jobTitle);
        }
    }

    public void deleteJobTitlesNotInList(List<JobTitle> list) {
        Set<Long> ids = new HashSet<Long>();
        Set<String> orgs = new HashSet<String>();
        for (JobTitle jobTitle : list) {
            // As in pruneOperators, one id set serves every organization found in the list; an
            // empty list deletes nothing.
            ids.add(jobTitle.getServerId());
            orgs.add(jobTitle.getOrgId());
        }
        JobTitlesDao dao = daoSession.getJobTitlesDao();
        for (String orgId : orgs) {
            dao.deleteInTx(getSyncedNotIn(dao, JobTitlesDao.Properties.orgId, JobTitlesDao.Properties.serverId, orgId, ids));
        }
    }

    public boolean isJobTitlePending(JobTitle jobTitle) {
        // Only flag 1 counts.
        return isPending(daoSession.getJobTitlesDao(), JobTitlesDao.Properties.flags, jobTitle.getJobTitleId());
    }

    public boolean hasPendingJobTitles(String orgId) {
        return hasPending(daoSession.getJobTitlesDao(), JobTitlesDao.Properties.orgId, JobTitlesDao.Properties.flags,
                orgId);
    }

    // ---------------------------------------------------------------- materials

    public Material getMaterial(long id) {
        return daoSession.getMaterialDao().load(id);
    }

    public Material getMaterialById(long id) {
        return getMaterial(id);
    }

    public Material getMaterialByServerId(long serverId, String orgId) {
        // By server id within the organization.
        return findMaterial(daoSession.getMaterialDao(), serverId, orgId);
    }

    public Material findMaterial(long serverId, String orgId) {
        return getMaterialByServerId(serverId, orgId);
    }

    public List<Material> getMaterials(String orgId, int action) {
        return getMaterialsByType(orgId, daoSession.getMaterialDao(), action);
    }

    public long saveMaterial(Material material) {
        return daoSession.getMaterialDao().insertOrReplace(material);
    }

    public Material reloadMaterial(long id) {
        Material material = getMaterial(id);
        if (material != null) {
            daoSession.getMaterialDao().refresh(material);
        }
        return material;
    }

    /**
     * Deletes the material with its lime, seed, chemical or fertilizer row and the fertilizer's
     * nutrients.
     */
    public void deleteMaterialCascade(long id) {
        // Detail rows go before the material they point at.
        LimeDao limeDao = daoSession.getLimeDao();
        limeDao.deleteInTx(limeDao.queryBuilder().where(LimeDao.Properties.materialIdProperty.eq(id)).list());
        SeedDao seedDao = daoSession.getSeedDao();
        seedDao.deleteInTx(seedDao.queryBuilder().where(SeedDao.Properties.materialId.eq(id)).list());
        ChemicalDao chemicalDao = daoSession.getChemicalDao();
        chemicalDao.deleteInTx(chemicalDao.queryBuilder().where(ChemicalDao.Properties.materialId.eq(id)).list());
        FertilizerDao fertilizerDao = daoSession.getFertilizerDao();
        Nutrient_FertilizerDao nutrientDao = daoSession.getNutrientFertilizerDao();
        // Each fertilizer's nutrients are deleted before the fertilizer itself.
        for (Fertilizer fertilizer : fertilizerDao.queryBuilder().where(FertilizerDao.Properties.materialId.eq(id)).list()) {
            nutrientDao.deleteInTx(nutrientDao.queryBuilder()
                    .where(Nutrient_FertilizerDao.Properties.fertilizerId.eq(fertilizer.getId())).list());
            fertilizerDao.delete(fertilizer);
        }
        // The material row goes last; the steps share no transaction.
        daoSession.getMaterialDao().deleteByKey(id);
    }

    public boolean isMaterialSyncing(Material material) {
        // Only flag 1 counts; a null material id gives false.
        return isPending(daoSession.getMaterialDao(), MaterialDao.Properties.flagsProperty, material.getId());
    }

    public boolean hasPendingMaterials(String orgId) {
        return hasPending(daoSession.getMaterialDao(), MaterialDao.Properties.orgIdProperty,
                MaterialDao.Properties.flagsProperty, orgId);
    }

    public Lime getLime(String orgId, int count, long materialId) {
        // Looked up by material id within the organization.
        return findLime(daoSession.getLimeDao(), materialId, orgId);
    }

    public Seed getSeed(String orgId, int count, long materialId) {
        return findSeed(daoSession.getSeedDao(), materialId, orgId);
    }

    public Chemical getChemical(String orgId, int count, long materialId) {
        return findChemical(daoSession.getChemicalDao(), materialId, orgId);
    }

    public Fertilizer getFertilizer(String orgId, int count, long materialId) {
        return findFertilizer(daoSession.getFertilizerDao(), materialId, orgId);
    }

    /**
     * Each detail row is stored over the one already kept for its material. The material id is
     * kept in Lime.materialId, Seed.batchId, Chemical.unitId and Fertilizer.unitId.
     */
    public long saveLime(Lime lime, String orgId) {
        // The stored detail of the same material lends its id, so insertOrReplace overwrites it;
        // the row id is returned.
        Lime stored = findLime(daoSession.getLimeDao(), lime.getMaterialId(), orgId);
        if (stored != null) {
            lime.setId(stored.getId());
        }
        return daoSession.getLimeDao().insertOrReplace(lime);
    }

    public long saveSeed(Seed seed, String orgId) {
        // A seed is matched through getBatchId.
        Seed stored = findSeed(daoSession.getSeedDao(), seed.getBatchId(), orgId);
        if (stored != null) {
            seed.setId(stored.getId());
        }
        return daoSession.getSeedDao().insertOrReplace(seed);
    }

    public long saveChemical(Chemical chemical, String orgId) {
        // A chemical is matched through getUnitId.
        Chemical stored = findChemical(daoSession.getChemicalDao(), chemical.getUnitId(), orgId);
        if (stored != null) {
            chemical.setId(stored.getId());
        }
        return daoSession.getChemicalDao().insertOrReplace(chemical);
    }

    public long saveFertilizer(Fertilizer fertilizer, String orgId) {
        // A fertilizer is matched through getUnitId; the returned row id is what replaceMaterials
        // gives the nutrients.
        Fertilizer stored = findFertilizer(daoSession.getFertilizerDao(), fertilizer.getUnitId(), orgId);
        if (stored != null) {
            fertilizer.setId(stored.getId());
        }
        return daoSession.getFertilizerDao().insertOrReplace(fertilizer);
    }

    /** The tank mix stored for a material, or null. */
    public TankMix getTankMixById(Long materialId) {
        // No organization is given to the lookup.
        return findTankMix(daoSession.getTankMixDao(), materialId, null);
    }

    public List<NutrientFertilizer> getNutrientFertilizers(long fertilizerId, String orgId) {
        // Every nutrient of the fertilizer.
        return daoSession.getNutrientFertilizerDao().queryBuilder()
                .where(Nutrient_FertilizerDao.Properties.fertilizerId.eq(fertilizerId)).list();
    }

    /**
     * Stores the nutrients of a fertilizer in place of those stored for it before.
     */
    public void saveNutrientFertilizers(List<NutrientFertilizer> list) {
        if (list == null) {
            // A null list stores nothing.
            return;
        }
        Nutrient_FertilizerDao dao = daoSession.getNutrientFertilizerDao();
        Set<Long> fertilizers = new HashSet<Long>();
        for (NutrientFertilizer nutrient : list) {
            fertilizers.add(nutrient.getFertilizerId());
        }
        // All stored nutrients of every fertilizer in the list are deleted before the new ones are
        // inserted; other fertilizers keep theirs. Example: a list of nutrients of fertilizer 9
        // replaces exactly the nutrients of 9.
        dao.deleteInTx(dao.queryBuilder().where(Nutrient_FertilizerDao.Properties.fertilizerId.in(fertilizers)).list());
        dao.insertOrReplaceInTx(list);
    }

    // ---------------------------------------------------------------- units

    public void saveUnits(List<Units> list) {
        daoSession.getUnitsDao().insertOrReplaceInTx(list);
    }

    public Units getUnitById(long serverId, String orgId) {
        return findUnit(daoSession.getUnitsDao(), serverId, orgId);
    }

    public Units getUnitsById(long serverId, String orgId) {
        return getUnitById(serverId, orgId);
    }

    /**
     * The unit with this server id, in whichever organization it was stored.
     */
    public Units getUnits(long serverId, String languageCode) {
        // The first unit of any organization with that server id.
        List<Units> list = daoSession.getUnitsDao().queryBuilder()
                .where(com.welvavex.ag.nabu.dao.UnitsDao.Properties.staticServerId.eq(serverId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<UnitType> getUnitTypes() {
        return daoSession.getUnitTypeDao().loadAll();
    }

    public long insertUnitType(UnitType unitType) {
        return daoSession.getUnitTypeDao().insertOrReplace(unitType);
    }

    public void insertUnitConversions(List<UnitConversion> list) {
        saveUnitConversions(list, daoSession.getUnitConversionDao());
    }

    public List<UnitConversion> getUnitConversions(UnitType unitType) {
        return getUnitConversionsForType(unitType, daoSession.getUnitConversionDao());
    }

    public List<UnitConversion> getUnitConversions(String fromUnitKey, Context context) {
        // The caller's context is turned into the application context before the cast.
        return getUnitConversionsSorted(fromUnitKey, daoSession.getUnitConversionDao(),
                (NabuApplication) context.getApplicationContext());
    }

    /**
     * The stored conversion with this formula from this unit, or null.
     */
    public UnitConversion getUnitConversion(String forwardFormat, String fromUnitKey) {
        // forwardFormat is compared with the conversionFactor column.
        List<UnitConversion> list = daoSession.getUnitConversionDao().queryBuilder()
                .where(com.welvavex.ag.nabu.dao.UnitConversionDao.Properties.conversionFactor.eq(forwardFormat),
                        com.welvavex.ag.nabu.dao.UnitConversionDao.Properties.fromUnitKey.eq(fromUnitKey))
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteUnitConversionsNotIn(List<UnitConversion> list) {
        Set<Long> ids = new HashSet<Long>();
        for (UnitConversion conversion : list) {
            ids.add(conversion.getId());
        }
        com.welvavex.ag.nabu.dao.UnitConversionDao dao = daoSession.getUnitConversionDao();
        // Not limited to an organization: every stored conversion whose unitConversionId is not
        // among the list's ids is deleted. Example: list ids 1 and 2 with stored 1, 2 and 3 delete
        // 3.
        dao.deleteInTx(dao.queryBuilder()
                .where(com.welvavex.ag.nabu.dao.UnitConversionDao.Properties.unitConversionId.notIn(ids)).list());
    }

    // ---------------------------------------------------------------- lists for the pick lists

    private static <T> List<T> loadByIds(AbstractDao<T, Long> dao, List<Long> ids) {
        List<T> list = new ArrayList<T>(ids.size());
        for (Long id : ids) {
            // Missing ids are skipped, the order of the ids is kept and a repeated id yields the
            // entity twice.
            T item = dao.load(id);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public List<Asset> getAssetsByIds(List<Long> ids) {
        return loadByIds(daoSession.getAssetDao(), ids);
    }

    public List<Product> getProductsByIds(List<Long> ids) {
        return loadByIds(daoSession.getImplementDao(), ids);
    }

    public List<Operator> getOperatorsByIds(List<Long> ids) {
        return loadByIds(daoSession.getOperatorDao(), ids);
    }

    public List<Material> getMaterialsByIds(List<Long> ids) {
        return loadByIds(daoSession.getMaterialDao(), ids);
    }

    /**
     * The first entry of the purpose list, the picklist of input field 44, offered as the
     * purpose of a material put into a record; null when that list is not stored.
     */
    public Picklist getPicklist() {
        // 44 is the input field named in the comment above.
        InputField purpose = getInputField(44L);
        if (purpose == null || purpose.getResourceId() == null) {
            return null;
        }
        // The entry with the lowest picklistGroupId comes first.
        List<Picklist> list = daoSession.getPicklistDao().queryBuilder()
                .where(com.welvavex.ag.nabu.dao.PicklistDao.Properties.resourceId.eq(purpose.getResourceId()))
                .orderAsc(com.welvavex.ag.nabu.dao.PicklistDao.Properties.picklistGroupId).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Active clients of the organization by name. */
    public List<Client> getClients(String orgId) {
        return buildClientQuery(orgId, daoSession.getClientDao()).list();
    }

    /** Active farms of a client by name. */
    public List<Farm> getFarms(String orgId, long clientId) {
        // Filtered by client only.
        return getActiveFarms(daoSession.getFarmDao(), clientId);
    }

    /** Active fields of a farm, or of the whole organization for farm -1, by name. */
    public List<Field> getFields(String orgId, long farmId) {
        // -1 stands for all fields of the organization.
        if (farmId == -1) {
            return buildFieldQuery(orgId, daoSession.getFieldDao()).list();
        }
        return getActiveFields(daoSession.getFieldDao(), farmId);
    }

    /**
     * The rows of a pick list type as ids and names: 6 clients, 7 farms, 8 fields, 14 crop
     * seasons, 15 assets, 17 implements, 19 operators, 22 to 25 and 69 materials, 73 org crops,
     * 1000 job titles; any other type is the picklist resource of that id.
     */
    public PicklistResult getPicklist(int type, String orgId) {
        // ids and names grow in step, so position i of each describes the same row.
        List<Long> ids = new ArrayList<Long>();
        List<String> names = new ArrayList<String>();
        switch (type) {
        case 6:
            for (Client client : getClients(orgId)) {
                ids.add(client.getId());
                names.add(client.getName());
            }
            break;
        case 7:
            // Farms of the whole organization, not of one client, leaving out retired ones and
            // those flagged deleted; rows whose isRetired or flags is NULL fail the SQL notEq test
            // and are left out too.
            for (Farm farm : daoSession.getFarmDao().queryBuilder().where(FarmDao.Properties.orgId.eq(orgId),
                    FarmDao.Properties.isRetired.notEq(true), FarmDao.Properties.flags.notEq(ACTION_DELETE))
                    .orderAsc(FarmDao.Properties.name).list()) {
                ids.add(farm.getId());
                names.add(farm.getName());
            }
            break;
        case 8:
            for (Field field : getFields(orgId, -1)) {
                ids.add(field.getId());
                names.add(field.getName());
            }
            break;
        case 14:
            for (CropSeason season : daoSession.getCropSeasonsDao().queryBuilder()
                    .where(CropSeasonsDao.Properties.orgId.eq(orgId), CropSeasonsDao.Properties.flags.notEq(ACTION_DELETE))
                    .list()) {
                ids.add(season.getId());
                // Each season is labelled by crop and year through getCropSeasonLabel.
                names.add(getCropSeasonLabel(season, orgId));
            }
            break;
        case 15:
            for (Asset asset : daoSession.getAssetDao().queryBuilder().where(AssetDao.Properties.orgId.eq(orgId),
                    AssetDao.Properties.flags.notEq(ACTION_DELETE)).orderAsc(AssetDao.Properties.name).list()) {
                ids.add(asset.getAssetId());
                names.add(asset.getLabel());
            }
            break;
        case 17:
            for (Product product : daoSession.getImplementDao().queryBuilder().where(ImplementDao.Properties.orgId.eq(orgId),
                    ImplementDao.Properties.flags.notEq(ACTION_DELETE)).orderAsc(ImplementDao.Properties.name).list()) {
                ids.add(product.getId());
                names.add(product.getName());
            }
            break;
        case 19:
            for (Operator operator : daoSession.getOperatorDao().queryBuilder().where(OperatorDao.Properties.OrgId.eq(orgId),
                    OperatorDao.Properties.Flags.notEq(ACTION_DELETE)).list()) {
                ids.add(operator.getOperatorId());
                // First name, then last name.
                names.add(formatOperatorName(operator, null, false));
            }
            break;
        case 22:
        case 23:
        case 24:
        case 25:
        case 69:
            for (Material material : daoSession.getMaterialDao().queryBuilder()
                    .where(MaterialDao.Properties.orgIdProperty.eq(orgId), MaterialDao.Properties.flagsProperty.notEq(ACTION_DELETE))
                    .list()) {
                // 22 chemicals (type 4), 23 fertilizers (2), 24 limes (3), 25 seeds (1); 69 lists all.
                long materialType = type == 22 ? 4 : type == 23 ? 2 : type == 24 ? 3 : type == 25 ? 1 : -1;
                // A material with no type is left out of 22 to 25 but listed under 69.
                if (materialType != -1 && (material.getTypeId() == null || material.getTypeId() != materialType)) {
                    continue;
                }
                ids.add(material.getId());
                // Materials are labelled by code.
                names.add(material.getCode());
            }
            break;
        case 47:
            // the crops to choose from (the organisation's crops are added from these)
            for (Crop crop : daoSession.getCropDao().queryBuilder().orderAsc(CropDao.Properties.name).list()) {
                ids.add(crop.getId());
                names.add(crop.getName());
            }
            break;
        case 73:
            for (Record record : getOrgCropRecords(orgId)) {
                ids.add(record.getRecordId());
                names.add(record.getName());
            }
            break;
        case 1000:
            for (JobTitle jobTitle : getJobTitles(orgId)) {
                ids.add(jobTitle.getJobTitleId());
                names.add(jobTitle.getTitle());
            }
            break;
        default:
            // Any other type is read as a picklist resource id.
            for (Picklist picklist : getPicklists(type, daoSession.getPicklistDao())) {
                ids.add(picklist.getKey());
                names.add(picklist.getLabel());
            }
            break;
        }
        long[] idArray = new long[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            // A null id becomes -1 in the array.
            idArray[i] = ids.get(i) == null ? -1 : ids.get(i);
        }
        return new PicklistResult(idArray, names.toArray(new String[names.size()]));
    }

    // ---------------------------------------------------------------- material reference data

    /**
     * Stores the organization's material types; its types missing from the list go.
     */
    public void replaceMaterialTypes(List<MaterialType> list, String orgId) {
        MaterialTypeDao dao = daoSession.getMaterialTypeDao();
        Set<Long> ids = new HashSet<Long>();
        for (MaterialType type : list) {
            ids.add(type.getMaterialTypeId());
        }
        // Types of the organization missing from the list are deleted before the list is written
        // over the rest. Example: stored 1, 2 and 3 with list 2 and 4 delete 1 and 3, overwrite 2
        // and add 4.
        dao.deleteInTx(dao.queryBuilder().where(MaterialTypeDao.Properties.orgIdProperty.eq(orgId),
                MaterialTypeDao.Properties.materialTypeIdProperty.notIn(ids)).list());
        dao.insertOrReplaceInTx(list);
    }

    /**
     * Stores the organization's material forms; its forms missing from the list go.
     */
    public void replaceMaterialForms(List<MaterialForm> list, String orgId) {
        MaterialFormDao dao = daoSession.getMaterialFormDao();
        Set<Long> ids = new HashSet<Long>();
        for (MaterialForm form : list) {
            ids.add(form.getMaterialFormId());
        }
        // Same two steps as replaceMaterialTypes, for forms.
        dao.deleteInTx(dao.queryBuilder().where(MaterialFormDao.Properties.orgIdProperty.eq(orgId),
                MaterialFormDao.Properties.materialFormIdProperty.notIn(ids)).list());
        dao.insertOrReplaceInTx(list);
    }

    /**
     * Stores the unit links of the given forms in place of their stored links.
     */
    public void replaceMaterialFormUnits(List<MaterialForm> forms, List<MaterialFormUnit> units) {
        MaterialForm_UnitDao dao = daoSession.getMaterialFormUnitDao();
        Set<Long> ids = new HashSet<Long>();
        for (MaterialForm form : forms) {
            ids.add(form.getMaterialFormId());
        }
        // Links are cleared for the given forms, not for the forms named in units; units are then
        // inserted as new rows.
        dao.deleteInTx(dao.queryBuilder().where(MaterialForm_UnitDao.Properties.materialFormId.in(ids)).list());
        dao.insertInTx(units);
    }

    /**
     * Nutrients and seed manufacturers come as picklist entries keyed by their server id; each
     * is stored over the entry with that key.
     */
    public void replaceNutrients(List<Picklist> list, String orgId) {
        // Stored in one transaction, each over the entry of the same key.
        daoSession.getPicklistDao().insertOrReplaceInTx(list);
    }

    public void replaceSeedManufacturers(List<Picklist> list, String orgId) {
        replaceNutrients(list, orgId);
    }

    /**
     * Stores downloaded materials (or tank mixes) with their lime, seed, chemical or fertilizer
     * detail, each over the stored material of the same server id; the local ids are written
     * back to the records.
     */
    public void replaceMaterials(List<MaterialRecord> records, String orgId, boolean tankMix) {
        for (MaterialRecord record : records) {
            Material material = record.toMaterialInfo();
            material.setSyncId(record.getServerId());
            // The server id becomes the material's sync id; status 3 and the organization are set
            // on every downloaded material.
            material.setStatus(3);
            material.setOrgId(orgId);
            // A stored material with this server id lends its local id, so saveMaterial overwrites
            // it.
            Material stored = getMaterialByServerId(record.getServerId(), orgId);
            if (stored != null) {
                material.setId(stored.getId());
            }
            long localId = saveMaterial(material);
            // The local id is written back to the record for the caller.
            record.setLocalId(localId);
            long type = record.getTypeId();
            // Detail by type: 3 lime, 1 seed, 4 chemical, 2 fertilizer; any other type stores the
            // material alone. The detail row gets the new local id as its material id and is saved
            // over the detail already stored for it.
            if (type == 3L) {
                Lime lime = record.toLimeInfo();
                lime.setMaterialId(localId);
                saveLime(lime, orgId);
            } else if (type == 1L) {
                Seed seed = record.toCropInfo();
                seed.setMaterialId(localId);
                saveSeed(seed, orgId);
            } else if (type == 4L) {
                Chemical chemical = record.toChemicalInfo();
                chemical.setMaterialId(localId);
                saveChemical(chemical, orgId);
            } else if (type == 2L) {
                Fertilizer fertilizer = record.toFertilizerInfo();
                fertilizer.setMaterialId(localId);
                // The fertilizer's row id becomes each nutrient's fertilizer id, so
                // saveNutrientFertilizers replaces that fertilizer's stored nutrients.
                long fertilizerId = saveFertilizer(fertilizer, orgId);
                List<NutrientFertilizer> nutrients = record.toNutrientInfos();
                if (nutrients != null) {
                    for (NutrientFertilizer nutrient : nutrients) {
                        nutrient.setFertilizerId(fertilizerId);
                    }
                    saveNutrientFertilizers(nutrients);
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * True when the stored row with this local id was created locally and still waits to be sent.
     */
    private static <T> boolean isPending(AbstractDao<T, ?> dao, Property flagsProperty, Long localId) {
        // A null local id, as on an entity never stored, gives false.
        if (localId == null) {
            return false;
        }
        // Matches the primary key and flag 1 only; a row flagged deleted (4) gives false, unlike
        // hasPending which counts both.
        return dao.queryBuilder().where(dao.getPkProperty().eq(localId), flagsProperty.eq(ACTION_CREATE)).count() > 0;
    }
}
