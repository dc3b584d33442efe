package com.solrifen.zhitu.phone.entity;

/**
 * Id and name of a stored course (a my_course row), as CourseDbManager.getAllCourses lists them.
 */
public class CourseInfoManage {

	/**
	 * The id is kept as a String, like the course ids in DownloadInfo and Course.
	 */
	private String course_id;
	private String course_name;

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
}
