/*
 * Builds the greenDAO session for the one SessionInfo table. The constructor copies the shared
 * table config and gives the copy its own identity scope. It then creates the SessionInfoDao bound
 * to this session and registers it, so generic entity calls can find it.
 */
package com.dralevo.robot.dao;

import com.dralevo.robot.entity.SessionInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sessionInfoDaoConfig;

    private final SessionInfoDao sessionInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloned so that the identity scope set up next belongs to this session only, not to the
        // config in the shared map. A map with no SessionInfoDao entry throws here.
        sessionInfoDaoConfig = daoConfigMap.get(SessionInfoDao.class).clone();
        sessionInfoDaoConfig.initIdentityScope(type);
        sessionInfoDao = new SessionInfoDao(sessionInfoDaoConfig, this);
        registerDao(SessionInfo.class, sessionInfoDao);
    }

    /**
     * Drops cached SessionInfo objects, so later loads build new ones from the database.
     */
    public void clear() {
        sessionInfoDaoConfig.clearIdentityScope();
    }

    public SessionInfoDao getSessionInfoDao() {
        return sessionInfoDao;
    }
}
