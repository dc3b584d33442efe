/*
 * Deprecated flat record of a course's display and progress values, filled field by field. The
 * constructors set at most courseName. toPrint shows only id, name, cover URL and progress, e.g.
 * "id= 7, courseName= Math, courseCoverUrl= null, progress= 40; ".
 */
package com.solrifen.zhitu.phone.entity;

@Deprecated
public class Course {

	public String id;
	public String courseName;
	public String courseCoverUrl;
	public int progress;
	public long userId;
	public String courseSessionId;
	public int status;
	public String leftTime;
	public int downloadNum;

	public String courseVideoUrl;

	public String teacherName;
	public String teacherHeadUrl;
	public String courseStartDate;

	public String courseSessionName;
	public String courseSchoolName;
	public String endDate;

	public int courseTotalWeek;
	public int courseElapsedWeek;
	
	public Course() {
		
	}
	
	public Course(String courseName) {
		
		this.courseName = courseName;
	}

	public String toPrint() {

		return "id= " + id + ", courseName= " + courseName
				+ ", courseCoverUrl= " + courseCoverUrl + ", progress= "
				+ progress + "; ";
	}
}
