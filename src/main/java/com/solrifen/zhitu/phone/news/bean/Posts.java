/*
 * Forum thread record with author, content, debate and reply data, plus a static helper that
 * shortens a timestamp to a time label when it falls on today. getCreateTime uses the two shared
 * formatters below, and PostsReply calls the same helper for its own times.
 */
package com.solrifen.zhitu.phone.news.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 帖子
 */
public class Posts {
    public static final String DATE_FORMATER_FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMATER_TODAY_PATTERN = "HH:mm";
    /**
     * These formatters are static, so every call to getCreateTime, including calls from
     * PostsReply, uses the same two instances.
     */
    public static final SimpleDateFormat DATE_FORMATER_FULL = new SimpleDateFormat(DATE_FORMATER_FULL_PATTERN);
    public static final SimpleDateFormat DATE_FORMATER_TODAY = new SimpleDateFormat(DATE_FORMATER_TODAY_PATTERN);

	/** 帖子ID */
	public long threadId;
	/** 论坛ID */
	public long forumId;
	/** 创建人ID */
	public long createUserId;
	/** 创建人姓名 */
	public String createUserName;
	/** 主题 */
	public String subject;
	/** 内容 :富文本格式 */
	public String content;
	/** 创建时间 */
	public String createTime;
	/** 最后一次留言人姓名*/
	public String lostPostUserName;
	/** 最后一次留言人ID*/
	public long lostPostUserId;
	/** 最后一次留言时间 */
	public String lastPostTime;
	/** 最后一次留言内容 */
	public String lostPostContent;
	/**  	点赞数 */
	public int praiseNum;
	/** 老师标识 */
	public int teacherFlag;
	/** 帖子类型 */
	public int threadType;
	/** 选中的论点ID */
	public long selectPointId;
	/** 首帖ID */
	public long firstPostId;

	/** 用户头像 */
	public String avatarUrl;
	/** 置顶标识 */
	public int topFlag; //是否置顶 0:否 1:是
	/** 关闭标识 */
	public int closeFlag;   //是否关闭 0:否 1:是
	/** 点赞数 */
	public int curPraiseNum;
	/** 点踩数 */
	public int downNum;

    //临时记录课程ID
    public String courseOpenId;

    public List<String> mobileImages;

	/** 翻页参数 */
	public PostsPageMaker pageMaker;
	/** 论点列表 */
	public List<PostsPoint> threadPoints;
	/** 我的投票 */
	public List<MyVotePostPoint> myVotePostPoints;
	/** 跟帖列表 */
	public List<PostsReply> threadPosts;
	/** 留言总数 */
	public int totalPosts;
	/** 阅读量 */
	public int totalViews;

	// 获取评论日期
	public static String getCreateTime(String createTime) {
		// Null or empty input gives an empty string; any other input that cannot be shown as
		// today's time is returned unchanged.
		String ret = "";
		if (TextUtils.isEmpty(createTime)) {
			return ret;
		}

		synchronized (createTime) {
			try {
				Calendar now = Calendar.getInstance();
				// The first 10 characters of the full pattern are the yyyy-MM-dd part, so this is
				// the prefix that a same-day createTime starts with.
				String today = DATE_FORMATER_FULL.format(now.getTime()).substring(0, 10);
				// Parsing comes before the prefix check, so a string that fails to parse falls to
				// the catch and is returned as is, even when it starts with today's date.
				Date createDate = DATE_FORMATER_FULL.parse(createTime);
				if (createTime.startsWith(today)) {
					// Example: a createTime on today's date at 14:05:09 becomes 今天14:05.
					ret = "今天" + DATE_FORMATER_TODAY.format(createDate);
					return ret;
				}
			} catch (ParseException e) {
			}
		}
		return createTime;
	}

}
