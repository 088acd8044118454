/*
 * Holds one OBSERVER_REMINDER row, extending Reminder, with a nullable id and the numeric
 * relation, operation, observer and creator fields that ObserverReminderDao persists. The creator
 * and observer User fields are separate from creatorId and observerId. Their setters do not touch
 * the ids, nothing here fills them from the ids, and only the ids are stored.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "OBSERVER_REMINDER".
 */
public class ObserverReminder extends Reminder {

    /**
     * Boxed, so a new reminder can leave it null and let the insert assign one.
     */
    private Long id;
    private Integer relationType;
    private Integer operationType;
    private Long observerId;
    private Long creatorId;

    /**
     * Not columns of the table; they start null on every entity read from the database.
     */
    private User creator;
    private User observer;

    public ObserverReminder() {
    }

    public ObserverReminder(Long id) {
        this.id = id;
    }

    public ObserverReminder(Long id, Integer relationType, Integer operationType, Long observerId, Long creatorId) {
        this.id = id;
        this.relationType = relationType;
        this.operationType = operationType;
        this.observerId = observerId;
        this.creatorId = creatorId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
    }

    public Integer getOperationType() {
        return operationType;
    }

    public void setOperationType(Integer operationType) {
        this.operationType = operationType;
    }

    public Long getObserverId() {
        return observerId;
    }

    public void setObserverId(Long observerId) {
        this.observerId = observerId;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getObserver() {
        return observer;
    }

    public void setObserver(User observer) {
        this.observer = observer;
    }

}
