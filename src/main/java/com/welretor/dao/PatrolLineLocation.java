package com.welretor.dao;

/**
 * Entity mapped to table "PATROL_LINE_LOCATION".
 */
public class PatrolLineLocation {

    private Long patrolLineId;
    private Long id;
    private Integer sort;
    private Long locationId;
    private String note;

    public PatrolLineLocation() {
    }

    public PatrolLineLocation(Long id) {
        this.id = id;
    }

    public PatrolLineLocation(Long patrolLineId, Long id, Integer sort, Long locationId, String note) {
        this.patrolLineId = patrolLineId;
        this.id = id;
        this.sort = sort;
        this.locationId = locationId;
        this.note = note;
    }

    public Long getPatrolLineId() {
        return patrolLineId;
    }

    public void setPatrolLineId(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
