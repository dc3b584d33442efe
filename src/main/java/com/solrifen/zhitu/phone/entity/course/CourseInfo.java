/*
 * Holds one course in the user's course list, mixing catalogue data, enrolment state and progress,
 * with its chapters nested in chapters. Each constructor fills only the fields it takes. The one
 * taking a Course copies id, name and cover URL, leaving sessionId and the rest at their defaults.
 */
package com.solrifen.zhitu.phone.entity.course;

import com.solrifen.zhitu.phone.entity.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的课程列表，每一条课程的信息
 *
 */
public class CourseInfo {
    public String id;
    public String courseName;
    public String sessionId;
    public String courseCoverUrl;
    public String courseVideoUrl;
    public String end;//报名截止时间 日期 yyyy-MM-dd
    public String start;//课程开始时间 日期 yyyy-MM-dd
    public String signupleftTime;//报名剩余时间
    public String leftTime;//课程剩余时间

    public int progress;//学习进度
    public String captionLanguage;//认证课程字幕语言
    public String courseLanguage;//课程语言
    /**
     * endDate and startDate are timestamps kept as strings, unlike end and start, which hold
     * yyyy-MM-dd dates.
     */
    public String endDate;//课程结束时间 时间戳
    public String startDate;//课程开始时间 时间戳
    public String elapsedWeek;//当前第几周
    public String hourPerWeek;//每周学时
    public int status;//课程进展状态 1 未开课 2 在开课 3 结束 4 下周开始 5下周结束
    public int joinFlag;//是否已报名该课程 0 未报名 1 已报名
    public String totalWeek;//总周数
    public String lastPosition;
    public String lastLectureId;

    /**
     * attributes and teachers start as empty lists, so callers can add to them without a null
     * check; chapters stays null until it is set.
     */
    public List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();
    public List<Teacher> teachers = new ArrayList<Teacher>();

    public String sessionName;
	public List<Chapter> chapters; // 课程目录

    public boolean isStar = false;

    public String toPrint() {
        return "id= " + id + ", courseName= " + courseName + "; ";
    }

    public CourseInfo() {
    }

    public CourseInfo(String id) {
        this.id = id;
    }

    public CourseInfo(String id, String courseName) {
        this.id = id;
        this.courseName = courseName;
    }

    public CourseInfo(String id, String courseName, String sessionId, String courseCoverUrl, String courseVideoUrl) {
        this.id = id;
        this.courseName = courseName;
        this.sessionId = sessionId;
        this.courseCoverUrl = courseCoverUrl;
        this.courseVideoUrl = courseVideoUrl;
    }

    /**
     * Reads the course's fields directly, so a null course throws NullPointerException.
     */
    public CourseInfo(Course course) {
        this.id = course.id;
        this.courseName = course.courseName;
        this.courseCoverUrl = course.courseCoverUrl;
    }
}
