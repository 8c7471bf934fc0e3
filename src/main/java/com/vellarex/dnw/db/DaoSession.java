/*
 * Builds the greenDAO session for MainPageData: it copies that DAO's config out of the shared map,
 * gives the copy an identity scope of the requested type, and registers the new MainPageDataDao
 * for the session's generic entity calls.
 */
package com.vellarex.dnw.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 创建一个master session，里面有每个Dao object， 我们就可以使用Dao对象创建/读取/更新/删除实体
 */

public class DaoSession extends AbstractDaoSession
{
    /* 主界面数据表 */
    private final MainPageDataDao mainPageDataDao;
    private final DaoConfig mainPageDataDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
    {
        super(db);
        // Cloned so the identity scope set up next belongs to this session's copy only; a map
        // without a MainPageDataDao entry throws NullPointerException here.
        mainPageDataDaoConfig = daoConfigMap.get(MainPageDataDao.class).clone();
        mainPageDataDaoConfig.initIdentityScope(type);
        mainPageDataDao = new MainPageDataDao(mainPageDataDaoConfig, this);

        registerDao(MainPageData.class, mainPageDataDao);
    }

    public void clear()
    {
        // Empties the cached entity instances, so later loads read rows from the database again.
        mainPageDataDaoConfig.getIdentityScope().clear();
    }

    public MainPageDataDao getMainPageDataDao()
    {
        return mainPageDataDao;
    }
}
