/*
 * Holds one organization as a Serializable bean. OrganizationDao stores and loads only
 * organizationNo and organizationName, so the other three fields exist only in memory.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "ORGANIZATION".
 */
public class Organization implements Serializable {

    private Long organizationNo;
    private String organizationName;

    /**
     * simpleName, organizationId and organizationLogo have no column in ORGANIZATION.
     * OrganizationDao neither binds nor reads them, so they stay null on an entity it builds and
     * keep their old values when it refreshes one.
     */
    private String simpleName;
    private Long organizationId;
    private Picture organizationLogo;

    public Organization() {
    }

    public Organization(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    /**
     * OrganizationDao.readEntity calls this with the two column values, and either of them may be
     * null.
     */
    public Organization(Long organizationNo, String organizationName) {
        this.organizationNo = organizationNo;
        this.organizationName = organizationName;
    }

    public Long getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Picture getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(Picture organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

}
