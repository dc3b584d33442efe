/*
 * Holds one section inside a chapter, with its lectures in lectures; the three-argument
 * constructor fills only the user, course and chapter ids, so lectures stays null.
 */
package com.solrifen.zhitu.phone.entity.course;

import java.util.List;

public class Section {
	public String sectionId;
	public long userId;
	public String courseId;
	public String chapterId;
	public String sectionNo;
	public String sectionName;
	public int size;

	public String sectionOrder;
	public String courseSessionId;
	public List<Lecture> lectures;

	
	public Section() {
	}

	public Section(long userId, String courseId, String chapterId) {
		this.userId = userId;
		this.courseId = courseId;
		this.chapterId = chapterId;
	}

	public String toPrint() {
		return "sectionName= " + sectionName + ", "+"; ";
	}

}
