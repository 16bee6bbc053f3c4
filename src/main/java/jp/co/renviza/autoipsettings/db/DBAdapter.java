/*
 * Stores Wi-Fi/IP profiles in a single SQLite table with one row per SSID. A nested
 * SQLiteOpenHelper creates the database file and table, and the adapter runs query, insert, update
 * and delete against it, converting rows to and from WifiProfileTable through createFromDb and
 * getDbContentValues. open must succeed before any query method is called, since each one uses the
 * mDb set there; close releases the helper and clears the open flag. Insert, update and delete
 * first look up the SSID with selectWifiProfile, and they return RET_ESSIDDUP or RET_ESSIDNONE
 * without touching the table when that check fails.
 */
package jp.co.renviza.autoipsettings.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
    public static final String LOGTAG = "AutoIPSettings-DB";
    // 返り値
    public static final int RET_OK         = 0;
    /**
     * RET_NG is the general failure. The two SSID codes below let callers tell an already
     * registered SSID, or an unknown one, apart from a database error.
     */
    public static final int RET_NG         = -1;
    public static final int RET_ESSIDNONE  = -2;
    public static final int RET_ESSIDDUP  = -3;

    // コンテキスト
    private Context mContext = null;
    
    // データベースヘルパー
    private DatabaseHelper mDatabaseHelper = null;
    // SQLiteDatabaseオブジェクト
    private SQLiteDatabase mDb = null;
    /**
     * Set only by a successful open and cleared by close; isOpen reports this flag without
     * touching the database.
     */
    private boolean mOpened = false;
    
    // コンストラクタ
    public DBAdapter(Context context) {
        mContext = context;
        // Creating the helper neither opens nor creates the database file; that first happens in
        // getWritableDatabase, called from open.
        mDatabaseHelper = new DatabaseHelper(mContext);
    }
    
    /**
     * 接続 DBファイルが無い場合は自動的にcreate
     * @see "SQLiteOpenHelper" getWritableDatabase()
     * @return
     * @throws SQLException
     */
    public DBAdapter open() throws SQLException {
        // Stays null on both failure branches, so callers must test the result; on success the
        // adapter itself is returned so open can be chained with a query.
        DBAdapter ret = null;
        
        // The do/while(false) block runs once and lets each failed check break straight to the
        // single return; every method here uses the same pattern.
        do{
            if (mDatabaseHelper == null){
                Log.e(LOGTAG, "mDatabaseHelper: null");
                break;
            } else {
                // Opens the file, creating it through onCreate when it is absent or running
                // onUpgrade when its stored version is below VERSION_DATABASE.
                mDb = mDatabaseHelper.getWritableDatabase();
                if (mDb == null) {
                    Log.e(LOGTAG, "error: mDatabaseHelper.getWritableDatabase()");
                    break;
                }else {
                    mOpened = true;
                    ret = this;
                    break;
                }
            }
        }while(false);

        return ret;
    }

    /**
     * 切断
     */
    public void close() {
        // Closes the helper's database, but mDb keeps its old reference, so open must be called
        // again before any further query.
        mDatabaseHelper.close();
        mOpened = false;
    }

    /**
     * 接続チェック
     * @return
     */
    public boolean isOpen() {
        return mOpened;
    }
    
    // 以降はSQL発行処理群
    
    // wifi_profileテーブル
    /**
     * wifi_profile テーブル (SELECT)
     * 
     * @param key_ssid : キー(SSID)
     * @return : NULL: 失敗orデータなし 
     *           NULL以外: 成功
     */
    public WifiProfileTable selectWifiProfile(String key_ssid) {
        // Null is returned both for a null key and for a missing SSID, and callers such as
        // insertWifiProfile read null as not registered.
        WifiProfileTable ret = null;
        do {
            if (key_ssid == null) {
                Log.e(LOGTAG, "Invalid Argument");
                break;
            }

            Cursor cursor = null;
            try{
                // select sql
                Log.d(LOGTAG, "sql[wifi_ssid="+key_ssid+"]");
                // The SSID is bound as a selection argument, so it is matched exactly as text;
                // only the first matching row is read below.
                cursor = mDb.query(DatabaseHelper.NAME_TABLE,
                                   WifiProfileTable.full_projection,
                                   WifiProfileTable.FIELD_WIFI_SSID + "=?",
                                   new String[] { key_ssid }, null, null, null);
                // An empty result ends the method with null, the same value an SQL error gives, so
                // callers cannot tell the two apart.
                if (cursor == null || cursor.getCount() == 0) {
                    Log.d(LOGTAG, "not found data");
                    cursor.close();
                    cursor = null;
                    break;
                }
                Log.d(LOGTAG, "found data");

                // 検索結果
                cursor.moveToFirst();
                WifiProfileTable table = new WifiProfileTable();
                // createFromDb reads the cursor's current row, so the moveToFirst just above must
                // run before it.
                table.createFromDb(cursor);

                ret = table;
                cursor.close();
                cursor = null;
            } catch (SQLException e) {
                Log.e(LOGTAG, "error: SQLException!!");
                break;
            }
        }while(false);

        return ret;
    }

    /**
     * wifi_profile テーブル (全SELECT)
     * 
     * @return : NULL: 失敗orデータなし 
     *           NULL以外: 成功
     */
    public List<WifiProfileTable> selectWifiProfileAll() {
        // null is returned rather than an empty list when the table has no rows, so callers must
        // check for null before they iterate.
        List<WifiProfileTable> ret = null;
        List<WifiProfileTable> tables = new ArrayList<WifiProfileTable>();
        tables.clear();

        do {
            Cursor cursor = null;
            try{
                // select sql
                cursor = mDb.query(DatabaseHelper.NAME_TABLE,
                                   WifiProfileTable.full_projection,
                                   null,
                                   null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    Log.d(LOGTAG, "not found data");
                    cursor.close();
                    cursor = null;
                    break;
                }

                // 検索結果
                cursor.moveToFirst();
                // Counts down from the row count and advances the cursor after each row; for
                // example, three rows give three tables in cursor order.
                for (int i = cursor.getCount(); i != 0; --i) {
                    WifiProfileTable table = new WifiProfileTable();
                    table.createFromDb(cursor);
                    tables.add(table);

                    cursor.moveToNext();
                }

                ret = tables;
                cursor.close();
                cursor = null;
            } catch (SQLException e) {
                Log.e(LOGTAG, "error: SQLException!!");
                break;
            }
        }while(false);

        return ret;
    }

    /**
     * wifi_profile テーブル (INSERT)
     * 
     * @param table : 登録テーブル 
     * @return : RET_NG         : 登録失敗
     *           RET_OK         : 登録成功
     *           RET_ESSIDDUP   : SSID重複
     */
    public int insertWifiProfile(WifiProfileTable table) {
        int ret = RET_NG;
        do {
            if (table == null) {
                Log.e(LOGTAG, "table: null");
                break;
            }

            // 登録前にテーブル検索
            WifiProfileTable tmp_table =
                this.selectWifiProfile(table.mWIFISSID);

            // Any existing row with the same SSID blocks the insert; SSID uniqueness is enforced
            // here, not by the schema.
            if (tmp_table != null) {
                ret = RET_ESSIDDUP;
                break;
            }

            // The returned row id is -1 when the insert failed.
            int ret_id = (int)mDb.insert(DatabaseHelper.NAME_TABLE,
                                         null, table.getDbContentValues());
            if (ret_id == -1) {
                Log.e(LOGTAG, "error: insert()");
                break;
            }
            ret = RET_OK;
            break;
        }while(false);

        return ret;
    }
    
    /**
     * wifi_profile テーブル (UPDATE)
     * 
     * @param table : 更新テーブル 
     * @return : RET_NG         : 更新失敗
     *           RET_OK         : 更新成功
     *           RET_ESSIDNONE  : 対象SSIDなし
     */
    public int updateWifiProfile(WifiProfileTable table) {
        int ret = RET_NG;

        do {
            if (table == null) {
                Log.e(LOGTAG, "table: null");
                break;
            }

            // 更新前にテーブル検索
            WifiProfileTable tmp_table =
                this.selectWifiProfile(table.mWIFISSID);

            // The existence check is made by SSID, while the update below targets the row whose id
            // equals table.mID.
            if (tmp_table == null) {
                ret = RET_ESSIDNONE;
                break;
            }

            // update returns the number of rows changed, so zero is treated as RET_NG.
            if (mDb.update(DatabaseHelper.NAME_TABLE,
                           table.getDbContentValues(),
                           WifiProfileTable.FIELD_ID + "=" + table.mID, 
                           null) == 0) {
                Log.e(LOGTAG, "error: update()");
                break;
            }
            ret = RET_OK;
            break;
        }while(false);

        return ret;
    }
    
    /**
     * wifi_profile テーブル (DELETE)
     * 
     * @param key_ssid : SSID
     * @return : RET_NG         : 削除失敗
     *           RET_OK         : 削除成功
     *           RET_ESSIDNONE  : 対象SSIDなし
     */
    public int deleteWifiProfile(String key_ssid) {
        int ret = RET_NG;

        do {
            if (key_ssid == null) {
                Log.e(LOGTAG, "key_ssid: null");
                break;
            }

            // 削除前にテーブル検索
            WifiProfileTable tmp_table =
                this.selectWifiProfile(key_ssid);

            if (tmp_table == null) {
                ret = RET_ESSIDNONE;
                break;
            }

            // Deletes every row with this SSID. If zero rows are removed after the lookup found
            // one, the result is RET_NG.
            int ret_id = mDb.delete(DatabaseHelper.NAME_TABLE,
                                    WifiProfileTable.FIELD_WIFI_SSID + "=?", 
                                    new String[] { key_ssid }); 
            if ( ret_id == 0) {
                Log.e(LOGTAG, "error: delete()");
                break;
            }
            ret = RET_OK;
            break;
        }while(false);

        return ret;
    }
    
    /**
     * wifi_profile テーブル (ALL DELETE)
     * 
     * @return : RET_NG         : 削除失敗
     *           RET_OK         : 削除成功
     */
    public int deleteWifiProfileAll() {
        int ret = RET_NG;

        do {
            // A null where clause removes all rows and returns how many were deleted, so an
            // already empty table yields RET_NG.
            int ret_id = mDb.delete(DatabaseHelper.NAME_TABLE,
                                    null, 
                                    null); 
            if ( ret_id == 0) {
                Log.e(LOGTAG, "error: delete()");
                break;
            }
            ret = RET_OK;
            break;
        }while(false);

        return ret;
    }
    
    // 内部クラス
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String NAME_DATABASE = "WIFI_PROFILE";
        /**
         * Raising this number makes getWritableDatabase call onUpgrade on databases created with a
         * lower version.
         */
        private static final int VERSION_DATABASE = 16;

        /**
         * Table name used by every query in DBAdapter; it must match the name inside CREATE_TABLE.
         */
        private static final String NAME_TABLE = "wifi_profile";

        // データベース作成sql
        private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS wifi_profile ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "network_id INTEGER NOT NULL,"
            + "wifi_ssid TEXT NOT NULL,"
            + "wifi_security TEXT NOT NULL,"
            + "ip_staticip INTEGER NOT NULL,"
            + "ip_ipaddr TEXT,"
            + "ip_gateway TEXT,"
            + "ip_netmask TEXT,"
            + "ip_pridns TEXT,"
            + "ip_secdns TEXT"
            + ");";
        // コンストラクタ
        DatabaseHelper(Context context) {
            // CursorFactoryとしてnullを指定すると標準のCursorFactoryが使用されます。
            super(context, NAME_DATABASE, null, VERSION_DATABASE);
        }

        // データベース初回作成時に呼ばれるメソッド
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        // データベースのバージョンアップ時に呼ばれるメソッド
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (db == null){
                Log.e(LOGTAG, "Invalid Argument");
            } else {
                // Running the IF NOT EXISTS create again leaves an existing table and its rows as
                // they are, so an upgrade changes no schema.
                onCreate(db);
            }
        }
    }
}
