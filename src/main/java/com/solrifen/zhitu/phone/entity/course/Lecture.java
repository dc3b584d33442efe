/*
 * Holds one course resource for a user, keyed by course, chapter and section ids, with playback
 * position, download state and a separate cache state. rel links it to a ShowLecture, and the
 * four-argument constructor fills only the user and parent ids.
 */
package com.solrifen.zhitu.phone.entity.course;

import java.util.List;
import java.util.Map;

/**
 * 课程资源实体类
 *
 */
public class Lecture {
    public String lectureId;
    public long userId;

    public String courseId;
    public String chapterId;
    public String sectionId;

    public String lectureName;

    public int itemType;// 1：视频，2：文本，3：外部链接
    public int meta;

    public String chapterNo;
    public String sectionNo;


    public long start;
    public long end;

    public int isUpdate;
    public int isOver;

    public int downStatus;
    public int lastPos;
    public int status;

    //最大观看时长
    public int maxPos;

    public String url;
    public String filePath;

    public String accessFlag;
    public String threadId;
 
    public String courseSesstionId;
    public String lectureOrder;
    public ShowLecture rel;
    
    /**
     * subList is not initialised, so it stays null until assigned.
     */
    public List<Map<String, String>> subList;

    // 缓存
    public String cacheFilePath;
    public int cacheDownStatus;// 缓存下载状态
    public int cacheStart;
    public int cacheEnd;//已缓存末端

    public Lecture() {
    }

    public Lecture(long userId, String courseId, String chapterId, String sectionId) {
        this.userId = userId;
        this.courseId = courseId;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
    }


    /**
     * toPrint labels itemType as contentType, the name the matching field has in ShowLecture.
     */
    public String toPrint() {
        return "lectureId= " + lectureId + ", lectureName= " + lectureName + ", contentType= " + itemType
                + ", downStatus= " + downStatus + ", url= " + url + ", filePath= " + filePath + ", meta= " + meta + "; ";
    }
}
