/*
 * Plain holder for the server's newest-release description, with getters and setters and no
 * checks. Unset fields keep Java defaults: the strings and createTime are null, and versionCode
 * and mandatory are 0. By the rule on mandatory, a 0 means the release is not required.
 */
package com.welretor.bean;

import java.util.Date;

/**
 * The newest Android release on the server (api/mix/version/android).
 */
public class Version {
    private String versionName;
    private int versionCode;
    private String versionDescription;
    private String downloadUrl;
    private Date createTime;
    /**
     * 1 when the release must be installed.
     */
    private int mandatory;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getMandatory() {
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }
}
