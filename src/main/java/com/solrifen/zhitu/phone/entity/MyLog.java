/*
 * Bean for one log record whose fields are public and also have getters and setters.
 * ZhituApplication.buildMyLog fills ds, dc, os, ov and in. si, vs, it, sp, at, ad, itemId and
 * isupdate stay null until a caller sets them.
 */
package com.solrifen.zhitu.phone.entity;

public class MyLog {

	public String ds;
	public String dc;
	public String os;
	public String ov;
	public String in;
	public String si;
	public String vs;
	public String it;
	public String sp;
	public String at;
	public String ad;
	public String itemId;
	public String isupdate;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDs() {
		return ds;
	}

	/**
	 * buildMyLog stores the screen's "widthxheight" string here, e.g. "1080x1920".
	 */
	public void setDs(String displaySize) {
		this.ds = displaySize;
	}

	public String getDc() {
		return dc;
	}

	/**
	 * buildMyLog always passes the fixed string "24".
	 */
	public void setDc(String deviceClass) {
		this.dc = deviceClass;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String osName) {
		this.os = osName;
	}

	public String getOv() {
		return ov;
	}

	/**
	 * buildMyLog passes Build.VERSION.RELEASE.
	 */
	public void setOv(String osVersion) {
		this.ov = osVersion;
	}

	public String getIn() {
		return in;
	}

	/**
	 * buildMyLog passes language and country joined by "_", e.g. "zh_CN".
	 */
	public void setIn(String locale) {
		this.in = locale;
	}

	public String getSi() {
		return si;
	}

	public void setSi(String sessionId) {
		this.si = sessionId;
	}

	public String getVs() {
		return vs;
	}

	public void setVs(String appVersion) {
		this.vs = appVersion;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String itemType) {
		this.it = itemType;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String platform) {
		this.sp = platform;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String accessType) {
		this.at = accessType;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String adCode) {
		this.ad = adCode;
	}

	public String getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}
}
