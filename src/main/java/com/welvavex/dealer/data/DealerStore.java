/*
 * Opens the dealers database once per process through greenDAO and serves all dealer lookups and
 * saves from one shared session. getInstance builds the store on its first call, and every query
 * method goes through getDealerDao.
 */
package com.welvavex.dealer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvavex.dealer.Dealer;
import com.welvavex.dealer.dao.DaoMaster;
import com.welvavex.dealer.dao.DaoSession;
import com.welvavex.dealer.dao.DealerDao;

import java.util.List;

/**
 * The dealer database (greenDAO, file DATABASE_NAME): dealers by id, by area and by name.
 */
public class DealerStore {

    public static final String DATABASE_NAME = "dealers.db";

    private static DealerStore instance = null;

    private final DaoSession session;

    private DealerStore(Context context) {
        // The application context is used because the static store outlives whichever screen first
        // asked for it.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DATABASE_NAME, null)
                .getWritableDatabase();
        session = new DaoMaster(db).createSession();
    }

    /**
     * Synchronized so two threads racing on the first call cannot open the database twice; any
     * later Context argument is ignored.
     */
    public static synchronized DealerStore getInstance(Context context) {
        if (instance == null) {
            instance = new DealerStore(context);
        }
        return instance;
    }

    public DealerDao getDealerDao() {
        return session.getDealerDao();
    }

    public List<Dealer> getDealers() {
        return getDealerDao().loadAll();
    }

    public Dealer getDealer(long id) {
        return getDealerDao().load(id);
    }

    /**
     * @return the dealers inside the rectangle, in degrees
     */
    public List<Dealer> getDealers(double south, double west, double north, double east) {
        // Both ranges are inclusive; if south exceeds north or west exceeds east, that condition
        // matches no rows.
        return getDealerDao().queryBuilder()
                .where(DealerDao.Properties.Latitude.between(south, north),
                        DealerDao.Properties.Longitude.between(west, east))
                .list();
    }

    /**
     * @return the dealers whose name contains the text
     */
    public List<Dealer> findDealers(String text) {
        // The text is wrapped in % wildcards, so "ab" matches "Crabby"; a % or _ inside the text
        // also acts as a wildcard.
        return getDealerDao().queryBuilder()
                .where(DealerDao.Properties.Name.like("%" + text + "%"))
                .list();
    }

    public void saveDealers(List<Dealer> dealers) {
        // Runs in one transaction; a dealer whose key already exists replaces the stored row.
        getDealerDao().insertOrReplaceInTx(dealers);
    }
}
