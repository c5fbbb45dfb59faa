/*
 * Keeps saved connection settings in a local SQLite table, one row per Authentication with a
 * generated id, name, URL and login key. Rows are written by insert_data or update_data from an
 * Authentication and read back as Cursors that the caller closes. Existing rows are found by their
 * name and URL pair or by id.
 */
package woocommerce.customers.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String database_name = "settings.db";
    public static final String table_name = "settingsList";


    public DatabaseHelper( Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade when the database is
        // opened.
        super(context, database_name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops ids from being reused after delete_settings removes a row, so a
        // stored id keeps pointing at one entry.
        String create = "CREATE TABLE "+table_name+"(settingsId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "settingsName TEXT ," +
                "settingsUrl TEXT," +
                "settingsLoginKey TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+table_name);
    }

    public boolean insert_data( Authentication authentication)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("settingsName",authentication.getSettings_name());
        contentValues.put("settingsUrl",authentication.getSettings_url());
        contentValues.put("settingsLoginKey",authentication.getLogin_key());
        long result = db.insert(table_name,null,contentValues);

        // SQLiteDatabase.insert returns -1 on failure and otherwise returns the new row id.
        return result != -1;

    }
    public Cursor getAllData()
    {
        // Columns come back in table order: settingsId, settingsName, settingsUrl,
        // settingsLoginKey.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * from settingsList",null);
    }

    public Cursor get_existing_settings(Authentication authentication)
    {

        SQLiteDatabase db = this.getReadableDatabase();
        // A null column list selects every column, and the values are bound through ? placeholders
        // instead of being formatted into the SQL.
        return db.query(
                table_name,
                null,
                String.format("%s = ? AND %s = ?", "settingsName", "settingsUrl"),
                new String[]{authentication.getSettings_name(), authentication.getSettings_url()},
                null, null, null);
    }

    public Cursor get_settings_by_id(int id )
    {

        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(
                table_name,
                null,
                String.format("%s = ?", "settingsId"),
                new String[]{id + ""},
                null, null, null);
    }


    public boolean delete_settings(long id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_name,"settingsId = "+id,null);
        return true;
    }

    public boolean update_data(Authentication authentication)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("settingsName",authentication.getSettings_name());
        contentValues.put("settingsUrl",authentication.getSettings_url());
        contentValues.put("settingsLoginKey",authentication.getLogin_key());
        // Rows are matched by their current name and URL, and those same values are written back,
        // so in effect only the login key changes. The method returns true when at least one row
        // matched.
        int result = db.update(table_name,contentValues,
                String.format("%s = ? AND %s = ?", "settingsName", "settingsUrl"),
                new String[]{authentication.getSettings_name(),authentication.getSettings_url()});

        return result >= 1;
    }
}
