package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "USER".
 */
public class User implements Serializable {

    private long uniqueId;
    private String userName;
    private Integer sex;
    private Integer age;
    private String email;
    private Date birthday;
    private String mobile;
    private String address;
    private String headIcon;
    private Integer isTroubleServer;

    private List<Department> departments;
    private Organization organization;

    public User() {
    }

    public User(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public User(long uniqueId, String userName, Integer sex, Integer age, String email, Date birthday, String mobile, String address, String headIcon, Integer isTroubleServer) {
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

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

}
