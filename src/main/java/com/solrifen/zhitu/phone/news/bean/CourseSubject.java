/*
 * Course category record whose subjects list nests child categories of the same type.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.util.List;

/**
 * 课程分类
 */
public class CourseSubject {

	public String code;
	public String name;
	public String icon;

	public int courseCount;

	public List<CourseSubject> subjects;
}
