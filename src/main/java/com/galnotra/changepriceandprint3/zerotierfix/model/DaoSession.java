/*
 * Builds the session's one DAO, for AppNode, from the master's config map and registers it, so
 * greenDAO's generic session calls and getAppNodeDao reach the same instance.
 */
package com.galnotra.changepriceandprint3.zerotierfix.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of the private-network store (in the form greenDAO's generator writes it).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appNodeDaoConfig;

    private final AppNodeDao appNodeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set next belongs to this session alone
        // and not to other sessions built from the same map.
        appNodeDaoConfig = daoConfigMap.get(AppNodeDao.class).clone();
        appNodeDaoConfig.initIdentityScope(type);

        appNodeDao = new AppNodeDao(appNodeDaoConfig, this);

        registerDao(AppNode.class, appNodeDao);
    }

    public AppNodeDao getAppNodeDao() {
        return appNodeDao;
    }
}
