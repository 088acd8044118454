package com.welretor.bean;

/**
 * One base-data zip on the object store: its key, size, type and the time span it covers.
 */
public class ZipResultInfo {
    /**
     * Only the end time and the url can be read back; start time, size and type have setters only.
     */
    private long startTime;
    private long endTime;
    private String url;
    /**
     * Held as an int, so a size above Integer.MAX_VALUE bytes cannot be stored here.
     */
    private int fileSize;
    private int type;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(int type) {
        this.type = type;
    }
}
