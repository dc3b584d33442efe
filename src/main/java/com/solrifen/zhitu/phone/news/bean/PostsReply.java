/*
 * Serializable reply record for a thread, whose display time comes from the shared Posts date
 * helper.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子回复实体
 */
public class PostsReply implements Serializable{

	public PostsReply() {
		// A new reply starts with listViewIndex -1 rather than the int default 0, which is itself
		// a valid list position.
		listViewIndex = -1;
	}
	/** 帖子ID */
	public long threadId;
	/** 评论ID */
	public long postId;
	/** 留言内容 */
	public String content;
	/** 发表时间 */
	public String createTime;
	/** 创建人ID */
	public long createUserId;
	/** 老师标识 */
	public int teacherFlag;
	/** 用户头像 */
	public String avatarUrl;
	/** 回复评论数 */
	public int replyNum;
	/** 点赞数 */
	public int topNum;
	public long forumId;
	public int listViewIndex;
	public String nickName;
	public boolean masterFlag;
	/** 图片列表 */
	public List<String> mobileImages;
	/** 点赞数 */
	public int curPraiseNum;
	/** 点踩数 */
	public int downNum;

	/** 获取评论日期 */
	public String getCreateTime() {
		// Returns an empty string for a null or empty createTime, a 今天HH:mm label for a time on
		// today's date, and the raw string otherwise.
		return Posts.getCreateTime(createTime);
	}
}
