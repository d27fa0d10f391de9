/*
 * Opens the app's SQLite database through ORMLite as a process-wide singleton, creating the five
 * entity tables on first use and migrating older schemas step by step up to version 6. Callers
 * must run init once with a Context before calling getInstance. Each upgrade target first recurses
 * to the version below it, so a jump over several versions replays every intermediate step in
 * ascending order. DAOs are fetched lazily through getDataDao, cached per entity class and dropped
 * on close.
 */
package com.jalteno.auction.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "auction_database.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade. onUpgrade has explicit branches for
     * targets 2 through 6, and any other target drops and recreates every table.
     */
    private static final int CURRENT_VERSION = 6;

    /**
     * Assigned once by init and not reset by close.
     */
    private static DatabaseHelper INSTANCE = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_VERSION);
    }

    public static void init(Context context) {
        synchronized (DatabaseHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new DatabaseHelper(context);
            }
        }
    }

    /**
     * Throws IllegalAccessError instead of creating the helper, because no Context is available
     * here.
     */
    public static DatabaseHelper getInstance() {
        if (INSTANCE == null) {
            throw new IllegalAccessError("please call init first");
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AccountInfo.class);
            TableUtils.createTable(connectionSource, UserInformationStructure.class);
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, GroupMember.class);
            TableUtils.createTable(connectionSource, AccountMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example from 3 to 6: the 6 branch recurses with target 5, which recurses with target 4.
     * Target 4 adds login_password_state, then 5 adds lwt_account and remark, then 6 adds
     * real_name and identity_num. A java.sql.SQLException is only printed, and the method still
     * returns normally.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtil.d("test", "onUpgrade, oldVersion = " + oldVersion + ",newVersion = " + newVersion);
        try {
            if (newVersion == 6) {
                // bring the schema up to the previous version first, then apply this step
                if (oldVersion < 5) {
                    onUpgrade(sqLiteDatabase, connectionSource, oldVersion, 5);
                }
                Dao<UserInformationStructure, String> dataDao = getDataDao(UserInformationStructure.class);
                dataDao.executeRaw("ALTER TABLE 'personal_info' ADD COLUMN real_name VARCHAR");
                dataDao.executeRaw("ALTER TABLE 'personal_info' ADD COLUMN identity_num VARCHAR");
            } else if (newVersion == 5) {
                if (oldVersion < 4) {
                    onUpgrade(sqLiteDatabase, connectionSource, oldVersion, 4);
                }
                Dao<UserInformationStructure, String> dataDao = getDataDao(UserInformationStructure.class);
                dataDao.executeRaw("ALTER TABLE 'personal_info' ADD COLUMN lwt_account VARCHAR");
                dataDao.executeRaw("ALTER TABLE 'personal_info' ADD COLUMN remark VARCHAR");
            } else if (newVersion == 4) {
                if (oldVersion < 3) {
                    onUpgrade(sqLiteDatabase, connectionSource, oldVersion, 3);
                }
                Dao<UserInformationStructure, String> dataDao = getDataDao(UserInformationStructure.class);
                dataDao.executeRaw("ALTER TABLE 'personal_info' ADD COLUMN login_password_state INTEGER");
            } else if (newVersion == 3) {
                // Target 3 handles the step to 2 inline (sync_status) instead of recursing. The
                // contact table is rebuilt by copying into a new table whose id column is the
                // primary key, since SQLite's ALTER TABLE cannot add a primary key. If any
                // statement throws before setTransactionSuccessful, endTransaction rolls all of it
                // back.
                try {
                    sqLiteDatabase.beginTransaction();
                    if (oldVersion < 2) {
                        sqLiteDatabase.execSQL("ALTER TABLE 'contact' ADD COLUMN sync_status INTEGER");
                    }
                    sqLiteDatabase.execSQL("ALTER TABLE 'account_info' ADD COLUMN id INTEGER");
                    sqLiteDatabase.execSQL("ALTER TABLE 'contact' ADD COLUMN id VARCHAR");
                    // Must run after both id columns exist and before the rename, so the computed
                    // ids are carried into the new table.
                    setIdForContact();
                    sqLiteDatabase.execSQL("ALTER TABLE 'contact' RENAME TO 'contact_temp'");
                    sqLiteDatabase.execSQL("CREATE TABLE 'contact' ('account_info' VARCHAR NOT NULL , 'id' VARCHAR PRIMARY KEY , 'favicon_url' VARCHAR , 'name' VARCHAR , 'sync_status' INTEGER , 'type' VARCHAR , 'uid' VARCHAR NOT NULL)");
                    sqLiteDatabase.execSQL("INSERT INTO 'contact' ('account_info','uid','favicon_url','name','type','id') SELECT account_info,uid,favicon_url,name,type,id FROM contact_temp");
                    sqLiteDatabase.execSQL("DROP TABLE contact_temp");
                    sqLiteDatabase.setTransactionSuccessful();
                    Dao<GroupMember, String> dao = getDataDao(GroupMember.class);
                    // Empties the group member table; this runs after the success mark but still
                    // inside the same transaction.
                    dao.delete(dao.queryForAll());
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            } else if (newVersion == 2) {
                Dao<Contact, String> dataDao = getDataDao(Contact.class);
                dataDao.executeRaw("ALTER TABLE 'contact' ADD COLUMN sync_status INTEGER");
            } else {
                // Any other target, such as 1, discards all data: every table is dropped if
                // present and onCreate rebuilds the current schema.
                TableUtils.dropTable(connectionSource, UserInformationStructure.class, true);
                TableUtils.dropTable(connectionSource, Contact.class, true);
                TableUtils.dropTable(connectionSource, GroupMember.class, true);
                TableUtils.dropTable(connectionSource, AccountMessage.class, true);
                TableUtils.dropTable(connectionSource, AccountInfo.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers accounts 0 to n-1 in queryForAll order and gives each of their contacts the id
     * accountId_uid. For example, the third account's contact with uid abc gets 2_abc. One
     * prepared query is reused by rebinding the SelectArg for each account. Rows are matched by
     * account and uid because the freshly added id column is still empty.
     */
    private void setIdForContact() throws SQLException {
        Dao<AccountInfo, String> accountInfoDao = getDataDao(AccountInfo.class);
        Dao<Contact, String> contactDao = getDataDao(Contact.class);
        List<AccountInfo> infos = accountInfoDao.queryForAll();
        int length = infos.size();
        QueryBuilder<Contact, String> builder = contactDao.queryBuilder();
        SelectArg arg = new SelectArg();
        builder.where().eq("account_info", arg);
        PreparedQuery<Contact> prepare = builder.prepare();
        for (int i = 0; i < length; i++) {
            AccountInfo accountInfo = infos.get(i);
            accountInfo.setId(i);
            accountInfoDao.update(accountInfo);
            arg.setValue(accountInfo);
            List<Contact> contacts = contactDao.query(prepare);
            for (Contact contact : contacts) {
                contact.setId(accountInfo.getId() + "_" + contact.getUid());
                UpdateBuilder<Contact, String> updater = contactDao.updateBuilder();
                updater.updateColumnValue("id", contact.getId());
                updater.where().eq("account_info", accountInfo).and().eq("uid", contact.getUid());
                updater.update();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * One lazily created DAO per entity, filled by getDataDao and cleared by close.
     */
    private Dao<UserInformationStructure, String> mUserInfoDao;
    private Dao<Contact, String> mContactDao;
    private Dao<GroupMember, String> mMemberDao;
    private Dao<AccountMessage, Integer> mMessageDao;
    private Dao<AccountInfo, String> mIdDao;

    /**
     * Nulls the cached DAOs so that getDataDao asks ORMLite for new ones after the helper reopens.
     */
    @Override
    public void close() {
        super.close();
        mUserInfoDao = null;
        mContactDao = null;
        mMemberDao = null;
        mMessageDao = null;
        mIdDao = null;
    }

    /**
     * Returns the cached DAO for one of the five entity classes, creating it on first request; any
     * other class yields null. The raw Dao type lets callers assign it to a typed variable with
     * their own id type.
     */
    public <T> Dao getDataDao(Class<T> cls) throws SQLException {
        Dao dao = null;
        if (cls == UserInformationStructure.class) {
            if (mUserInfoDao == null) {
                mUserInfoDao = getDao(UserInformationStructure.class);
            }
            dao = mUserInfoDao;
        } else if (cls == Contact.class) {
            if (mContactDao == null) {
                mContactDao = getDao(Contact.class);
            }
            dao = mContactDao;
        } else if (cls == GroupMember.class) {
            if (mMemberDao == null) {
                mMemberDao = getDao(GroupMember.class);
            }
            dao = mMemberDao;
        } else if (cls == AccountInfo.class) {
            if (mIdDao == null) {
                mIdDao = getDao(AccountInfo.class);
            }
            dao = mIdDao;
        } else if (cls == AccountMessage.class) {
            if (mMessageDao == null) {
                mMessageDao = getDao(AccountMessage.class);
            }
            dao = mMessageDao;
        }
        return dao;
    }
}
