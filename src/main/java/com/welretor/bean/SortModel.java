package com.welretor.bean;

/**
 * A contact row in the user search lists: the user, the section letter it is sorted under, and
 * the span [start, end) of the name that matched the search.
 */
public class SortModel {
    private long serverId;
    private String name;
    private String phone;
    private String image;
    /**
     * The section letter the row is sorted and grouped under.
     */
    private String sortLetters;
    /**
     * start is inclusive and end is exclusive. For example, start 1 and end 3 on "abcd" marks
     * "bc". Equal values mark an empty span.
     */
    private int start;
    private int end;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
