/*
 * Name and school of one teacher in a Course.
 */
package com.solrifen.zhitu.phone.news.bean;

/**
 * 课程教师
 */
public class Teacher {
	public String name;
	public String schoolName;
}
