/*
 * Carries one user's profile as a row of the USER table, keyed by uniqueId, plus two in-memory
 * links that UserDao never stores: a department list and an organization. Setting either link
 * copies its identifying fields into the flat columns, so saving the user afterwards persists the
 * first department and the organization. Equality and hashing use only uniqueId, so copies of one
 * user match in sets and maps whatever their other fields hold.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "USER".
 */
public class User implements Serializable {

    /**
     * Primitive, so it defaults to 0 and is never null. UserDao binds it as the primary key.
     */
    private long uniqueId;
    private String userName;
    private Integer sex;
    private Integer age;
    private String email;
    /**
     * UserDao stores this as epoch milliseconds and rebuilds it with new Date(long).
     */
    private Date birthday;
    private String mobile;
    private String address;
    private String headIcon;
    private Integer isTroubleServer;
    private Long organizationNo;
    private String organizationName;
    private Long departmentId;
    private String departmentName;

    public User() {
    }

    public User(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Argument order matches UserDao's column order, which is how UserDao.readEntity fills it
     * straight from a cursor row.
     */
    public User(long uniqueId, String userName, Integer sex, Integer age, String email, Date birthday, String mobile, String address, String headIcon, Integer isTroubleServer, Long organizationNo, String organizationName, Long departmentId, String departmentName) {
        this.uniqueId = uniqueId;
        this.userName = userName;
        this.sex = sex;
        this.age = age;
        this.email = email;
        this.birthday = birthday;
        this.mobile = mobile;
        this.address = address;
        this.headIcon = headIcon;
        this.isTroubleServer = isTroubleServer;
        this.organizationNo = organizationNo;
        this.organizationName = organizationName;
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public Integer getIsTroubleServer() {
        return isTroubleServer;
    }

    public void setIsTroubleServer(Integer isTroubleServer) {
        this.isTroubleServer = isTroubleServer;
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

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Not columns of the USER table. They change only through the setters below and stay untouched
     * when UserDao refills an existing object.
     */
    private List<Department> departments;
    private Organization organization;

    public List<Department> getDepartments() {
        return departments;
    }

    /** The first department is also kept in departmentId and departmentName. */
    public void setDepartments(List<Department> departments) {
        this.departments = departments;
        // A null or empty list leaves departmentId and departmentName at their old values rather
        // than clearing them. Only index 0 is copied, so a list [A, B] stores A's id and name.
        if (departments != null && departments.size() > 0) {
            this.departmentId = departments.get(0).getDepartmentId();
            this.departmentName = departments.get(0).getDepartmentName();
        }
    }

    public Organization getOrganization() {
        return organization;
    }

    /** The organization is also kept in organizationNo and organizationName. */
    public void setOrganization(Organization organization) {
        this.organization = organization;
        // A null organization leaves organizationNo and organizationName at their old values.
        if (organization != null) {
            this.organizationNo = organization.getOrganizationNo();
            this.organizationName = organization.getOrganizationName();
        }
    }

    /** Two copies of one user (from different queries, intents or the server) are equal by unique id. */
    @Override
    public boolean equals(Object obj) {
        // The getClass comparison means a subclass instance never equals a User with the same id,
        // which keeps equals symmetric.
        return obj != null && obj.getClass() == getClass() && uniqueId == ((User) obj).uniqueId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, consistent with equals. For example, uniqueId
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to int 3.
        return (int) (uniqueId ^ (uniqueId >>> 32));
    }
}
