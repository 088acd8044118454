/*
 * Holds one OBSERVER row: a user id linked to a related record named by a text id and an integer
 * type. All three fields are nullable and there is no key field, so ObserverDao cannot look rows
 * up by key.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "OBSERVER".
 */
public class Observer implements Serializable {

    private String relationId;
    private Integer relationType;
    private Long observerUserId;

    public Observer() {
    }

    public Observer(String relationId, Integer relationType, Long observerUserId) {
        this.relationId = relationId;
        this.relationType = relationType;
        this.observerUserId = observerUserId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
    }

    public Long getObserverUserId() {
        return observerUserId;
    }

    public void setObserverUserId(Long observerUserId) {
        this.observerUserId = observerUserId;
    }

}
