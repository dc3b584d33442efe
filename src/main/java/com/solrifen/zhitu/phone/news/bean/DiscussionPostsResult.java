/*
 * Holds one page of forum threads with its paging data, reachable through the public fields or
 * through plain getters and setters.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.util.List;

public class DiscussionPostsResult {
	/** 翻页参数 */
	public  PostsPageMaker pageMaker;
	/** 帖子列表 */
	public  List<Posts> threads;
	
    public PostsPageMaker getPageMaker() {
        return pageMaker;
    }
    public void setPageMaker(PostsPageMaker pageMaker) {
        this.pageMaker = pageMaker;
    }
    public List<Posts> getThreads() {
        return threads;
    }
    public void setThreads(List<Posts> threads) {
        this.threads = threads;
    }
	
}
