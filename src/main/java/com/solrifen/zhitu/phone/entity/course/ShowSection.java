package com.solrifen.zhitu.phone.entity.course;

/**
 * Section row for a mixed content list, reporting TYPE_SECTION from getType.
 */
public class ShowSection implements IContnet{
	/**
	 * sectionId is a long while chapterId is a String, unlike Section, where both are Strings.
	 */
	public long sectionId;
	public long userId;
	public String courseId;
	public String chapterId;
	public String secitonNo;
	public String sectionName;
	public int size;
	public int bestScore;

	public ShowSection() {
	}
	public ShowSection(long userId, String courseId) {
		this.userId = userId;
		this.courseId = courseId;
	}

	public String toPrint() {
		return "secitonNo= " + secitonNo + ", sectionName= " + sectionName
				+ ", size= " + size + "; ";
	}

	@Override
	public int getType() {
		return TYPE_SECTION;
	}
	
}
