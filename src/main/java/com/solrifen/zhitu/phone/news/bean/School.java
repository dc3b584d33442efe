package com.solrifen.zhitu.phone.news.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 单位 (school) from sys.org "result.orgs"; apiUrl is where that school's auth.login goes.
 */
public class School implements Serializable {
    public String orgId;
    public String orgName;
    public String englishName;
    public String shortName;
    public String apiUrl;
    public String logoUrl;
    /**
     * The reply key is spocLogo while the Java name differs. Renaming the field is safe only while
     * this annotation stays.
     */
    @SerializedName("spocLogo")
    public String spocLogoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }
}
