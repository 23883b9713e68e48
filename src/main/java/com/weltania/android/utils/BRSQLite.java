/*
 * Keeps local sign-in records (channel, user id, account, password, update time) in a SQLite file
 * named "user" under the workspace directory. The eager singleton opens that file and creates the
 * table and its unique index when the class is first used. If any step fails, the database stays
 * null and the public methods do nothing or return an empty list or null. Every read and write is
 * limited to the channel from WeltaNiaData.getSdkPlatform(), so rows saved under another platform
 * are never returned or changed. save stamps each row with the current time, and findAll and
 * lastRecent read rows newest first by that stamp.
 */
package com.weltania.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltania.android.core.WeltaNiaData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BRSQLite {

    //Properties-----------------------------------------------------------------------------------

    private static BRSQLite instance = new BRSQLite();
    /**
     * Stays null when opening failed; each public method checks this before touching the database.
     */
    private SQLiteDatabase database;

    public static BRSQLite getInstance() {
        return instance;
    }

    private BRSQLite() {
        try {
            File file = new File(BRUtils.getWorkspace(), "user");
            // The parent directory must exist or be created before the file itself can be created.
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                if (file.exists() || file.createNewFile()) {
                    database = SQLiteDatabase
                            .openOrCreateDatabase(file, null);
                    String sql = "CREATE TABLE IF NOT EXISTS record(" +
                            "`channel` TEXT, " +
                            "`user_id` TEXT, " +
                            "`account` TEXT, " +
                            "`password` TEXT, " +
                            "`update` LONG);";
                    database.execSQL(sql);
                    // With this index, the INSERT OR REPLACE in save overwrites the row that has
                    // the same channel, user id and account instead of adding a duplicate.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS user_unique " +
                            "ON record(`channel`, `user_id`, `account`)");
                } else {
                    throw new IOException(file.getAbsolutePath());
                }
            } else {
                throw new IOException(file.getAbsolutePath());
            }
        } catch (Throwable e) {
            BRLogger.e(e, "Failed to create");
        }
    }

    //Methods--------------------------------------------------------------------------------------

    private static final String[] columns = new String[]{
            "`channel`",
            "`user_id`",
            "`account`",
            "`password`",
            "`update`"
    };

    /**
     * Plain holder for one row; update is the millisecond timestamp written by save.
     */
    public static class Account {
        public String channel;
        public String userId;
        public String account;
        public String password;
        public long   update;
    }

    /**
     * Calls findAll first as an emptiness check, which also covers a null database, then runs the
     * same query again and keeps only its first row. Because rows are ordered by update
     * descending, that row is the most recently saved one.
     */
    public static Account lastRecent() {
        if (BRUtils.isEmpty(findAll())) {
            return null;
        } else {
            String channel = WeltaNiaData.getSdkPlatform();
            Cursor cursor = getInstance().database.query("record", columns, "`channel` = ?",
                    new String[]{channel}, null, null, "`update` DESC");
            // The cursor is closed on the zero-row path too, so no cursor is left open.
            if (BRUtils.isEmpty(cursor) || cursor.getCount() == 0) {
                if (BRUtils.isNotEmpty(cursor)) cursor.close();
                return null;
            } else {
                Account account = null;
                if (cursor.moveToNext()) {
                    account = cursor2bean(cursor);
                }
                cursor.close();
                return account;
            }
        }
    }

    /**
     * Always returns a new list and never null; the list is empty when the database is missing or
     * the channel has no rows.
     */
    public static List<Account> findAll() {
        List<Account> accountList = new ArrayList<>();
        if (BRUtils.isEmpty(getInstance().database)) {
            return accountList;
        } else {
            String channel = WeltaNiaData.getSdkPlatform();
            Cursor cursor = getInstance().database.query("record", columns, "`channel` = ?",
                    new String[]{channel}, null, null, "`update` DESC");
            if (BRUtils.isEmpty(cursor) || cursor.getCount() == 0) {
                if (BRUtils.isNotEmpty(cursor)) cursor.close();
                return accountList;
            } else {
                while (cursor.moveToNext()) {
                    Account account = cursor2bean(cursor);
                    accountList.add(account);
                }
                cursor.close();
                return accountList;
            }
        }
    }

    /**
     * Matches on the current channel plus the account's user id and account name; the account's
     * password and channel fields are not used.
     */
    public static void delete(Account account) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(account)) return;
        String channel = WeltaNiaData.getSdkPlatform();
        getInstance().database.delete("record", "`channel` = ? AND `user_id` = ? AND `account` = ?",
                new String[]{channel, account.userId, account.account});
    }

    public static void save(String userId, String account, String password) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(account) || BRUtils.isEmpty(userId))
            return;
        String channel = WeltaNiaData.getSdkPlatform();
        // The timestamp is bound as a string. A column declared as LONG gets NUMERIC affinity in
        // SQLite, so the digits are stored as a number and the DESC ordering compares numerically.
        String update = String.valueOf(System.currentTimeMillis());
        String sql = "INSERT OR REPLACE INTO record (`channel`, `user_id`, `account`, " +
                "`password`, `update`) VALUES (?, ?, ?, ?, ?)";
        getInstance().database.execSQL(sql, new String[]{channel, userId, account, password, update});
    }

    /**
     * Changes the password on every row of the current channel with this user id, whatever its
     * account name, and leaves the update time as it is.
     */
    public static void update(String userId, String password) {
        if (BRUtils.isEmpty(getInstance().database) || BRUtils.isEmpty(userId)) return;
        ContentValues values = new ContentValues();
        values.put("password", password);
        getInstance().database.update("record", values, "`channel` = ? AND `user_id` = ?",
                new String[]{WeltaNiaData.getSdkPlatform(), userId});
    }

    /**
     * Reads each field by its unquoted column name, so the result does not depend on the order of
     * the columns array.
     */
    private static Account cursor2bean(Cursor cursor) {
        Account account = new Account();
        account.channel = cursor.getString(cursor.getColumnIndex("channel"));
        account.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        account.account = cursor.getString(cursor.getColumnIndex("account"));
        account.password = cursor.getString(cursor.getColumnIndex("password"));
        account.update = cursor.getLong(cursor.getColumnIndex("update"));
        return account;
    }
}
