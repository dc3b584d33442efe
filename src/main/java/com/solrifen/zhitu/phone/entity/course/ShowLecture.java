/*
 * Lecture row for a mixed content list, reporting TYPE_LECTURE, with video ids, duration and
 * viewing times. It can carry the backing Lecture and a DownloadInfo, both set from outside
 * through their setters and null until then.
 */
package com.solrifen.zhitu.phone.entity.course;

import com.solrifen.zhitu.phone.entity.DownloadInfo;

/**
 * 课程资源实体类
 *
 */
public class ShowLecture implements IContnet {
	public long lectureId;
	public long userId;
	public long chapterId;
	public String chapterNo;
	public String lectureName;
	public String lectureNo;
	public String introduction;
	public int lectureNum;
	public int contentType;// 1：视频，2：文本，3：外部链接
	public int downStatus;
	public String uid;
	public String vid;
	public String url;
	public String filePath;
	public long start;
	public long end;
	public int isUpdate;
	public int isOver;


	public int status;



	public int duration;//视频时长 (单位：s)
	
	public String nodeId;
	public int sortId;
	public int maxDuration; // 最大观看时长
	public int myDuration; //我的观看时长

	private DownloadInfo downloadInfo;
	private Lecture lecture;

	public void setLecture(Lecture lec) {
		lecture = lec;
	}

	public Lecture getLecture() {
		return lecture;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
	/**
	 * Returns a new empty DownloadInfo when none is set but does not store it, so changes made to
	 * that object are lost and getDownloadInfo still returns null.
	 */
	public DownloadInfo getDownloadInfoNotNull() {
		return downloadInfo != null ? downloadInfo : new DownloadInfo();
	}
	
	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo=downloadInfo;
	}
	
	public ShowLecture() {
	}

	/**
	 * Sets only the chapter and user ids; every other field keeps its default.
	 */
	public ShowLecture(long chapterId, long userId) {
		this.chapterId = chapterId;
		this.userId = userId;
	}

	public String toPrint() {
		return "lectureId= " + lectureId + ", lectureName= " + lectureName
				+ ", contentType= " + contentType + ", downStatus= "
				+ downStatus + ", uid= " + uid
				+ ", vid= " + vid
				+ ", url= " + url + ", filePath= "
				+ filePath + ", duration= " + duration + "; ";
	}

	@Override
	public int getType() {
		return TYPE_LECTURE;
	}
}
