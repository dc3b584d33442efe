/*
 * Public data fields for one course, with no logic.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.util.List;

/**
 * 课程（发现课程、搜索结果）
 */
public class Course {
	public String courseId;
	public String sessionId;
	public String courseName;
	public String sessionName;
	public List<String> coverUrl;
	public List<String> videoUrl;
	public List<Teacher> teachers;
	/** 10 正在进行 20 即将开始 30/40 已结束 */
	public int status;
	public int totalWeek;
	/**
	 * Unlike totalWeek, elapsedWeek is held as text.
	 */
	public String elapsedWeek;
	/** 距离开课的秒数 */
	public String leftTime;
	public String endDate;
}
