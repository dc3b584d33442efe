/*
 * Plain record for one user message, with its linked media, course and session ids, send time and
 * read flag.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.util.List;

/**
 * 我的消息
 */
public class Message {

	public String messageId;
	public String title;
	public String content;
	public String imageUrl;
	public String videoUrl;
	public String courseName;
	public long sessionId;
	public long courseId;
	public List<String> coverUrl;
	public String sendTime;
	public int readFlag;
}
