/*
 * Keeps a per-user local SQLite store of courses and their chapter, section and lecture tree,
 * along with subtitle files, download and cache state, playback progress and event logs. Each
 * method takes the shared static LOCK and wraps its statement in a transaction. Most methods open
 * a database from the DbHelper singleton and close it in finally, so no handle is kept between
 * calls. Tree reads (getChapters, fillCourseProgress) pass their open database down to helpers
 * such as getSections, getLectures, getSubtitleMaps and fillLectureProgress, which use it without
 * closing it. Progress and logs follow a flag cycle: rows are written with is_update or isupdate
 * set to 1, listed by getLecturesToUpdate or getUnsyncedLogs, then cleared for the whole user by
 * the reset methods.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solrifen.zhitu.phone.entity.Course;
import com.solrifen.zhitu.phone.entity.CourseInfoManage;
import com.solrifen.zhitu.phone.entity.MyLog;
import com.solrifen.zhitu.phone.entity.course.Chapter;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each method catches one exception type (SQLException or Exception), logs it and returns
 * normally. A failed read comes back as an empty list, false, an empty string or an unchanged
 * argument object. A failed write is rolled back by endTransaction because
 * setTransactionSuccessful was never reached.
 */
public class CourseDbManager {

    private final String TAG = "DbManager";
    /**
     * Static, so every CourseDbManager in the process waits on the same monitor, not one per
     * instance. Java monitors are reentrant, which lets getChapters hold it while getSections,
     * getLectures and getSubtitleMaps take it again on the same thread.
     */
    private final static Object LOCK = new Object();
    /**
     * Shared by every method. Each call asks it for a database handle, and in most methods that
     * handle is closed before the lock is released.
     */
    private DbHelper dbHelper;

    public CourseDbManager(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * 更新最后观看章节
     *
     * @param userId
     * @param courseInfo
     */
    public void updateLastLectureId(long userId, CourseInfo courseInfo) {
        // Writes only last_lecture_id on the row for this user and course. If no such row exists
        // the update matches nothing and the call changes nothing, so the course must already have
        // been stored by saveCourses. fillCourseProgress reads this column back.
        synchronized (LOCK) {
            // The database is opened outside the try, so if opening throws, the method leaves
            // without entering finally. The same layout is used by every writer in this class.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("last_lecture_id", courseInfo.lastLectureId);
                db.update("'my_course'", values,     // table
                        "user_id= ? and course_id = ?", // where clause
                        new String[]{userId + "", courseInfo.id + ""});// where args
                // Reached only when update returns without throwing. On any exception,
                // endTransaction in finally rolls the change back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::  更新  课程学习进度、上一次学习位置");
            }
        }
    }

    /**
     * 填充courseProgress
     * @param userId
     * @param courseInfo
     */
    public void fillCourseProgress(long userId, CourseInfo courseInfo) {
        // Two-step lookup. The my_course row supplies last_lecture_id, then fillLectureProgress
        // reads that lecture's lastPos into progress and its item_name into lastPosition. If the
        // course row is missing, courseInfo keeps whatever values it already had.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                // This transaction is never marked successful, so endTransaction rolls it back,
                // which discards nothing because only queries run inside it.
                db.beginTransaction();
                cursor = db.query("my_course", null, "user_id = ? and course_id = ?",
                        new String[]{userId + "", courseInfo.id + ""}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    // Returning here still runs finally, which skips the null cursor and ends the
                    // transaction and closes the database.
                    return;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // getString returns null for a NULL column. That is how a course with no
                    // recorded lecture skips the second query below.
                    courseInfo.lastLectureId = cursor.getString(cursor.getColumnIndex("last_lecture_id"));
                    if (courseInfo.lastLectureId != null) {
                        // The open db is handed down so the lecture query runs before finally
                        // closes it. fillLectureProgress takes LOCK again on this thread, which
                        // works because monitors are reentrant.
                        fillLectureProgress(userId, courseInfo, courseInfo.lastLectureId, db);
                    }
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        // Logged after the lock is released. It prints the three fields whether or not any row was
        // found.
        AppLog.i(TAG, "Leave ::::  fillCoursedInfo()  from database ; progress:" + courseInfo.progress + ", lastLectureId:" + courseInfo.lastLectureId + ", lastPosition:" + courseInfo.lastPosition);
    }

    /**
     * 填充lectureProgress
     * @param userId
     * @param courseInfo
     * @param lectureId
     * @param db
     */
    public void fillLectureProgress(long userId, CourseInfo courseInfo, String lectureId, SQLiteDatabase db) {
        // The caller owns db: it must already be open, and the caller must close it, as
        // fillCourseProgress does. The row is selected by user id, course id and
        // courseInfo.lastLectureId. Example: lastLectureId "L7" with a matching lecture row
        // holding lastPos 120 and item_name "Intro" leaves progress at 120 and lastPosition at
        // "Intro".
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = db.query("lecture", null, "user_id = ? and course_id = ? and item_id = ?",
                        new String[]{userId + "", courseInfo.id + "", courseInfo.lastLectureId}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // progress comes from the lecture's lastPos column, the column updateProgress
                    // and updateProgressAndFlag write. It is not the course-level
                    // course_sprogress.
                    courseInfo.progress = cursor.getInt(cursor.getColumnIndex("lastPos"));
                    courseInfo.lastPosition = cursor.getString(cursor.getColumnIndex("item_name"));
                }

            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  fillCoursedInfo()  from database ; progress:" + courseInfo.progress + ", lastLectureId:" + courseInfo.lastLectureId + ", lastPosition:" + courseInfo.lastPosition);
    }


    /**
     * 将Course对象保存到数据库的MY_COURSE表
     * @param userId
     * @param courses
     * @param page
     */
    public void saveCourses(long userId, List<Course> courses, int page, int status) {
        // Each course is checked and then written under separate acquisitions of LOCK, so the
        // check and the write are not one atomic step. The page argument is stored with every
        // course, which is how getCoursesByPage later returns the same group. An empty list writes
        // nothing.
        for (int i = 0; i < courses.size(); i++) {
            Course course = courses.get(i);
            // Existing rows go through updateCourse, which rewrites only schedule, status,
            // progress and page. Name, session, cover, teacher and school columns keep the values
            // from the first insert.
            if (!hasCourse(userId, course.id)) {
                insertCourse(userId, course, page);
            } else {
                updateCourse(userId, course, page);
            }
        }
    }

    /**
     * 判断课程是否存在
     * @param userId
     * @param courseId
     * @return
     */
    private Boolean hasCourse(long userId, String courseId) {
        // Counts matching my_course rows. A null cursor or any caught exception leaves size at 0,
        // so the answer is false and saveCourses would then insert.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int size = 0;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("my_course", null, "user_id = ? and course_id = ?",
                        new String[]{userId + "", courseId}, null, null, null); 
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                } else {
                    size = cursor.getCount();
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistCourse()   userId = " + userId + ", courseId=" + courseId + ", size = " + size);
            // Boxed from a primitive comparison, so the returned Boolean is never null.
            return size > 0;
        }
    }

    /**
     * 添加课程
     * @param userId
     * @param course
     */
    private void insertCourse(long userId, Course course, int page) {
        // A null course is ignored before the lock is taken. Every course column is written here,
        // including course_videoUrl and course_left_time, which getCoursesByPage does not read
        // back.
        if (course == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("course_id", course.id);
                values.put("course_name", course.courseName);
                values.put("course_session_id", course.courseSessionId);
                values.put("course_session_name", course.courseSessionName);
                values.put("course_coverurl", course.courseCoverUrl);
                values.put("course_videoUrl", course.courseVideoUrl);
                values.put("course_tname", course.teacherName);
                values.put("course_theadurl", course.teacherHeadUrl);
                values.put("course_school_name", course.courseSchoolName);
                values.put("course_start_date", course.courseStartDate);
                values.put("course_left_time", course.leftTime);
                values.put("course_end_date", course.endDate);
                values.put("course_elapsed_week", course.courseElapsedWeek);
                values.put("course_total_week", course.courseTotalWeek);
                values.put("course_sprogress", course.progress);
                values.put("course_status", course.status);
                values.put("course_page", page);
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing
                // SQLException. The return value is not examined, so the transaction is marked
                // successful in that case too.
                db.insert("'my_course'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                // Runs after the transaction has ended. course is non-null here because of the
                // early return above.
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::    addCourse()  course: " + course.toPrint());
            }
        }
    }

    /**
     * 查询是否存在
     * @param userId
     * @param courseId
     * @param courseSessionId
     * @return
     */
    public Boolean isSubtitleExisting(long userId, String courseId, String courseSessionId, String chapterId, String sectionId, String lectureId) {
        // A subtitle is identified by six keys: user, course, session, chapter, section and
        // lecture (item_id). As in hasCourse, a null cursor or a caught exception gives false.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int size = 0;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("Subtitle", null, "user_id = ? and course_id=? and course_session_id=? and chapter_id= ? and section_id= ? and item_id = ?",
                        new String[]{userId + "", courseId, courseSessionId, chapterId, sectionId,lectureId}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                } else {
                    size = cursor.getCount();
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistLecture()   userId = " + userId + ", lectureId=" + lectureId);
            return size > 0;
        }
    }

    /**
     * 添加Subtitle
     * @param userId
     * @param lecture
     * @param label
     * @param path
     * @param url
     */
    public void insertSubtitle(long userId, Lecture lecture, String label, String path,String pathTag, String url) {
        // The key columns are taken from the lecture's own fields, so lecture.courseId,
        // courseSesstionId, chapterId, sectionId and lectureId must be filled before the call.
        // pathTag goes into path_tag. getSubtitleList and getSubtitleMaps expose that column under
        // the map key "code", and updateSubtitlePath and getSubtitlePath use it to pick one
        // subtitle of a lecture.
        if (lecture == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("course_id", lecture.courseId);
                values.put("course_session_id", lecture.courseSesstionId);
                values.put("chapter_id", lecture.chapterId);
                values.put("section_id", lecture.sectionId);
                values.put("item_id", lecture.lectureId);
                values.put("label", label);
                values.put("path", path);
                values.put("url", url);
                values.put("path_tag", pathTag);
                db.insert("'Subtitle'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::    addSubtitle()  Subtitle: " + lecture.toPrint());
            }
        }
    }

    /**
     * 更新Subtitle的path
     * @param userId
     * @param lecture
     */
    public void updateSubtitlePath(long userId, Lecture lecture, String pathTag, String path) {
        // Matches on user, lecture id and path tag only, not on the course, session, chapter or
        // section keys. Every Subtitle row with that combination gets the new path. If no row
        // matches, the table is unchanged.
        if (lecture == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("path", path);
                db.update("'Subtitle'", values, "user_id= ? and item_id= ? and path_tag= ?",
                        new String[]{"" + userId, lecture.lectureId, pathTag});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询lectureId相关的subtitles
     * @param userId
     * @param lectureId
     * @return
     */
    public List<Map<String, String>> getSubtitleList(long userId, String lectureId) {
        // Returns one map per Subtitle row for the user and lecture, with the keys label, path,
        // code (from path_tag) and url. The list is empty when nothing matches or the query fails.
        // Unlike getSubtitleMaps, it adds no name key and does not filter by course or section.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<Map<String, String>> lectures = new ArrayList<Map<String, String>>();
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("Subtitle", null, "user_id = ? and item_id = ?",
                        new String[]{userId + "", lectureId + ""}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    // The early return is inside try, so finally still closes the database before
                    // the empty list goes back.
                    return lectures;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Map<String, String> map = new HashMap<String, String>();
                        String label = cursor.getString(cursor.getColumnIndex("label"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String pathTag = cursor.getString(cursor.getColumnIndex("path_tag"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        map.put("label", label);
                        map.put("path", path);
                        map.put("code", pathTag);
                        map.put("url", url);
                        lectures.add(map);
                    } while (cursor.moveToNext());
                }
                // 重新定位光标位置
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            return lectures;
        }
    }

    /**
     * 查询lectureId相关的subtitlePath
     * @param userId
     * @param lectureId
     * @return
     */
    public String getSubtitlePath(long userId, String lectureId, String path_tag) {
        // Returns the path of the first row matching user, lecture and tag. An empty string means
        // no row, a null cursor or a caught SQLException. A matching row whose path column is NULL
        // returns null, so callers must handle both results.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("Subtitle", null, "user_id = ? and item_id = ? and path_tag = ?",
                        new String[]{userId + "", lectureId + "", path_tag}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return "";
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    // The return value is fixed before finally runs, so closing the cursor and the
                    // database afterwards does not change it.
                    return path;
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            return "";
        }
    }


    /**
     * 添加log
     * @param userId
     * @param myLog
     */
    public void insertLog(String userId, MyLog myLog) {
        // userId arrives here as a String, while getUnsyncedLogs and resetLogUpdateFlags build
        // their filter from a long's decimal text. Rows are found again when this String holds
        // that same number. Every log is written with isupdate "1", which marks it for
        // getUnsyncedLogs.
        if (myLog == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("itemid", myLog.itemId);
                values.put("user_id", userId);
                // course_session_id and si both receive myLog.si. getUnsyncedLogs reads si back
                // and ignores course_session_id.
                values.put("course_session_id", myLog.si);
                values.put("ds", myLog.ds);
                values.put("dc", myLog.dc);
                values.put("os", myLog.os);
                values.put("ov", myLog.ov);
                // Two column names differ from their field names: in is stored as inn and at as
                // att. Changing either mapping means changing the matching read in
                // getUnsyncedLogs.
                values.put("inn", myLog.in);
                values.put("si", myLog.si);
                values.put("vs", myLog.vs);
                values.put("it", myLog.it);
                values.put("sp", myLog.sp);
                values.put("att", myLog.at);
                values.put("ad", myLog.ad);
                values.put("isupdate", "1");
                db.insert("'Log'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询需要上传的log
     * @param userId
     * @return
     */
    public List<MyLog> getUnsyncedLogs(long userId) {
        // Rebuilds a MyLog for every row of the user whose isupdate is "1", in the order the
        // cursor returns them. Every field that insertLog writes is read back. The list is empty
        // if nothing is pending or the query fails.
        List<MyLog> logs = new LinkedList<MyLog>();
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("Log", null, "user_id = ? and isupdate = ?",
                        new String[]{userId + "", "1"}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return logs;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        MyLog myLog = new MyLog();
                        myLog.ds = cursor.getString(cursor.getColumnIndex("ds"));
                        myLog.dc = cursor.getString(cursor.getColumnIndex("dc"));
                        myLog.os = cursor.getString(cursor.getColumnIndex("os"));
                        myLog.ov = cursor.getString(cursor.getColumnIndex("ov"));
                        myLog.in = cursor.getString(cursor.getColumnIndex("inn"));
                        myLog.si = cursor.getString(cursor.getColumnIndex("si"));
                        myLog.vs = cursor.getString(cursor.getColumnIndex("vs"));
                        myLog.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                        myLog.it = cursor.getString(cursor.getColumnIndex("it"));
                        myLog.sp = cursor.getString(cursor.getColumnIndex("sp"));
                        myLog.at = cursor.getString(cursor.getColumnIndex("att"));
                        myLog.ad = cursor.getString(cursor.getColumnIndex("ad"));
                        logs.add(myLog);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  获取需要更新进度的Lecture集合 userId: " + userId + ", size:" + logs.size());
        return logs;
    }

    /**
     * 更新课程信息
     * @param userId
     * @param course
     */
    private void updateCourse(long userId, Course course, int page) {
        // Unlike the other writers, beginTransaction is called before try here, so if it throws,
        // finally is not entered.
        if (course == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("course_start_date", course.courseStartDate);
                values.put("course_left_time", course.leftTime);
                values.put("course_end_date", course.endDate);
                values.put("course_elapsed_week", course.courseElapsedWeek);
                values.put("course_total_week", course.courseTotalWeek);
                values.put("course_status", course.status);
                values.put("course_sprogress", course.progress);
                // Rewriting course_page moves the course to the page it was last saved with, and
                // that page decides which getCoursesByPage call returns it.
                values.put("course_page", page);
                db.update("'my_course'", values, "user_id= ? and course_id= ?",
                        new String[]{userId + "", course.id + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::::::::::::::::::    updateCourse() course: " + course.toPrint());
            }
        }
    }

    /**
     * 从DB按页查询课程
     *
     * @param userId:userid
     * @param pageSize:page数量
     * @param status       课程状态, 0 : 查询所有状态的课程, 其他 : 查询该状态的课程
     * @return
     */
    public List<Course> getCoursesByPage(Long userId, int pageSize, int status) {
        // pageSize is compared with course_page, the page number stored by saveCourses. It is not
        // a row limit. A status of 0 means any status, and any other value adds a course_status
        // filter. Example: userId 5, pageSize 2, status 3 queries rows with user_id "5",
        // course_page "2" and course_status "3".
        List<Course> courses = new LinkedList<Course>();
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                if (status == 0) {
                    cursor = db.query("my_course", null, "user_id = ? and course_page = ?",
                            new String[]{userId + "", pageSize + ""}, null, null, null);
                } else {
                    cursor = db.query("my_course", null, "user_id = ? and course_page = ? and course_status = ?",
                            new String[]{userId + "", pageSize + "", status + ""}, null, null, null);
                }
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return courses;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // course_videoUrl, course_left_time and course_page are stored but not
                        // copied into this Course. downloadNum is filled separately by
                        // updateDownloadNum.
                        Course course = new Course();
                        course.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                        course.id = cursor.getString(cursor.getColumnIndex("course_id"));
                        course.courseName = cursor.getString(cursor.getColumnIndex("course_name"));
                        course.courseSessionId = cursor.getString(cursor.getColumnIndex("course_session_id"));
                        course.courseSessionName = cursor.getString(cursor.getColumnIndex("course_session_name"));
                        course.courseCoverUrl = cursor.getString(cursor.getColumnIndex("course_coverurl"));
                        course.teacherName = cursor.getString(cursor.getColumnIndex("course_tname"));
                        course.teacherHeadUrl = cursor.getString(cursor.getColumnIndex("course_theadurl"));
                        course.courseSchoolName = cursor.getString(cursor.getColumnIndex("course_school_name"));
                        course.courseStartDate = cursor.getString(cursor.getColumnIndex("course_start_date"));
                        course.endDate = cursor.getString(cursor.getColumnIndex("course_end_date"));
                        course.courseElapsedWeek = cursor.getInt(cursor.getColumnIndex("course_elapsed_week"));
                        course.courseTotalWeek = cursor.getInt(cursor.getColumnIndex("course_total_week"));
                        course.status = cursor.getInt(cursor.getColumnIndex("course_status"));
                        course.progress = cursor.getInt(cursor.getColumnIndex("course_sprogress"));
                        courses.add(course);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getMyCourse()" + "  from database ; datas size = " + courses.size());
        return courses;

    }

    /**
     * 查询并更新课程已下载的讲数量
     *
     * @param userId:用户id
     * @param course:course对象
     */
    public void updateDownloadNum(long userId, Course course) {
        // Counts the lecture rows for this user and course whose down_tatus is 3 and stores the
        // count in course.downloadNum. The database is only read. If the cursor is null or the
        // query fails, downloadNum keeps its previous value.
        if (course == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                // Ordering by item_id does not change the count taken from the cursor.
                cursor = db.query("lecture", null, "user_id = ? and course_id = ? and down_tatus = ?",
                        new String[]{userId + "", course.id, "3"}, null, null, "item_id");
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return;
                }
                course.downloadNum = cursor.getCount();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.d(TAG, "Leave ::::  getAndUpdateCourseDownloadNum() 更新课程资源下载个数 downloadNum = " + course.downloadNum + " courseName:" + course.courseName);
    }

    public void insertChapter(Chapter chapter, long userId, String courseId, String courseSessionId) {
        // A null chapter writes nothing. Nothing checks for an existing row first; callers use
        // isChapterExisting to choose between this and updateChapter.
        if (chapter == null) return;
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("course_id", courseId);
                values.put("course_session_id", courseSessionId);
                values.put("chapter_id", chapter.chapterId);
                values.put("chapter_no", chapter.chapterNo);
                values.put("chapter_name", chapter.chapterName);
                // chapter_size is written only on insert. updateChapter leaves it unchanged.
                values.put("chapter_size", chapter.size);
                // ChartOrder is stored as chapter_order, the column getChapters sorts by.
                values.put("chapter_order", chapter.ChartOrder);
                db.insert("'chapter'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::   添加章 addChapter()   ");
            }
        }
    }


    public void insertSection(String chapterId, long userId, String courseId, String courseSessionId, Section section) {
        // A null section writes nothing. There is no existence check here. isSectionExisting and
        // updateSection use the same user, chapter and section keys. section_order is the sort key
        // for getSections.
        if (section == null) return;
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("course_id", courseId);
                values.put("course_session_id", courseSessionId);
                values.put("chapter_id", chapterId);
                values.put("section_id", section.sectionId);
                values.put("section_no", section.sectionNo);
                values.put("section_name", section.sectionName);
                values.put("section_order", section.sectionOrder);
                db.insert("'section'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::   添加章 addChapter()   ");
            }
        }
    }

    public void insertLecture(Lecture lecture, long userId, String courseId, String courseSessionId, String chapterId,String sectionId) {
        // A null lecture writes nothing. The download and cache columns are not set here.
        // lecture_order is written only by updateLecture, and getLectures does not read it.
        if (lecture == null) return;
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("course_id", courseId);
                values.put("course_session_id", courseSessionId);
                values.put("chapter_id", chapterId);
                values.put("section_id", sectionId);
                values.put("item_id", lecture.lectureId);
                values.put("item_name", lecture.lectureName);
                values.put("item_type", lecture.itemType);
                values.put("meta", lecture.meta);
                // These seed the progress columns that updateProgress and updateProgressAndFlag
                // later overwrite for this user and item id.
                values.put("lastPos", lecture.lastPos);
                values.put("maxPos", lecture.maxPos);
                values.put("is_over", lecture.isOver);
                values.put("status", lecture.status);
                values.put("url", lecture.url);
                db.insert("'lecture'", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::   添加讲 addLecture()   ");
            }
        }
    }

    /**
     * 更新章(池)到本地数据库
     *
     * @param chapter
     * @param userId
     */
    public void updateChapter(Chapter chapter, long userId) {
        // Matches on user and chapter id only, so a chapter id shared by several courses or
        // sessions of the same user updates every such row. A missing row makes the call change
        // nothing.
        if (chapter == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("chapter_no", chapter.chapterNo);
                values.put("chapter_name", chapter.chapterName);
                values.put("chapter_order", chapter.ChartOrder);
                db.update("'chapter'", values, "user_id= ? and chapter_id= ?",
                        new String[]{userId + "", chapter.chapterId + ""});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::    updateChapter()  更新 章  ");
            }
        }
    }

    public void updateSection(String chapterId,long userId, Section section) {
        // Matches on user, chapter and section id, without the course and session keys that
        // insertSection also stores. Rewrites number, name and sort order.
        if (section == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("section_no", section.sectionNo);
                values.put("section_name", section.sectionName);
                values.put("section_order", section.sectionOrder);
                db.update("'section'", values, "user_id= ? and chapter_id= ? and section_id=?",
                        new String[]{userId + "", chapterId, section.sectionId});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::    updateChapter()  更新 章  ");
            }
        }
    }

    /**
     * 更新讲(自己)描述信息
     *
     * @param lectureNew 新的讲信息
     * @param override 是否覆写下载状态相关的信息
     */
    public void updateLecture(Lecture lectureNew, long userId, String courseId, String courseSessionId, String chapterId, String sectionId, boolean override) {
        // Matches the row on the same six keys that insertLecture writes. Without override, only
        // descriptive and progress columns change, so existing download and cache state is kept.
        // With override, is_update, down_tatus, start, end and the three cache number columns are
        // set to 0.
        if (lectureNew == null) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("item_name", lectureNew.lectureName);
                values.put("lecture_order", lectureNew.lectureOrder);
                values.put("item_type", lectureNew.itemType);
                values.put("meta", lectureNew.meta);
                values.put("url", lectureNew.url);
                values.put("is_over", lectureNew.isOver);
                values.put("lastPos", lectureNew.lastPos);
                values.put("maxPos", lectureNew.maxPos);
                values.put("status", lectureNew.status);
                // file_path and cache_file_path are not touched. After an override, the row keeps
                // its old paths with down_tatus and cache_down_status at 0.
                if(override) {
                    //重置下载相关的标识
                    values.put("is_over", lectureNew.isOver);
                    // Setting is_update to 0 takes the lecture out of getLecturesToUpdate until
                    // updateProgressAndFlag flags it again.
                    values.put("is_update", 0);
                    values.put("down_tatus", 0);
                    values.put("start", 0);
                    values.put("end", 0);
                    values.put("cache_down_status", 0);
                    values.put("cache_start", 0);
                    values.put("cache_end", 0);
                }
                db.update("'lecture'", values, "user_id= ? and item_id= ? and course_id=? and course_session_id=? and chapter_id= ? and section_id= ?",
                        new String[]{userId + "", lectureNew.lectureId, courseId, courseSessionId, chapterId, sectionId});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }


    /**
     * 查询chapter是否存在
     * @param userId
     * @param courseId
     * @param courseSessionId
     * @return
     */
    public Boolean isChapterExisting(long userId, String courseId, String courseSessionId, String chapterId) {
        // Keys are user, course, session and chapter, which is more than updateChapter matches on.
        // A null cursor or a caught exception gives false.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int size = 0;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("chapter", null, "user_id = ? and course_id = ? and course_session_id = ? and chapter_id = ?",
                        new String[]{userId + "", courseId, courseSessionId, chapterId + ""}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                } else {
                    size = cursor.getCount();
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistCourse()   userId = " + userId + ", courseId=" + courseId + ", size = " + size);
            return size > 0;
        }
    }

    /**
     * 查询section是否存在
     * @param userId
     * @param courseId
     * @param courseSessionId
     * @return
     */
    public Boolean isSectionExisting(long userId, String courseId, String courseSessionId, String chapterId, String sectionId) {
        // Matches the five keys insertSection writes. Returns false on a null cursor or any caught
        // exception.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int size = 0;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("section", null, "user_id = ? and course_id = ? and course_session_id = ? and chapter_id = ? and section_id=?",
                        new String[]{userId + "", courseId, courseSessionId, chapterId, sectionId}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                } else {
                    size = cursor.getCount();
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistCourse()   userId = " + userId + ", courseId=" + courseId + ", size = " + size);
            return size > 0;
        }
    }

    /**
     * 查询lecture是否存在
     * @param userId
     * @param courseId
     * @param courseSessionId
     * @return
     */
    public Boolean isLectureExisting(long userId, String courseId, String courseSessionId, String chapterId, String sectionId, String lectureId) {
        // Uses the same six keys as updateLecture, so a true result means updateLecture called
        // with those keys will find the row.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int size = 0;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("lecture", null, "user_id = ? and course_id=? and course_session_id=? and chapter_id= ? and section_id= ? and item_id = ?",
                        new String[]{userId + "", courseId, courseSessionId, chapterId, sectionId,lectureId}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                } else {
                    size = cursor.getCount();
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistLecture()   userId = " + userId + ", lectureId=" + lectureId);
            return size > 0;
        }
    }

    /**
     * 查询lecture url
     * @param userId
     * @param courseId
     * @param courseSessionId
     * @return
     */
    public String getLectureUrl(long userId, String courseId, String courseSessionId, String chapterId, String sectionId, String lectureId) {
        // Returns the url of the first matching lecture. It returns "" when no row matches, the
        // cursor is null or the query throws. A matching row whose url is NULL yields null.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String url = "";
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("lecture", null, "user_id = ? and course_id=? and course_session_id=? and chapter_id= ? and section_id= ? and item_id = ?",
                        new String[]{userId + "", courseId, courseSessionId, chapterId, sectionId,lectureId}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                }else if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    url = cursor.getString(cursor.getColumnIndex("url"));
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
                url = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            AppLog.d(TAG, "Leave :::::  isExistLecture()   userId = " + userId + ", lectureId=" + lectureId);
            return url;
        }
    }

    /**
     * 查询某个课程的全部的章节(池)信息
     *
     * @param userId
     * @return
     */
    public List<Chapter> getChapters(long userId, String courseId, String courseSessionId) {
        // Builds the whole tree for one course session: chapters in chapter_order, each with its
        // sections in section_order, each section with its lectures and their subtitle maps. One
        // readable connection serves every nested query. The inner helpers take it as a parameter
        // and leave closing it to the finally here. All of this runs inside LOCK, so no other
        // method of this class writes while the tree is read.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Chapter> chapters = new LinkedList<Chapter>();
        synchronized (LOCK) {
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("chapter", null, "user_id = ? and course_id = ? and course_session_id = ?",
                        new String[]{userId + "", courseId, courseSessionId}, null, null, "chapter_order");
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return chapters;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Chapter chapter = new Chapter();
                        chapter.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                        chapter.courseSessionId = cursor.getString(cursor.getColumnIndex("course_session_id"));
                        chapter.courseId = cursor.getString(cursor.getColumnIndex("course_id"));
                        chapter.chapterId = cursor.getString(cursor.getColumnIndex("chapter_id"));
                        // chapter_order is used only for sorting and is not copied into the
                        // Chapter. Neither is chapter_size.
                        chapter.chapterNo = cursor.getString(cursor.getColumnIndex("chapter_no"));
                        chapter.chapterName = cursor.getString(cursor.getColumnIndex("chapter_name"));
                        // Runs while this cursor is still open. getSections closes its own cursors
                        // before the next chapter row is read.
                        chapter.section = getSections(userId, courseId, courseSessionId, chapter.chapterId, db);
                        chapters.add(chapter);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getChapters() userId: " + userId + ", courseId:"+courseId +", size:" + chapters.size());
        return chapters;
    }

    /**
     * The caller owns db and must keep it open until this returns. Because the method is public,
     * any caller other than getChapters must open and close the database itself. The id fields of
     * each Section come from the arguments, not from columns.
     */
    public List<Section> getSections(long userId, String courseId, String courseSessionId, String chapterId, SQLiteDatabase db) {
        List<Section> sections = new LinkedList<Section>();
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = db.query("section", null, "user_id = ? and course_id = ? and course_session_id = ? and chapter_id = ? ",
                        new String[]{userId + "", courseId, courseSessionId, chapterId}, null, null, "section_order");
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return sections;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Section section = new Section();
                        section.userId = userId;
                        section.courseId = courseId;
                        section.courseSessionId = courseSessionId;
                        section.chapterId = chapterId;
                        section.sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
                        section.sectionNo = cursor.getString(cursor.getColumnIndex("section_no"));
                        section.sectionName = cursor.getString(cursor.getColumnIndex("section_name"));
                        // Each section adds another query. For C chapters with S sections each,
                        // the tree takes 1 + C + C·S queries before subtitles: 3 chapters of 4
                        // sections gives 1 + 3 + 12 = 16. After that, one subtitle query runs per
                        // lecture.
                        section.lectures = getLectures(userId, courseId, courseSessionId, chapterId, section.sectionId, db);
                        sections.add(section);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getChapters() userId: " + userId + ", chapterId:"+chapterId +", size:" + sections.size());
        return sections;
    }
    /**
     * 查询用户全部需要同步进度的讲集合
     *
     * @param userId
     * @return
     */
    public List<Lecture> getLecturesToUpdate(long userId) {
        // Lists every lecture of the user flagged with is_update 1, across all courses, ordered by
        // item_id. Only the id and the three progress columns are filled. The cycle is:
        // updateProgressAndFlag sets the flag, this method collects the rows, then
        // resetLectureUpdateFlags clears the flag on every lecture of the user, including any
        // flagged after this list was read.
        List<Lecture> lectures = new LinkedList<Lecture>();
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                cursor = db.query("lecture", null, "user_id = ? and is_update = ?",
                        new String[]{userId + "", "1"}, null, null, "item_id");
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return lectures;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Lecture lecture = new Lecture();
                        lecture.lectureId = cursor.getString(cursor.getColumnIndex("item_id"));
                        lecture.lastPos = cursor.getInt(cursor.getColumnIndex("lastPos"));
                        lecture.meta = cursor.getInt(cursor.getColumnIndex("meta"));
                        lecture.maxPos = cursor.getInt(cursor.getColumnIndex("maxPos"));
                        lectures.add(lecture);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  获取需要更新进度的Lecture集合 userId: " + userId + ", size:" + lectures.size());
        return lectures;
    }

    /**
     * 查询某个节的全部的讲集合
     *
     * @param userId
     * @return
     */
    private List<Lecture> getLectures(long userId, String courseId, String courseSesstionId, String chapterId, String sectionId, SQLiteDatabase db) {
        // Returns the lectures of one section in whatever order the cursor yields them, since no
        // order is given. lecture_order is stored by updateLecture but not used here. Key fields
        // come from the arguments and everything else from columns, including download and cache
        // state.
        List<Lecture> lectures = new LinkedList<Lecture>();
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = db.query("lecture", null, "user_id = ? and course_id= ? and course_session_id= ? and chapter_id = ? and section_id = ?",
                        new String[]{userId + "", courseId,courseSesstionId,chapterId+"",sectionId+""}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return lectures;
                } else {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            Lecture lecture = new Lecture();
                            lecture.userId = userId;
                            lecture.courseId = courseId;
                            lecture.courseSesstionId = courseSesstionId;
                            lecture.chapterId = chapterId;
                            lecture.sectionId = sectionId;
                            lecture.lectureId = cursor.getString(cursor.getColumnIndex("item_id"));
                            lecture.lectureName = cursor.getString(cursor.getColumnIndex("item_name"));
                            lecture.itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
                            lecture.meta = cursor.getInt(cursor.getColumnIndex("meta"));
                            lecture.lastPos = cursor.getInt(cursor.getColumnIndex("lastPos"));
                            lecture.maxPos = cursor.getInt(cursor.getColumnIndex("maxPos"));
                            lecture.isOver = cursor.getInt(cursor.getColumnIndex("is_over"));
                            lecture.status = cursor.getInt(cursor.getColumnIndex("status"));
                            lecture.url = cursor.getString(cursor.getColumnIndex("url"));
                            lecture.downStatus = cursor.getInt(cursor.getColumnIndex("down_tatus"));
                            lecture.start = cursor.getLong(cursor.getColumnIndex("start"));
                            lecture.end = cursor.getLong(cursor.getColumnIndex("end"));
                            lecture.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                            lecture.cacheDownStatus = cursor.getInt(cursor.getColumnIndex("cache_down_status"));
                            // cache_start and cache_end are read with getInt, while start and end
                            // use getLong.
                            lecture.cacheStart = cursor.getInt(cursor.getColumnIndex("cache_start"));
                            lecture.cacheEnd = cursor.getInt(cursor.getColumnIndex("cache_end"));
                            lecture.cacheFilePath = cursor.getString(cursor.getColumnIndex("cache_file_path"));
                            // One Subtitle query per lecture, on the same connection. That cursor
                            // is closed before this loop moves to the next row.
                            lecture.subList=getSubtitleMaps(userId, courseId, courseSesstionId, chapterId, sectionId, lecture.lectureId, db);
                            lectures.add(lecture);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getLectures() userId: " + userId + ", chapterId:"+chapterId +", size:" + lectures.size());
        return lectures;
    }

    /**
     * Like getSubtitleList, but it matches on all six keys and adds a name entry derived from the
     * url. db is owned by the caller and stays open.
     */
    private List<Map<String, String>> getSubtitleMaps(long userId, String courseId, String courseSesstionId, String chapterId, String sectionId, String lectureId, SQLiteDatabase db){
        List<Map<String, String>> subtitles = new ArrayList<Map<String, String>>();
        synchronized (LOCK) {

            Cursor cursor = null;
            try {
                cursor = db.query("Subtitle", null, "user_id = ? and course_id= ? and course_session_id= ? and chapter_id = ? and section_id = ? and item_id = ?",
                        new String[]{userId + "", courseId,courseSesstionId,chapterId+"",sectionId+"",lectureId+""}, null, null, null);
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return subtitles;
                } else {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            Map<String, String> map = new HashMap<String, String>();
                            String url = cursor.getString(cursor.getColumnIndex("url"));
                            // name is the text after the last slash. "dir/sub/en.srt" gives
                            // "en.srt", and a url with no slash gives the whole string. Because
                            // split drops trailing empty strings, "dir/sub/" gives "sub".
                            String[] array = url.split("/");
                            String name = array[array.length-1];
                            map.put("label", cursor.getString(cursor.getColumnIndex("label")));
                            map.put("url", cursor.getString(cursor.getColumnIndex("url")));
                            map.put("name", name);
                            map.put("code", cursor.getString(cursor.getColumnIndex("path_tag")));
                            map.put("path", cursor.getString(cursor.getColumnIndex("path")));
                            subtitles.add(map);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getLectures() userId: " + userId + ", chapterId:"+chapterId +", size:" + subtitles.size());
        return subtitles;

    }

    /**
     * 更新在线缓存下载进度
     *
     * @param userId
     * @param lectureId
     * @param cacheStart
     */
    public void updateCacheStart(long userId, String lectureId, int cacheStart) {
        // Matches on user and lecture id only, so every lecture row of that user with this id, in
        // any course or section, gets the new cache_start. getLectures reads it back as
        // cacheStart.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("cache_start", cacheStart);
                db.update("'lecture'", values, "user_id= ? and item_id = ?",
                        new String[]{userId + "", lectureId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::::::::::::    更新在线缓存下载进度 [lectureId, cacheStart] - [" + lectureId + ", " + cacheStart + ", ]");
            }
        }
    }


    /**
     * 更新在线缓存下载状态相关的属性
     *
     * @param userId
     * @param lectureId
     * @param cacheDownStatus
     * @param cacheFilePath
     */
    public void updateCacheDownStatus(long userId, String lectureId, int cacheDownStatus, String cacheFilePath) {
        // Writes status and path in one transaction, matched on user and lecture id only.
        // getLectures reads them back as cacheDownStatus and cacheFilePath. updateLecture with
        // override resets the status but not the path.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("cache_down_status", cacheDownStatus);
                values.put("cache_file_path", cacheFilePath);
                db.update("'lecture'", values, "user_id= ? and item_id = ?",
                        new String[]{userId + "", lectureId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::: 更新在线缓存下载状态   userId, lectureId, cacheDownStatus, cacheFilePath:" + userId + ", " + lectureId + ", " + cacheDownStatus + ", " + cacheFilePath);
            }
        }
    }

    /**
     * 更新下载状态相关的属性
     *
     * @param userId
     * @param lectureId
     * @param downStatus
     * @param filePath
     */
    public void updateDownStatus(long userId, String lectureId, int downStatus, String filePath) {
        // Writes down_tatus, which updateDownloadNum counts when it equals 3, together with
        // file_path. Matched on user and lecture id only, so every row sharing the id is updated.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("down_tatus", downStatus);
                values.put("file_path", filePath);
                db.update("'lecture'", values, "user_id= ? and item_id = ?",
                        new String[]{userId + "", lectureId});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.i(TAG, "Leave :::::::::::::::  更新CC视频文件下载状态" + " userId:" + userId + ", vid:" + lectureId + ", downStatus:" + downStatus + ", filePath:" + filePath);
            }
        }
    }


    /**
     * 更新学习进度
     * @param userId
     * @param lectureId
     * @param isOver
     * @param myDuration
     * @param myPerDuration
     */
    public void updateProgress(long userId, String lectureId, int isOver, int myDuration, int myPerDuration) {
        // The isOver argument is stored in the meta column. getLecturesToUpdate and getLectures
        // read it back as meta. is_update is not set, so this change alone is not picked up for
        // upload.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("meta", isOver);
                // myDuration goes to lastPos and myPerDuration to maxPos. updateProgressAndFlag
                // instead stores its own myPerDuration argument in lastPos.
                values.put("lastPos", myDuration);
                values.put("maxPos", myPerDuration);
                db.update("'lecture'", values, "user_id= ? and item_id = ?",
                        new String[]{userId + "", lectureId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::: 更新学习进度    userId, lectureId, isOver, myDuration:" + userId + ", " + lectureId + ", " + isOver + ", " + myDuration);
            }
        }
    }

    /**
     * 更新学习进度
     * @param userId
     * @param lectureId
     * @param myPerDuration
     * @param maxPos
     * @param isUpdate
     */
    public void updateProgressAndFlag(long userId, String lectureId, int meta, int myPerDuration, int maxPos, int isUpdate) {
        // Passing isUpdate 1 puts the lecture into getLecturesToUpdate. Passing 0 saves the
        // progress without queuing it. meta, lastPos and maxPos are the same columns
        // updateProgress writes, matched on user and lecture id only.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("lastPos", myPerDuration);
                values.put("maxPos", maxPos);
                values.put("meta", meta);
                values.put("is_update", isUpdate);
                db.update("'lecture'", values, "user_id= ? and item_id = ?",
                        new String[]{userId + "", lectureId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::: 更新学习进度    userId:" + userId + ", lectureId:" + lectureId + ", isOver:" + meta + ", myDuration:" + myPerDuration + ", isUpdate:" + isUpdate);
            }
        }
    }

    /**
     * 将该用户所有lecture的is_update置为0
     * @param userId
     */
    public void resetLectureUpdateFlags(long userId) {
        // Clears is_update on every lecture of the user in one statement, not only the lectures a
        // caller uploaded. It therefore belongs after getLecturesToUpdate and the upload, with no
        // flagging in between.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("is_update", 0);
                db.update("'lecture'", values, "user_id= ?",
                        new String[]{userId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::: 学习进度全部更新完成    userId:" + userId);
            }
        }
    }

    /**
     * 将该用户所有log的isupdate置为0
     * @param userId
     */
    public void resetLogUpdateFlags(long userId) {
        // insertLog always writes isupdate 1, so a log inserted between getUnsyncedLogs and this
        // call is cleared without ever having been listed.
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("isupdate", 0);
                db.update("'Log'", values, "user_id= ?",
                        new String[]{userId + ""});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
                AppLog.d(TAG, "Leave :::::::::: 日志全部更新完成    userId:" + userId);
            }
        }
    }

    /**
     * 查询全部课程的id和名称, 倒序返回
     *
     * @return
     */
    public List<CourseInfoManage> getAllCourses() {
        // Returns the id and name of every my_course row for all users, with no user filter, and
        // then reverses the list. The query has no order, so the result is the cursor's order
        // turned around. A course stored for two users appears twice.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<CourseInfoManage> chapters = new LinkedList<CourseInfoManage>();
        synchronized (LOCK) {
            try {
                db = dbHelper.getReadableDatabase();
                db.beginTransaction();
                // The argument array is empty because the statement has no placeholders.
                cursor = db.rawQuery("select * from my_course",new String[]{});
                if (cursor == null) {
                    AppLog.w(TAG, "cursor == null");
                    return chapters;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        CourseInfoManage obj=new CourseInfoManage();
                        obj.setCourse_id(cursor.getString(cursor.getColumnIndex("course_id")));
                        obj.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                        chapters.add(obj);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                AppLog.e(TAG, e.getMessage() + "");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        AppLog.i(TAG, "Leave ::::  getMyCourse()"  + "  from database ; datas size = " + chapters.size());
        // Runs after the lock is released. The list is local to this call, so no other thread sees
        // it while it is reversed.
        Collections.reverse(chapters);
        return chapters;
    }
}
