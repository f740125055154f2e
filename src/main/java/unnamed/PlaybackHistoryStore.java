/*
 * Keeps a playback history in a SQLite table. saveItem updates or inserts by path. addHistory
 * updates by id. The reads share one query helper, which fills only id, path, position and percent
 * of each VideoItem.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

/**
 * The played videos: one row per path with the last position and the percent watched. Ids start at 1.
 */
public class PlaybackHistoryStore extends SQLiteOpenHelper {

    public PlaybackHistoryStore(Context context) {
        // The database file is named playback_history.db, and the version is 1, so onCreate makes
        // the table on first open.
        super(context, "playback_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means deleted ids are never given out again, so ids grow with insertion
        // order.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, position INTEGER, percent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<VideoItem> getHistory() {
        // Ordering by id returns entries in the order they were first saved.
        return query("SELECT id, path, position, percent FROM history ORDER BY id", null);
    }

    /**
     * The entry with this id, or null.
     */
    public VideoItem getItem(int id) {
        ArrayList<VideoItem> items = query("SELECT id, path, position, percent FROM history WHERE id = ?", new String[]{String.valueOf(id)});
        // An id with no row gives an empty list and so null.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Updates the entry of this path, or adds one.
     */
    public void saveItem(String path, long position, int percent) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("position", position);
        values.put("percent", percent);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows it changed. Zero means the path is new, so a row is
        // inserted. Every row with that path is updated.
        if (db.update("history", values, "path = ?", new String[]{path}) == 0) {
            db.insert("history", null, values);
        }
    }

    /**
     * Writes the item's path, position and percent into the entry with the item's id.
     */
    public void addHistory(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("position", item.getPosition());
        values.put("percent", item.getPercent());
        // Only an existing row is changed. An id with no row changes nothing and inserts nothing.
        getWritableDatabase().update("history", values, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    private ArrayList<VideoItem> query(String sql, String[] args) {
        ArrayList<VideoItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            VideoItem item = new VideoItem();
            // Column indexes follow the SELECT order: id, path, position, percent.
            item.setId(cursor.getInt(0));
            item.setPath(cursor.getString(1));
            item.setPosition(cursor.getLong(2));
            item.setPercent(cursor.getInt(3));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
