/*
 * Creates and upgrades the per-user SQLite database holding the user, invite-message and
 * preference tables. One helper is kept in a static field and built from the application context.
 * The file name comes from the IM id current when the helper is built, so closeDB must drop it
 * before a database for another id can be opened. Schema version 3 builds all three tables on a
 * fresh file, while older files are brought up step by step in onUpgrade.
 */
package com.dorderex.communicate.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorderex.communicate.applib.controller.HXSDKHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static DbOpenHelper instance;

    /**
     * Every column is TEXT, ids included, and the username column is the primary key, so a plain
     * insert of a second row with the same username violates the key.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
            + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_NICK + " TEXT, "
            + UserDao.COLUMN_NAME_AVATAR + " TEXT, "
            + UserDao.COLUMN_CHILD_NAME + " TEXT, "
            + UserDao.COLUMN_CLASSID + " TEXT, "
            + UserDao.COLUMN_CLASSNAME + " TEXT, "
            + UserDao.COLUMN_FRIENDNAME + " TEXT, "
            + UserDao.COLUMN_FRIENDTYPE + " TEXT, "
            + UserDao.COLUMN_NUM + " TEXT, "
            + UserDao.COLUMN_ORIGNICKNAME + " TEXT, "
            + UserDao.COLUMN_PICADDR + " TEXT, "
            + UserDao.COLUMN_SCHOOLID + " TEXT, "
            + UserDao.COLUMN_SCHOOLNAME + " TEXT, "
            + UserDao.COLUMN_SEX + " TEXT, "
            + UserDao.COLUMN_USERID + " TEXT, "
            + UserDao.COLUMN_ID + " TEXT, "
            + UserDao.COLUMN_USERTYPE + " TEXT, "
            + UserDao.COLUMN_NICKNAME + " TEXT, "
            + UserDao.COLUMN_PHONE + " TEXT, "
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY" + ");";

    /**
     * id is an AUTOINCREMENT integer key, so SQLite assigns row ids itself and never reuses the id
     * of a deleted row.
     */
    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
            + InviteMessgeDao.TABLE_NAME + " (" //申请添加好友、群的表
            + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_GROUP_Name + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_SCHOOLID + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_USERTYPE + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_FRIENDNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_FRIENDTYPE + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_NICKNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_OPERATOR + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_UPDATEDATE + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_CREATEDATE + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_DESCRIPTION + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_USERID + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_PICADDR + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_CHILDNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_SEX + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_NUM + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_PHONE + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_SCHOOLNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_CLASSID + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_CLASSNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_ORIGNICKNAME + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_TIME + " TEXT); ";

    /**
     * Two text columns and no key; nothing in the schema limits the table to one row.
     */
    private static final String CREATE_PREF_TABLE = "CREATE TABLE "
            + UserDao.PREF_TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_DISABLED_GROUPS + " TEXT, "
            + UserDao.COLUMN_NAME_DISABLED_IDS + " TEXT);";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so the static instance holds
            // no activity. The first caller's context is kept and later ones are ignored.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        // For an IM id of u100 this yields u100_communicate.db, so each account gets its own file.
        return HXSDKHelper.getInstance().getHXId() + "_communicate.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet and builds the version 3 form directly, so
        // onUpgrade never runs for a new file.
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in order, each guarded by the old version. A file at version 1 gets the avatar
        // column and then the preference table, and a file at version 2 gets only the table. The
        // invite table has no step, so its columns stay as first created.
        if (oldVersion < 2)
            db.execSQL("ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_AVATAR + " TEXT ;");
        if (oldVersion < 3) {
            db.execSQL(CREATE_PREF_TABLE);
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes the next getInstance build a fresh helper, which reads the
            // IM id current at that moment.
            instance = null;
        }
    }
}
