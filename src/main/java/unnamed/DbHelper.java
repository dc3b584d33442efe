/*
 * Creates six tables the first time the database file is opened and leaves them unchanged
 * afterwards, since onUpgrade has no steps. Every table but Log carries user_id, course_id and
 * course_session_id, and the deeper tables add chapter_id, section_id and item_id. No keys are
 * declared, so rows are tied to their course tree only by matching these columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The course database read and written by CourseDbManager: my_course, chapter, section, lecture,
 * Subtitle and Log, with the columns its queries use. One helper per process (getInstance), so
 * every CourseDbManager shares it.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * This is the file name in the app's databases folder; changing it starts a new, empty
     * database.
     */
    private static final String DB_NAME = "zhitu_course.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, while onCreate runs
     * only for a new file, so any schema change needs steps there.
     */
    private static final int DB_VERSION = 1;

    private static DbHelper instance;

    /**
     * The method is synchronized so threads racing on first use build only one helper. The
     * application context is kept when available, so the singleton holds no Activity.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once, inside the first getReadableDatabase or getWritableDatabase call that finds no
     * file. IF NOT EXISTS makes each statement a no-op for a table that is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS my_course ("
                + "user_id INTEGER, course_id TEXT, course_name TEXT, course_session_id TEXT, course_session_name TEXT, "
                + "course_coverurl TEXT, course_videoUrl TEXT, course_tname TEXT, course_theadurl TEXT, course_school_name TEXT, "
                + "course_start_date TEXT, course_left_time TEXT, course_end_date TEXT, course_elapsed_week INTEGER, "
                + "course_total_week INTEGER, course_sprogress INTEGER, course_status INTEGER, course_page INTEGER, "
                + "last_lecture_id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter ("
                + "user_id INTEGER, course_id TEXT, course_session_id TEXT, chapter_id TEXT, chapter_no TEXT, "
                + "chapter_name TEXT, chapter_size INTEGER, chapter_order INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS section ("
                + "user_id INTEGER, course_id TEXT, course_session_id TEXT, chapter_id TEXT, section_id TEXT, "
                + "section_no TEXT, section_name TEXT, section_order INTEGER)");
        // down_tatus is spelled as CourseDbManager writes it (3 = downloaded); "end" is quoted as a keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS lecture ("
                + "user_id INTEGER, course_id TEXT, course_session_id TEXT, chapter_id TEXT, section_id TEXT, "
                + "item_id TEXT, item_name TEXT, item_type INTEGER, meta INTEGER, lastPos INTEGER, maxPos INTEGER, "
                + "is_over INTEGER, status INTEGER, url TEXT, lecture_order INTEGER, is_update INTEGER, "
                + "down_tatus INTEGER, start INTEGER, \"end\" INTEGER, file_path TEXT, "
                + "cache_down_status INTEGER, cache_start INTEGER, cache_end INTEGER, "
                + "cache_file_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Subtitle ("
                + "user_id INTEGER, course_id TEXT, course_session_id TEXT, chapter_id TEXT, section_id TEXT, "
                + "item_id TEXT, label TEXT, path TEXT, url TEXT, path_tag TEXT)");
        // Log names its flag isupdate where lecture uses is_update, so each query must use its own
        // table's column name.
        db.execSQL("CREATE TABLE IF NOT EXISTS Log ("
                + "itemid TEXT, user_id INTEGER, course_session_id TEXT, ds TEXT, dc TEXT, os TEXT, ov TEXT, "
                + "inn TEXT, si TEXT, vs TEXT, it TEXT, sp TEXT, att TEXT, ad TEXT, isupdate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
