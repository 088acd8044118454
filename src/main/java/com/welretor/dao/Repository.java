/*
 * Holds one REPOSITORY row, whose only column is the nullable Long id that RepositoryDao maps.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "REPOSITORY".
 */
public class Repository {

    private Long id;

    public Repository() {
    }

    public Repository(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
