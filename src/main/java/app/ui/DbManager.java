/*
 * Shares one SQLiteDatabase between callers through a reference count. init must run first to
 * store the helper; each getDatabase or openDatabase raises the count and opens the database on
 * the 0 to 1 step, and each close or closeDatabase lowers it and closes the database when it
 * returns to 0.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {
    public AtomicInteger refCount = new AtomicInteger();
    public SQLiteDatabase database;

    public static DatabaseHelper helper;
    public static DbManager instance;

    /**
     * While an instance exists, later init calls change nothing, so a different helper passed then
     * is not stored.
     */
    public static synchronized void init(DatabaseHelper helper){
        if (null == instance){
            instance = new DbManager();
            DbManager.helper = helper;
        }
    }
    public static synchronized void release(){
        if (null != instance){
            helper = null;
            instance = null;
        }
    }

    public static synchronized DbManager getInstance(){
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(){
        // Example: two opens bring the count to 2 and only the first one opens; the first close
        // leaves 1 and the database open, and the second close shuts it.
        if (refCount.incrementAndGet() == 1){
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public SQLiteDatabase openDatabase(){
        return getDatabase();
    }

    public void closeDatabase(){
        close();
    }

    public synchronized void close(){
        if (refCount.decrementAndGet() == 0){
            database.close();
        }
    }
}
