/*
 * Holds one chapter of a course for a user, with its sections in the section list; the
 * two-argument constructor fills only userId and courseId.
 */
package com.solrifen.zhitu.phone.entity.course;

import java.util.List;

public class Chapter {
	public String chapterId;
	public long userId;
	public String courseId;
	public String chapterNo;
	public String chapterName;
	public int size;
	public int bestScore;
	
	public String ChartOrder;
	public String courseSessionId;
	public List<Section> section;

	public Chapter(){}
	public Chapter(long userId,String courseId){
		this.userId=userId;
		this.courseId=courseId;
	}

	public String toPrint() {
		return "chapterNo= " + chapterNo + ", chapterName= " + chapterName + ", size= " + size + "; ";
	}
	
}
