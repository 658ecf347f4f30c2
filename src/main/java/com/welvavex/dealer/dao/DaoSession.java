/*
 * A greenDAO session for the dealer database, holding the single DealerDao it builds from the
 * shared configuration map.
 */
package com.welvavex.dealer.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import com.welvavex.dealer.Dealer;

import java.util.Map;

/**
 * Holds the configured DealerDao of one dealer database session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dealerDaoConfig;

    private final DealerDao dealerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope; the shared map's
        // config stays unchanged for other sessions.
        dealerDaoConfig = daoConfigMap.get(DealerDao.class).clone();
        dealerDaoConfig.initIdentityScope(type);

        dealerDao = new DealerDao(dealerDaoConfig, this);

        // Registering lets the session's generic entity calls for Dealer reach dealerDao.
        registerDao(Dealer.class, dealerDao);
    }

    public void clear() {
        // Drops cached Dealer objects, so later loads read the rows again.
        dealerDaoConfig.getIdentityScope().clear();
    }

    public DealerDao getDealerDao() {
        return dealerDao;
    }

}
