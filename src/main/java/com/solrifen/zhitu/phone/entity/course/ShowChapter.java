/*
 * Chapter row for a mixed content list, reporting TYPE_CHAPTER from getType.
 */
package com.solrifen.zhitu.phone.entity.course;

public class ShowChapter implements IContnet{
	/**
	 * chapterId is a long here but a String in Chapter, so copying between them needs a
	 * conversion.
	 */
	public long chapterId;
	public long userId;
	public String courseId;
	public String chapterNo;
	public String chapterName;
	public int size;
	public int bestScore;

	public ShowChapter(){}
	public ShowChapter(long userId,String courseId){
		this.userId=userId;
		this.courseId=courseId;
	}

	@Override
	public int getType() {
		return TYPE_CHAPTER;
	}

	public String toPrint() {
		return "chapterNo= " + chapterNo + ", chapterName= " + chapterName + ", size= " + size + "; ";
	}
	
}
