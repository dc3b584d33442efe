/*
 * Serializable result of a file upload that carries a relative path plus a temporary path and URL,
 * each with a plain getter and setter.
 */
package com.solrifen.zhitu.phone.news.bean;

import java.io.Serializable;

/**
 * 文件上传返回 对象
 */
public class UploadFileResult implements Serializable {
    public String fileRelativePath; // 文件相对路径
    public String fileTempPath;    // 文件临时路径
    public String fileTempUrl;     // 文件临时访问地址

    /**
     * Leaves all three fields null.
     */
    public UploadFileResult() {
    }

    /**
     * Sets only the relative path; the temporary path and URL stay null until their setters are
     * called.
     */
    public UploadFileResult(String fileRelativePath) {
        this.fileRelativePath = fileRelativePath;
    }

    public String getFileRelativePath() {
        return fileRelativePath;
    }

    public void setFileRelativePath(String fileRelativePath) {
        this.fileRelativePath = fileRelativePath;
    }

    public String getFileTempPath() {
        return fileTempPath;
    }

    public void setFileTempPath(String fileTempPath) {
        this.fileTempPath = fileTempPath;
    }

    public String getFileTempUrl() {
        return fileTempUrl;
    }

    public void setFileTempUrl(String fileTempUrl) {
        this.fileTempUrl = fileTempUrl;
    }
}
