/*
 * Holds one user's comment on a course, with its star rating; toPrint gives a log line of id, name
 * and content.
 */
package com.solrifen.zhitu.phone.entity.course;

public class Comment {
	public Long userId;
	public String timeStr;
	public String userName;
	public String headUrl;
	public int commStar;
	public String content;

	public String toPrint() {
		return "userId= "+userId+", userName= "+userName+", content= "+content+"; ";
	}
	
}
