/*
 * Debate point of a thread with its text, support count and order, the last two held as strings
 * rather than numbers. Plain getters and setters wrap the id, text, count and order fields.
 */
package com.solrifen.zhitu.phone.news.bean;

/**
 * 论点实体
 */
public class PostsPoint {

    // 论点ID
    public long forumDebatePointId;
    //帖子ID
    public long threadId;
    //论点内容
    public String debatePointContent;
    //选择人数
    public String supportCounts;
    //论点顺序
    public String debatePointOrder;

    /**
     * Unlike the fields above, total and checked have no getters or setters and are read and
     * written directly.
     */
    public int total;// 投票总人数;

    /**
     * Starts false until a caller sets it.
     */
    public boolean checked;// 是否选择
    
    public long getForumDebatePointId() {
        return forumDebatePointId;
    }
    public void setForumDebatePointId(long forumDebatePointId) {
        this.forumDebatePointId = forumDebatePointId;
    }
    public long getThreadId() {
        return threadId;
    }
    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }
    public String getDebatePointContent() {
        return debatePointContent;
    }
    public void setDebatePointContent(String debatePointContent) {
        this.debatePointContent = debatePointContent;
    }
    public String getSupportCounts() {
        return supportCounts;
    }
    public void setSupportCounts(String supportCounts) {
        this.supportCounts = supportCounts;
    }
    public String getDebatePointOrder() {
        return debatePointOrder;
    }
    public void setDebatePointOrder(String debatePointOrder) {
        this.debatePointOrder = debatePointOrder;
    }

}
