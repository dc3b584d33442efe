/*
 * Turns JSON arrays from the course service into app entities: schools, courses, the lectures of a
 * section, test quizzes with their options, and two-level categories. Each public method walks its
 * array by index and fills a list or object the caller passes in. parseQuizzes hands each kept
 * quiz to parseOptions, which queues missing matching-quiz images on the application object and
 * then asks it to start downloading. parseLectures also updates the caller's CourseInfo so that it
 * names a lecture to resume from.
 */
package unnamed;

import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Category;
import com.solrifen.zhitu.phone.entity.Course;
import com.solrifen.zhitu.phone.entity.Image;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;
import com.solrifen.zhitu.phone.entity.test.Option;
import com.solrifen.zhitu.phone.entity.test.TestQuiz;
import com.solrifen.zhitu.phone.news.bean.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//解析课程相关的json数据
public class CourseJsonParser {

    /*取出schoolsList，并解析*/
    public static void parseSchools(JSONArray array, List<School> schoolList) {
        JSONObject obj;
        School school;
        // The list is emptied first, so it ends up holding only this array's schools;
        // parseCourses, parseQuizzes and parseCategories append to whatever the caller's list
        // already holds.
        schoolList.clear();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and the optString calls
            // below would then throw NullPointerException out of this method, leaving the list
            // partly filled.
            obj = array.optJSONObject(i);
            school = new School();

            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null.
            school.orgId = obj.optString("orgId");
            school.orgName = obj.optString("orgName");
            school.englishName = obj.optString("englishName");
            school.shortName = obj.optString("shortName");
            school.apiUrl = obj.optString("apiUrl");
            school.logoUrl = obj.optString("logoUrl");
            // The JSON key here is spocLogo, without the Url suffix the other URL keys carry.
            school.spocLogoUrl = obj.optString("spocLogo");

            schoolList.add(school);
        }
    }

    /* 解析逐个课程 */
    public static void parseCourses(JSONArray array, List<Course> courseList) {
        JSONObject obj;
        Course course;
        for (int i = 0; i < array.length(); i++) {
            obj = array.optJSONObject(i);
            course = new Course();
            course.id = obj.optString("courseId");
            course.courseName = obj.optString("courseName");
            course.courseSessionId = obj.optString("sessionId");
            course.courseSessionName = obj.optString("sessionName");
            try {
                // Only element 0 of coverUrl is kept; the loop assigns that same element on every
                // pass, so a three-element array still yields the first URL. A missing or empty
                // array, or any exception while reading, leaves an empty string.
                JSONArray jsonArray = obj.optJSONArray("coverUrl");
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        course.courseCoverUrl = jsonArray.getString(0);
                    }
                } else {
                    course.courseCoverUrl = "";
                }
            } catch (Exception e) {
                course.courseCoverUrl = "";
            }
            try {
                // videoUrl follows the same rule as coverUrl: first element, or "" when absent,
                // empty or unreadable.
                JSONArray jsonArray = obj.optJSONArray("videoUrl");
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        course.courseVideoUrl = jsonArray.getString(0);
                    }
                } else {
                    course.courseVideoUrl = "";
                }
            } catch (Exception e) {
                course.courseVideoUrl = "";
            }
            // optInt yields 0 when status, elapsedWeek or totalWeek is missing or cannot be read
            // as a number.
            course.status = obj.optInt("status");
            course.courseStartDate = obj.optString("startDate");
            course.leftTime = obj.optString("leftTime");
            course.endDate = obj.optString("endDate");
            course.courseElapsedWeek = obj.optInt("elapsedWeek");
            course.courseTotalWeek = obj.optInt("totalWeek");

            // Only the first teacher entry is read, whatever the array length, and the course's
            // school name is taken from that teacher entry rather than from the course object.
            JSONArray teachers = obj.optJSONArray("teachers");
            if (teachers != null && teachers.length() != 0) {
                for (int k = 0; k < teachers.length(); k++) {
                    course.teacherName = teachers.optJSONObject(0).optString("name");
                    course.teacherHeadUrl = teachers.optJSONObject(0).optString("avatarUrl");
                    course.courseSchoolName = teachers.optJSONObject(0).optString("schoolName");
                }
            } else {
                course.teacherName = "暂无"; // 如果没有老师信息显示“暂无”
                course.teacherHeadUrl = "";
                course.courseSchoolName = "";
            }
            // Appended without clearing, so repeated calls accumulate courses in the caller's
            // list.
            courseList.add(course);
        }
    }

    public static void parseLectures(JSONArray array, Section section, CourseInfo info) {
        JSONObject obj;
        Lecture lecture;
        // section.lectures is replaced with a fresh list, and size is the raw array length, so
        // size still counts every entry if an exception stops parsing early.
        section.lectures = new ArrayList<Lecture>();
        section.size = array.length();
        // The try wraps the whole loop: an exception in any lecture, such as a caption lacking
        // url, label or code where getString throws, ends the loop and keeps only the lectures
        // already added.
        try {
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                // Each lecture inherits userId, courseId, chapterId and sectionId from the
                // section, so those must be set on the section before this call.
                lecture = new Lecture(section.userId, section.courseId, section.chapterId, section.sectionId);

                lecture.subList = new ArrayList<Map<String, String>>();
                //关联字幕
                JSONArray subArray = obj.optJSONArray("captions");
                if(subArray != null) {
                    for (int m = 0; m < subArray.length(); m++) {
                        // The name stored is the last path segment of the caption URL:
                        // "a/b/en.srt" split on "/" gives "en.srt". path starts empty.
                        String url = subArray.optJSONObject(m).getString("url");
                        String[] arr = url.split("/");
                        Map<String, String> map = new HashMap<>();
                        map.put("label", subArray.optJSONObject(m).getString("label"));
                        map.put("name", arr[arr.length-1]);
                        map.put("url", subArray.optJSONObject(m).getString("url"));
                        map.put("code", subArray.optJSONObject(m).getString("code"));
                        map.put("path", "");
                        lecture.subList.add(map);
                    }
                }

                lecture.lectureId = obj.optString("itemId");
                lecture.threadId = obj.optString("threadId");
                lecture.lectureName = obj.optString("itemName");
                lecture.itemType = obj.optInt("itemType");
                lecture.url = obj.optString("url");
                lecture.meta = obj.optInt("meta");
                lecture.maxPos = obj.optInt("maxPos");
                lecture.lastPos = obj.optInt("lastPos");
                lecture.status = obj.optInt("status");
                lecture.isOver = obj.optInt("dragFlag");

                // When lastLectureId is null, empty or "0", the first lecture seen becomes the
                // resume point; since lastLectureId is then filled, later lectures in this and
                // later calls only go through the id match. A matching id sets lastPosition to
                // that lecture's name; with no match, lastPosition keeps its earlier value.
                if (info.lastLectureId == null || info.lastLectureId.equals("")
                        || info.lastLectureId.equals("0")) { // 没有学习记录
                    info.isStar = true;
                    info.lastLectureId = lecture.lectureId;
                    info.lastPosition = lecture.lectureName;
                } else if (info.lastLectureId.equals(lecture.lectureId)) {
                    info.lastPosition = lecture.lectureName;
                }
                section.lectures.add(lecture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseQuizzes(JSONArray array, List<TestQuiz> quizList, ZhituApplication appContext) {
        JSONObject obj;
        TestQuiz quiz;
        try {
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                quiz = new TestQuiz();

                quiz.quizId = obj.optString("quizId");
                // A missing quizTypeId gives "" and Integer.parseInt throws NumberFormatException;
                // the outer catch prints it and ends the loop, keeping the quizzes already added.
                quiz.quizType = Integer.parseInt(obj.optString("quizTypeId"));

                // Types 1, 2 and 4 read options from quizOptionses and type 5 from options; type 3
                // gets neither content nor options, and the filter below drops it along with any
                // other type.
                switch (quiz.quizType) {
                    case 1:
                    case 2:
                    case 4:
                        quiz.quizContent = obj.optString("quizContent");
                        parseOptions(obj.optJSONArray("quizOptionses"), quiz, appContext);
                        break;
                    case 3: // 匹配
                        break;
                    case 5: // 排序
                        quiz.quizContent = obj.optString("quizContent");
                        parseOptions(obj.optJSONArray("options"), quiz, appContext);
                        break;
                    default:
                        break;
                }

                if (quiz.quizType == 1 || quiz.quizType == 2 || quiz.quizType == 4 || quiz.quizType == 5) { // 过滤非指定测验
                    quizList.add(quiz);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析测验选项
    private static void parseOptions(JSONArray array, TestQuiz quiz, ZhituApplication appContext) {
        JSONObject obj;
        Option option;
        Image image;
        try {
            // The array is null when its key is absent, so length() throws and the catch ends the
            // method with no options added and no download started; getJSONObject likewise throws
            // on a non-object entry, stopping the loop there.
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                // Each option is built with its position in the array.
                option = new Option(i);

                switch (quiz.quizType) {
                    case 1:
                    case 2:
                    case 4:
                        option.optionId = obj.optString("optionId");
                        option.content = obj.optString("optionContent");
                        option.isAnswer = obj.optString("isAnswer");
                        option.userChooseFlag = obj.optString("chooseFlag");
                        break;
                    case 3: // 匹配
                        option.contentA = obj.optString("left", "");
                        option.contentB = obj.optString("right", "");
                        option.imgUrlA = obj.optString("leftImg", "");
                        option.imgUrlB = obj.optString("rightImg", "");

                        // Only non-blank image URLs without a local file under imageDir (where
                        // ImgDownService saves them) are queued for download.
                        if (!StringUtil.isBlank(option.imgUrlA) && !FileUtil.isFileExist(ApiUrls.imageDir + option.imgUrlA)) {
                            image = new Image(option.imgUrlA, 4);
                            appContext.pendingImages.add(image);
                        }

                        if (!StringUtil.isBlank(option.imgUrlB) && !FileUtil.isFileExist(ApiUrls.imageDir + option.imgUrlB)) {
                            image = new Image(option.imgUrlB, 4);
                            appContext.pendingImages.add(image);
                        }
                        break;
                    case 5: // 排序
                        option.content = obj.optString("content");
                        option.order = obj.optInt("order");
                        break;
                    default:
                        break;
                }

                // Each option is appended whatever the type, including a type that matches no case
                // and so has none of its fields read.
                quiz.options.add(option);
            }

            // Called once per quiz after all its options, whether or not any image was queued
            // above.
            appContext.startImageDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析分类数据
    public static void parseCategories(JSONArray array, List<Category> categoryList) {
        JSONObject obj;
        Category category;
        Category childCategory;
        JSONArray jsonArray;
        for (int i = 0; i < array.length(); i++) {
            obj = array.optJSONObject(i);
            // Only two levels are read: each top-level entry's subjects become children with the
            // same code, name and icon fields, and anything nested deeper is not looked at.
            category = new Category();

            category.id = obj.optString("code");
            category.name = obj.optString("name");
            category.url = obj.optString("icon");
            category.subList = new ArrayList<Category>();

            jsonArray = obj.optJSONArray("subjects");

            // A category without "subjects" gives null here and keeps an empty subList.
            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                // obj is overwritten by the child entry; every parent field was read before this
                // loop, so nothing of the parent is read from it afterwards.
                obj = jsonArray.optJSONObject(j);
                childCategory = new Category();

                childCategory.id = obj.optString("code");
                childCategory.name = obj.optString("name");
                childCategory.url = obj.optString("icon");
                category.subList.add(childCategory);
            }

            // Appended without clearing, so repeated calls accumulate categories.
            categoryList.add(category);
        }
    }
}
