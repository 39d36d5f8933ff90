/*
 * Builds one WorkDao and one CategoryDao around a shared database. It registers each against its
 * entity class, so generic session calls reach the right DAO.
 */
package com.ixtafen.tint.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig workDaoConfig;
    private final DaoConfig categoryDaoConfig;

    private final WorkDao workDao;
    private final CategoryDao categoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned before its identity scope is set, so each session gets its own
        // object cache instead of sharing the master's.
        workDaoConfig = daoConfigMap.get(WorkDao.class).clone();
        workDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        workDao = new WorkDao(workDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);

        registerDao(Work.class, workDao);
        registerDao(Category.class, categoryDao);
    }

    public WorkDao getWorkDao() {
        return workDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

}
