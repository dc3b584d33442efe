/*
 * One page of replies under a single post: pageMaker holds the paging data, subPosts the replies
 * and post the parent post; only the first two fields have accessors.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.util.List;

public class PostsCommentResult {
	/** 翻页参数 */
	public  PostsPageMaker pageMaker;
	/** 评论列表 */
	public  List<PostsReply> subPosts;
	/** 评论 */
	public  PostsReply post;

	public PostsPageMaker getPageMaker() {
		return pageMaker;
	}

	public void setPageMaker(PostsPageMaker pageMaker) {
		this.pageMaker = pageMaker;
	}

	public List<PostsReply> getSubPosts() {
		return subPosts;
	}

	public void setSubPosts(List<PostsReply> subPosts) {
		this.subPosts = subPosts;
	}
	
}
