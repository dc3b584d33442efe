/*
 * Registry of the app's pages that pairs each numeric index with a tag, a title and the fragment
 * class to build. Activities pass an index to fromIndex, which scans the constants in declaration
 * order, and toFragmentConfig copies one entry into a PageInfo.
 */
package com.solrifen.zhitu.phone.news.fragment;

import unnamed.DiscoveryCoursePage;
import unnamed.LoginPage;
import unnamed.MessagePage;
import unnamed.PageInfo;
import unnamed.PostsCommentPage;
import unnamed.PostsDetailPage;
import unnamed.PublicPostsPage;
import unnamed.PublishPostsPage;
import unnamed.PublishReplyPage;
import unnamed.PublishReportPage;
import unnamed.SearchPage;
import unnamed.ZhituLoginPage;

public enum FragmentConfigEnum {
	/**
	 * Indexes 1 and 2 name the same two pages that LoginActiviy shows as its pages 1 and 2.
	 */
	login(1, "login", "登录", LoginPage.class),
	login_zhitu(2, "login_zhitu", "慕课账号登录", ZhituLoginPage.class),

	discovery_course(3, "discovery_course", "发现课程", DiscoveryCoursePage.class),
	posts_public(4, "posts_public", "帖子统一显示页面", PublicPostsPage.class),
	publish_posts(5, "publish_posts", "发帖", PublishPostsPage.class),
	posts_detail(6, "posts_detail", "帖子详情", PostsDetailPage.class),
	publish_report(7, "publish_report", "举报", PublishReportPage.class),
	publish_posts_reply(8, "publish_posts_reply", "回复", PublishReplyPage.class),
	posts_comment(9, "posts_comment", "查看评论", PostsCommentPage.class),

	message(10, "message", "我的消息", MessagePage.class),
    search(11, "search", "搜索", SearchPage.class),



    ;


	private int index;
	private String tag;
	private String title;
	private Class clazz;

	private FragmentConfigEnum(int index, String tag, String title, Class clazz) {
		this.index = index;
		this.tag = tag;
		this.title = title;
		this.clazz = clazz;
	}

	/**
	 * Returns the first constant whose index matches, or null when none does, for example for 0 or
	 * 12; if setIndex creates a duplicate index, the constant declared earlier wins.
	 */
	public static FragmentConfigEnum fromIndex(int pageIndex) {
		FragmentConfigEnum[] fragmentConfigs = FragmentConfigEnum.values();
		for (FragmentConfigEnum fragmentConfig : fragmentConfigs) {
			if (fragmentConfig.getIndex() == pageIndex) {
				return fragmentConfig;
			}
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The setters change the shared enum constant, so a new index changes what fromIndex finds for
	 * every caller.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Class getClazz() {
		return clazz;
	}

	/**
	 * A null argument throws NullPointerException, so a null result from fromIndex must not be
	 * passed straight in.
	 */
	public static PageInfo toFragmentConfig(FragmentConfigEnum fragmentConfigEnum) {
		return new PageInfo(fragmentConfigEnum.index, fragmentConfigEnum.tag, fragmentConfigEnum.title, fragmentConfigEnum.clazz);
	}
}
