/*
 * Creates and versions the SQLite file used by ContactCallDatabase. SQLiteOpenHelper calls
 * onCreate for a new file, and onUpgrade or onDowngrade when the stored version differs from the
 * one passed to the constructor. Both version-change paths drop all three tables and rebuild them,
 * so all stored contacts, call logs and hunt groups are lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    protected String logTag = getClass().getSimpleName();

    public DatabaseHelper(Context context) {
        // Changing this version number sends existing installs through the drop-and-rebuild path
        // on their next open.
        super(context, "onmc_01.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The composite primary keys decide what CONFLICT_REPLACE inserts replace: contacts use
        // every column, so only identical rows collide, while call logs collide on user, call id
        // and date.
        database.execSQL("CREATE TABLE IF NOT EXISTS hunt_groups (phone_number TEXT NOT NULL, country_code TEXT NOT NULL, group_name TEXT, PRIMARY KEY(phone_number, country_code))");
        database.execSQL("CREATE TABLE IF NOT EXISTS contacts (msisdn TEXT NOT NULL, source_type TEXT NOT NULL, phone_number TEXT NOT NULL, name TEXT NOT NULL, account TEXT NOT NULL, PRIMARY KEY(msisdn, source_type, phone_number, name, account))");
        database.execSQL("CREATE TABLE IF NOT EXISTS call_logs (msisdn TEXT NOT NULL, event_type TEXT NOT NULL, date TEXT NOT NULL, call_id TEXT NOT NULL, sources TEXT NOT NULL, primary_msisdn TEXT NOT NULL, secondary_msisdn TEXT NOT NULL, primary_name TEXT NOT NULL, secondary_name TEXT NOT NULL, hunt_group_name TEXT NOT NULL, PRIMARY KEY(msisdn, call_id, date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        TraceLog.logInfo("Database", this.logTag, "onUpgrade", "WARNING: upgrading DB. ALL data will be LOST.");
        database.execSQL("DROP TABLE IF EXISTS hunt_groups");
        database.execSQL("DROP TABLE IF EXISTS contacts");
        database.execSQL("DROP TABLE IF EXISTS call_logs");
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        TraceLog.logInfo("Database", this.logTag, "onDowngrade", "WARNING: upgrading DB. ALL data will be LOST.");
        database.execSQL("DROP TABLE IF EXISTS hunt_groups");
        database.execSQL("DROP TABLE IF EXISTS contacts");
        database.execSQL("DROP TABLE IF EXISTS call_logs");
        onCreate(database);
    }
}
