package com.solrifen.zhitu.phone.news.bean;

/**
 * 翻页参数
 */
public class PostsPageMaker {
	/** 总条数 */
	public int rowCount;
}
