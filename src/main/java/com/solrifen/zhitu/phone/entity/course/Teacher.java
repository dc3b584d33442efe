/*
 * Holds one teacher's type, school, name and head image URL for a course.
 */
package com.solrifen.zhitu.phone.entity.course;

public class Teacher {

    public String teacherType;
    public String teacherSchool;
    public String teacherName;
    public String teacherHeadUrl;

}
