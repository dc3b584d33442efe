/*
 * Holds one download: its owner and lecture, its source URL and target path, how far it has got,
 * its xUtils state, the autoResume and autoRename flags, and the live handler and UI callback
 * while it runs. All fields are private and reached through accessors, except that toPrint also
 * reads id, courseId and fileName.
 */
package com.solrifen.zhitu.phone.entity;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * One lecture download, kept by DownloadManager in the xUtils DbUtils store (table per class,
 * primary key id, rows selected by userId). state is stored through DownloadManager's
 * StateColumnConverter; the running handler and the UI callback are not stored.
 */
public class DownloadInfo {

	/**
	 * Has no accessor here; toPrint is its only reader in this class.
	 */
	private long id;

	private long userId;
	private String courseId;
	private String lectureId;

	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;

	/**
	 * transient marks the live handler and callback as outside the saved state, so a reloaded
	 * entry has neither until they are set again.
	 */
	private transient HttpHandler<File> handler;
	private transient RequestCallBack<File> uiCallBack;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getLectureId() {
		return lectureId;
	}

	public void setLectureId(String lectureId) {
		this.lectureId = lectureId;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public RequestCallBack<File> getUiCallBack() {
		return uiCallBack;
	}

	public void setUiCallBack(RequestCallBack<File> uiCallBack) {
		this.uiCallBack = uiCallBack;
	}

	/**
	 * One-line debug text of the stored fields, ending with "; ".
	 */
	public String toPrint() {
		return "id= " + id + ", userId= " + userId + ", courseId= " + courseId + ", lectureId= " + lectureId
				+ ", state= " + state + ", fileName= " + fileName + ", downloadUrl= " + downloadUrl
				+ ", fileSavePath= " + fileSavePath + ", progress= " + progress + ", fileLength= " + fileLength + "; ";
	}
}
