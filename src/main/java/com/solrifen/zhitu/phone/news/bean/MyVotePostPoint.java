/*
 * Plain record of ids that tie a debate point to its thread, post and user.
 */
package com.solrifen.zhitu.phone.news.bean;

public class MyVotePostPoint {
	public long forumDebatePostId;
	/**
	 * 论点ID
	 */
	public long forumDebatePointId;
	/**
	 * 帖子ID
	 */
	public long threadId;
	/**
	 * 留言ID
	 */
	public long forumPostId;
	/**
	 * 用户ID
	 */
	public long userId;
	
}
