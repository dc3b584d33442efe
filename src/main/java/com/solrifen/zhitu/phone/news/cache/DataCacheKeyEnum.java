/*
 * Lists cache entries, each tying a numeric type and a string key to a lifetime in seconds and to
 * flags for handling expired data. As declared, every entry has a null invalidData, false for
 * usedInvalidData and true for deleteInvalidData.
 */
package com.solrifen.zhitu.phone.news.cache;

public enum DataCacheKeyEnum {
    /**
     * 30 * 24 * 60 * 60L is 2,592,000 seconds, or 30 days; the trailing L makes the last multiply,
     * and so the result, a long.
     */
    app_info(1, "app_info", 30 * 24 * 60 * 60L, null, false, true),
    /**
     * 365 * 24 * 60 * 60L is 31,536,000 seconds, or 365 days.
     */
    app_message(2, "app_message", 365 * 24 * 60 * 60L, null, false, true),
    app_info_version(3, "app_info_version", 365 * 24 * 60 * 60L, null, false, true),

    /**
     * 1 * 24 * 60 * 60L is 86,400 seconds, or one day.
     */
    discover_circle(4, "discover_circle", 1 * 24 * 60 * 60L, null, false, true);

    private int type; // 缓存类型
    private String key; // 缓存key
    private long cacheTime; // 缓存时间
    private Object invalidData;// 失效的数据
    private boolean usedInvalidData; //是否使用失效的数据
    private boolean deleteInvalidData; //是否删除失效的数据

    private DataCacheKeyEnum(int type, String key, long cacheTime, Object invalidData, boolean usedInvalidData, boolean deleteInvalidData) {
        this.type = type;
        this.key = key;
        this.cacheTime = cacheTime;
        this.invalidData = invalidData;
        this.usedInvalidData = usedInvalidData;
        this.deleteInvalidData = deleteInvalidData;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public Object getInvalidData() {
        return invalidData;
    }

    public boolean isUsedInvalidData() {
        return usedInvalidData;
    }

    /**
     * This writes a field on the shared enum constant, so the new value is seen by every user of
     * that key for the rest of the process.
     */
    public void setInvalidData(Object invalidData) {
        this.invalidData = invalidData;
    }

    public boolean isDeleteInvalidData() {
        return deleteInvalidData;
    }
}
