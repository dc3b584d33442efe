package com.solrifen.zhitu.phone.news.bean;

/**
 * 课程讨论板块
 */
public class CoursePlate {
	/** 板块ID，0 为全部帖子 */
	public int id;
	/** 板块名称 */
	public String name;
	/** 列表中是否选中 */
	public boolean checked;
	/** 关闭标识 0:开放 1:关闭 */
	public int closeFlag;
	/** 显示顺序，决定图标 */
	public int displayOrder;
}
