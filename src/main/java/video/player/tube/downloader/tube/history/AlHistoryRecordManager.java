/*
 * Each call opens and closes its own helper; e() returns a Flowable that reruns the query on every
 * subscription.
 */
package video.player.tube.downloader.tube.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import video.player.tube.downloader.tube.database.history.model.SearchHistoryEntry;

/** The search history, one row a search, in a SQLite table; each call opens and closes the database. */
public class AlHistoryRecordManager {
    private final Context context;

    public AlHistoryRecordManager(Context context) {
        this.context = context;
    }

    private SQLiteOpenHelper open() {
        return new SQLiteOpenHelper(context, "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only grow, so the largest id of a text marks its latest use.
                db.execSQL("CREATE TABLE IF NOT EXISTS search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Records a search. */
    public void a(String search) {
        ContentValues values = new ContentValues();
        values.put("search", search);
        SQLiteOpenHelper helper = open();
        try {
            helper.getWritableDatabase().insert("search_history", null, values);
        } finally {
            // Closed in finally so a failed insert still releases the database.
            helper.close();
        }
    }

    /**
     * Distinct searches, newest first: for an empty query the latest ones (at most uniqueLimit, -1 for all),
     * else those that start with the query (at most similarLimit).
     */
    public Flowable<List<SearchHistoryEntry>> e(String query, int similarLimit, int uniqueLimit) {
        return Flowable.fromCallable(() -> {
            List<SearchHistoryEntry> entries = new ArrayList<>();
            // The limit is bound as text since rawQuery takes only strings; SQLite reads -1 as no
            // limit.
            String limit = String.valueOf(query.isEmpty() ? uniqueLimit : similarLimit);
            SQLiteOpenHelper helper = open();
            // instr(...) = 1 is a case-sensitive prefix test, and an empty query matches every
            // row. GROUP BY drops repeats, ordered by each text's newest id. Example: rows cat
            // videos, car review, cats And dogs, camera, dogs with ids 1 to 5 and query ca give
            // camera, cats And dogs, car review, cat videos.
            try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT search FROM search_history"
                + " WHERE instr(search, ?) = 1 GROUP BY search ORDER BY MAX(id) DESC LIMIT ?", new String[]{query, limit})) {
                while (cursor.moveToNext()) entries.add(new SearchHistoryEntry(cursor.getString(0)));
            } finally {
                helper.close();
            }
            return entries;
        });
    }
}
