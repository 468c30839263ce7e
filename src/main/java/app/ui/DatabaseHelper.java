/*
 * Creates the local SQLite schema the first time the database is opened: a history table (id,
 * name, timestamp) and a messages table holding per-message user, type, session id, text,
 * timestamp and a first-message flag. DbManager gets its writable database through an instance of
 * this helper.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created inside one try, so if the first CREATE fails the second is never
        // attempted; the exception is only printed and onCreate still returns normally.
        try {
            String query = "CREATE TABLE history(id INTEGER primary key, name TEXT, timestamp INTEGER)";
            db.execSQL(query);

            query = "CREATE TABLE messages(id INTEGER primary key, uid INTEGER, msg_type INTEGER, sid INTEGER, message TEXT, timestamp INTEGER, is_first INTEGER)";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
