/*
 * Holds one school's id, names and URLs with plain getters and setters; the class is marked
 * deprecated.
 */
package com.solrifen.zhitu.phone.entity.school;

/**
 * @deprecated
 */
@Deprecated
public class School {
    public String schoolId;
    public String schoolName;
    public String elName;
    public String shorName;
    public String logoUrl;
	public String aipUrl;
    /**
     * There are two logo fields: getLogoUrl and setLogoUrl read and write this capitalised
     * LogoUrl, while logoUrl above is reached only as a public field.
     */
    public String LogoUrl;


    public School() {
    }

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getElName() {
		return elName;
	}

	public void setElName(String elName) {
		this.elName = elName;
	}

	public String getShorName() {
		return shorName;
	}

	public void setShorName(String shorName) {
		this.shorName = shorName;
	}

	public String getAipUrl() {
		return aipUrl;
	}

	public void setAipUrl(String aipUrl) {
		this.aipUrl = aipUrl;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}


}
