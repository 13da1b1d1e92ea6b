/*
 * Holds one version entry. Every setter stores its value as given except setMust, which turns text
 * into a flag.
 */
package com.allelor.sdk.version;

/**
 * One version entry of the update XML.
 */
public class Entity {
    private long versionCode;
    private String versionName;
    private String url;
    private boolean must;
    private String content;

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isMust() {
        return must;
    }

    /**
     * The isMust attribute: "1" or "true" means the update is required.
     */
    public void setMust(String must) {
        // Calling equals on the literals means a null argument gives false without throwing.
        // "TRUE" gives true through the case-insensitive check, while "2" or an empty string gives
        // false.
        this.must = "1".equals(must) || "true".equalsIgnoreCase(must);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
