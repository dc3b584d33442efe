/*
 * Chapter test row for a mixed content list, reporting TYPE_TEST and holding its Chapter through
 * setChapter and getChapter.
 */
package com.solrifen.zhitu.phone.entity.course;

public class ShowTest implements IContnet{
	public long userId;
	public String courseId;
	public long chapterId;
	public String chapterNo;
	public String chapterName;
	public int size;
	public int bestScore;

	/**
	 * Null until setChapter is called; getChapter returns whatever was last set, null included.
	 */
	private Chapter chapter;

	public ShowTest() {
	}

	public ShowTest(long userId, String courseId) {
		this.userId = userId;
		this.courseId = courseId;
	}

	public String toPrint() {
		return "chapterNo= " + chapterNo + ", chapterName= " + chapterName
				+ ", size= " + size + "; ";
	}
	
	@Override
	public int getType() {
		return TYPE_TEST;
	}

	public void setChapter(Chapter cha) {
		this.chapter = cha;
	}

	public Chapter getChapter() {
		return chapter;
	}
}
