/*
 * Holds one new-version reminder on top of what Reminder provides: a numeric versionCode, a
 * versionName, a description text and a publishDate. NewVersionReminderDao keeps the date as a
 * millisecond count.
 */
package com.welretor.dao;

import java.util.Date;

/**
 * Entity mapped to table "NEW_VERSION_REMINDER".
 */
public class NewVersionReminder extends Reminder {

    private Long id;
    /**
     * Kept separate from versionName; nothing here compares or parses either one.
     */
    private Integer versionCode;
    private String versionName;
    private String versionDescription;
    private Date publishDate;

    public NewVersionReminder() {
    }

    public NewVersionReminder(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order 0 to 4 that NewVersionReminderDao.readEntity reads. The
     * id-only constructor leaves the rest null.
     */
    public NewVersionReminder(Long id, Integer versionCode, String versionName, String versionDescription, Date publishDate) {
        this.id = id;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionDescription = versionDescription;
        this.publishDate = publishDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

}
