/*
 * Reads and writes the app's local database of users, departments, organizations, building
 * memberships and trouble contacts through the greenDAO session held by the application singleton.
 * Most methods fetch that session on every call and, when it is null, skip the write or return an
 * empty list or null instead of failing. Simple loads and saves go through the generated DAOs,
 * while cross-table lookups run raw SQL joins over DEPARTMENT_REL, ORGANIZATION_DEPARTMENT_REL and
 * USER_BUILDING_REL and build partly filled entities by cursor column position. Raw-query methods
 * print and swallow exceptions and close their cursor in a finally block, so list-returning ones
 * hand back whatever rows were read before a failure.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Department;
import com.welretor.dao.DepartmentRel;
import com.welretor.dao.DepartmentRelDao;
import com.welretor.dao.Organization;
import com.welretor.dao.OrganizationDepartmentRel;
import com.welretor.dao.OrganizationDepartmentRelDao;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.TroubleContactDao;
import com.welretor.dao.User;
import com.welretor.dao.UserBuildingRel;
import com.welretor.dao.UserBuildingRelDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no fields, so every instance behaves the same and all state lives in the database session.
 */
public class LocalDataStore {

    public LocalDataStore() {
    }

    /**
     * Primary-key lookup; returns null both when the session is missing and when no row has this
     * id.
     */
    public User loadUser(long uniqueId) {
        User user = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            user = daoSession.getUserDao().load(uniqueId);
        }
        return user;
    }

    /**
     * Overwrites any existing row with the same key, so saving an edited user replaces it rather
     * than adding a second row.
     */
    public void saveUser(User user) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getUserDao().insertOrReplace(user);
        }
    }

    /**
     * The whole list is written in one transaction through the DAO.
     */
    public void saveUsers(List<User> users) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getUserDao().insertOrReplaceInTx(users);
        }
    }

    /**
     * The empty ArrayList is only returned when there is no session; otherwise the DAO's own list
     * replaces it.
     */
    public List<User> loadAllUsers() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<User> users = new ArrayList<>();
        if (daoSession != null) {
            users = daoSession.getUserDao().loadAll();
        }
        return users;
    }

    /**
     * Same insert-or-replace semantics as saveUsers, applied to departments in one transaction.
     */
    public void saveDepartments(List<Department> departments) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getDepartmentDao().insertOrReplaceInTx(departments);
        }
    }

    /**
     * Each relation gets its own existence query and insert with no enclosing transaction, so an
     * exception partway through leaves the earlier relations saved.
     */
    public void saveDepartmentRels(List<DepartmentRel> departmentRels) {
        for (DepartmentRel rel : departmentRels) {
            saveDepartmentRelIfAbsent(rel);
        }
    }

    /**
     * Inserts only when no row already links this department to this user, so repeated syncs do
     * not add duplicate pairs.
     */
    private void saveDepartmentRelIfAbsent(DepartmentRel rel) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            DepartmentRelDao dao = daoSession.getDepartmentRelDao();
            QueryBuilder<DepartmentRel> queryBuilder = dao.queryBuilder();
            queryBuilder.where(DepartmentRelDao.Properties.DepartmentId.eq(rel.getDepartmentId()), DepartmentRelDao.Properties.UniqueId.eq(rel.getUniqueId()));
            // unique() is not wrapped here, so if the pair already exists more than once the
            // exception leaves this method and stops saveDepartmentRels.
            DepartmentRel exists = queryBuilder.unique();
            if (exists == null) {
                dao.insertOrReplace(rel);
            }
        }
    }

    public List<Department> loadAllDepartments() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Department> departments = new ArrayList<>();
        if (daoSession != null) {
            departments = daoSession.getDepartmentDao().loadAll();
        }
        return departments;
    }

    /**
     * Like loadDepartmentsByOrganization but keeps only positive department ids and leaves
     * organizationNo unset; for example ids 0 and -1 are dropped while 5 is kept.
     */
    public List<Department> loadValidDepartmentsByOrganization(long organizationNo) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Department> departments = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // The condition on r.ORGANIZATION_NO discards departments without a relation
                    // row, so only departments linked to this organization come back.
                    cursor = db.rawQuery("select d.* from DEPARTMENT d LEFT JOIN ORGANIZATION_DEPARTMENT_REL r on r.DEPARTMENT_ID = d.DEPARTMENT_ID where r.ORGANIZATION_NO = ? " +
                            "and d.DEPARTMENT_ID > 0", new String[]{String.valueOf(organizationNo)});
                    while (cursor.moveToNext()) {
                        // Reads d.* by position, assuming DEPARTMENT's first two columns are the
                        // id and the name.
                        long departmentId = cursor.getLong(0);
                        String name = cursor.getString(1);
                        departments.add(new Department(departmentId, name));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return departments;
    }

    /**
     * Returns every department linked to the organization, including ids of zero or below, and
     * stamps each with the requested organizationNo since the query does not select it.
     */
    public List<Department> loadDepartmentsByOrganization(long organizationNo) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Department> departments = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    cursor = db.rawQuery("select d.* from DEPARTMENT d LEFT JOIN ORGANIZATION_DEPARTMENT_REL r on r.DEPARTMENT_ID = d.DEPARTMENT_ID where r.ORGANIZATION_NO = ? ", new String[]{String.valueOf(organizationNo)});
                    while (cursor.moveToNext()) {
                        long departmentId = cursor.getLong(0);
                        String name = cursor.getString(1);
                        Department dept = new Department(departmentId, name);
                        // For organizationNo 7 every returned department reports 7, whatever else
                        // it is linked to.
                        dept.setOrganizationNo(organizationNo);
                        departments.add(dept);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return departments;
    }

    /**
     * Builds one department with its organization number and name attached; returns null when the
     * id is unknown, the session is missing or the query fails.
     */
    public Department loadDepartmentWithOrganization(long departmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        Department department = null;
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // The LEFT JOINs keep a department that has no organization relation, in which
                    // case the two organization columns come back NULL.
                    cursor = db.rawQuery("SELECT d.*,o.ORGANIZATION_NO,ORGANIZATION_NAME from DEPARTMENT d LEFT JOIN " +
                            "ORGANIZATION_DEPARTMENT_REL r on r.DEPARTMENT_ID = d.DEPARTMENT_ID  " +
                            "LEFT JOIN ORGANIZATION o ON o.ORGANIZATION_NO = r.ORGANIZATION_NO " +
                            "WHERE d.DEPARTMENT_ID = ?;", new String[]{String.valueOf(departmentId)});
                    // Only the first row is used; a department linked to several organizations
                    // yields one of them, and the query has no ORDER BY to fix which.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String name = cursor.getString(1);
                        department = new Department(id, name);
                        // Indexes 2 and 3 hold the organization columns only while d.* expands to
                        // exactly two columns; adding a DEPARTMENT column shifts them.
                        department.setOrganizationNo(cursor.getLong(2));
                        department.setOrganizationName(cursor.getString(3));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Discards a department that was only partly built when the read failed.
                department = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return department;
    }

    /**
     * Takes a boxed Long and passes it straight to the DAO's primary-key load.
     */
    public Department loadDepartment(Long departmentId) {
        Department department = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            department = daoSession.getDepartmentDao().load(departmentId);
        }
        return department;
    }

    /**
     * Counts relation rows for the department, i.e. member links, and narrows the DAO's long count
     * to int.
     */
    public int countDepartmentRels(long departmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        int count = 0;
        if (daoSession != null) {
            DepartmentRelDao dao = daoSession.getDepartmentRelDao();
            QueryBuilder<DepartmentRel> queryBuilder = dao.queryBuilder();
            queryBuilder.where(DepartmentRelDao.Properties.DepartmentId.eq(departmentId));
            count = (int) queryBuilder.count();
        }
        return count;
    }

    /**
     * Counts a department's members who also have a USER_BUILDING_REL row for the given building;
     * returns 0 when there is no session or the query fails.
     */
    public int countDepartmentUsersInBuilding(long departmentId, String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        int count = 0;
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // count(*) always yields one row, so the loop sets count once; the filter on
                // b.BUILDING_ID drops members with no building row despite the LEFT JOIN.
                cursor = daoSession.getDatabase().rawQuery("select count(*) from department_rel r " +
                        " LEFT JOIN USER_BUILDING_REL b on r.UNIQUE_ID = b.UNIQUE_ID " +
                        " where b.BUILDING_ID = ? and r.department_id = ?;", new String[]{String.valueOf(buildingId), String.valueOf(departmentId)});
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns all organization rows; empty list only when there is no session.
     */
    public List<Organization> loadAllOrganizations() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Organization> organizations = new ArrayList<>();
        if (daoSession != null) {
            organizations = daoSession.getOrganizationDao().loadAll();
        }
        return organizations;
    }

    /**
     * Lists every department link of one user, in no defined order.
     */
    public List<DepartmentRel> loadDepartmentRelsByUniqueId(long uniqueId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<DepartmentRel> rels = new ArrayList<>();
        if (daoSession != null) {
            DepartmentRelDao dao = daoSession.getDepartmentRelDao();
            QueryBuilder<DepartmentRel> queryBuilder = dao.queryBuilder();
            queryBuilder.where(DepartmentRelDao.Properties.UniqueId.eq(uniqueId));
            rels = queryBuilder.list();
        }
        return rels;
    }

    /**
     * Sorted by UniqueId so the order matches loadDepartmentRelsByDepartmentAndBuilding.
     */
    public List<DepartmentRel> loadDepartmentRelsByDepartment(Long departmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<DepartmentRel> rels = new ArrayList<>();
        if (daoSession != null) {
            DepartmentRelDao dao = daoSession.getDepartmentRelDao();
            QueryBuilder<DepartmentRel> queryBuilder = dao.queryBuilder();
            queryBuilder.where(DepartmentRelDao.Properties.DepartmentId.eq(departmentId));
            queryBuilder.orderAsc(DepartmentRelDao.Properties.UniqueId);
            rels = queryBuilder.list();
        }
        return rels;
    }

    /**
     * Raw-SQL counterpart of loadDepartmentRelsByDepartment restricted to users who have a
     * relation row for the building, using the same UNIQUE_ID ordering.
     */
    public List<DepartmentRel> loadDepartmentRelsByDepartmentAndBuilding(Long departmentId, String buildingId) {
        List<DepartmentRel> rels = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                cursor = daoSession.getDatabase().rawQuery("select r.* from department_rel r " +
                        " LEFT JOIN USER_BUILDING_REL b on r.UNIQUE_ID = b.UNIQUE_ID " +
                        " where b.BUILDING_ID = ? and r.department_id = ? order by r.UNIQUE_ID;", new String[]{String.valueOf(buildingId), String.valueOf(departmentId)});
                while (cursor.moveToNext()) {
                    DepartmentRel rel = new DepartmentRel();
                    // Reads r.* by position, assuming DEPARTMENT_REL stores the unique id first
                    // and the department id second.
                    rel.setUniqueId(cursor.getLong(0));
                    rel.setDepartmentId(cursor.getLong(1));
                    rels.add(rel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return rels;
    }

    /**
     * Returns the members of one department as partial User objects carrying only id, name, mobile
     * and head icon.
     */
    public List<User> loadUsersByDepartment(long departmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<User> users = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                cursor = daoSession.getDatabase().rawQuery("select u.* from user u " +
                        " left JOIN department_rel r on u.unique_id= r.unique_id" +
                        " WHERE r.department_id=?;", new String[]{String.valueOf(departmentId)});
                while (cursor.moveToNext()) {
                    User user = new User();
                    // Reads u.* by position at 0, 1, 6 and 8; any change to the USER table's
                    // column order shifts these indexes.
                    user.setUniqueId(cursor.getLong(0));
                    user.setUserName(cursor.getString(1));
                    user.setMobile(cursor.getString(6));
                    user.setHeadIcon(cursor.getString(8));
                    users.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Returns one User per distinct unique id found in DEPARTMENT_REL, i.e. every user who belongs
     * to at least one department.
     */
    public List<User> loadDistinctDepartmentUsers() {
        List<User> users = new ArrayList<>();
        if (EwinApplication.getInstance().getDaoSession() != null) {
            Cursor cursor = null;
            try {
                cursor = EwinApplication.getInstance().getDaoSession().getDatabase().rawQuery(
                        "select Unique_Id from  Department_Rel GROUP BY Unique_Id",
                        new String[]{});

                while (cursor.moveToNext()) {
                    long uniqueId = cursor.getLong(0);
                    // loadUser fetches the session again and returns null when no USER row has
                    // this id, so the list may contain null entries.
                    User user = loadUser(uniqueId);
                    users.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Selects the four columns explicitly, so the indexes below follow this select list rather
     * than the USER table layout.
     */
    public List<User> loadUsersByBuilding(String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<User> users = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // The condition on b.BUILDING_ID keeps only users with a relation row for this
                // building, making the LEFT JOIN act as an inner join.
                cursor = daoSession.getDatabase().rawQuery("select u.UNIQUE_ID,u.USER_NAME,u.MOBILE,u.HEAD_ICON from USER u " +
                        " LEFT JOIN USER_BUILDING_REL b on u.UNIQUE_ID = b.UNIQUE_ID " +
                        " where b.BUILDING_ID = ?;", new String[]{String.valueOf(buildingId)});
                while (cursor.moveToNext()) {
                    User user = new User();
                    user.setUniqueId(cursor.getLong(0));
                    user.setUserName(cursor.getString(1));
                    user.setMobile(cursor.getString(2));
                    user.setHeadIcon(cursor.getString(3));
                    users.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Produces one User per department-member row, each carrying a one-element department list and
     * its organization; a user in two departments of the organization appears twice.
     */
    public List<User> loadUserDepartmentsByOrganization(long organizationNo) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<User> users = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // Starting from DEPARTMENT means a linked department with no members still
                // produces a row whose user columns are NULL; the filter on og keeps only rows
                // whose organization row exists.
                cursor = daoSession.getDatabase().rawQuery(
                        "select u.UNIQUE_ID,u.USER_NAME,u.MOBILE,u.HEAD_ICON,d.DEPARTMENT_NAME,d.DEPARTMENT_ID,o.ORGANIZATION_NO,og.ORGANIZATION_NAME from DEPARTMENT d " +
                                " LEFT JOIN DEPARTMENT_REL R  on r.DEPARTMENT_ID = d.DEPARTMENT_ID " +
                                " LEFT JOIN USER u on u.UNIQUE_ID = r.UNIQUE_ID " +
                                " LEFT JOIN ORGANIZATION_DEPARTMENT_REL o on o.DEPARTMENT_ID = r.DEPARTMENT_ID " +
                                " LEFT JOIN ORGANIZATION og on og.ORGANIZATION_NO = o.ORGANIZATION_NO " +
                                " where og.ORGANIZATION_NO = ? order by o.ORGANIZATION_NO,d.DEPARTMENT_ID",
                        new String[]{String.valueOf(organizationNo)});

                // Rows arrive sorted by organization then department id, so users of the same
                // department are adjacent.
                while (cursor.moveToNext()) {
                    User user = readUserFromCursor(cursor);
                    users.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Same shape as loadUserDepartmentsByOrganization but selects users by building membership,
     * across all organizations.
     */
    public List<User> loadUserDepartmentsByBuilding(String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<User> users = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // Departments with no organization relation still appear, with NULL organization
                // columns, since only b.BUILDING_ID is filtered.
                cursor = daoSession.getDatabase().rawQuery(
                        "select u.UNIQUE_ID,u.USER_NAME,u.MOBILE,u.HEAD_ICON,d.DEPARTMENT_NAME,d.DEPARTMENT_ID,o.ORGANIZATION_NO,og.ORGANIZATION_NAME from DEPARTMENT d " +
                                " LEFT JOIN DEPARTMENT_REL R  on r.DEPARTMENT_ID = d.DEPARTMENT_ID " +
                                " LEFT JOIN USER u on u.UNIQUE_ID = r.UNIQUE_ID " +
                                " LEFT JOIN ORGANIZATION_DEPARTMENT_REL o on o.DEPARTMENT_ID = r.DEPARTMENT_ID " +
                                " LEFT JOIN USER_BUILDING_REL b on u.UNIQUE_ID = b.UNIQUE_ID " +
                                " LEFT JOIN ORGANIZATION og on og.ORGANIZATION_NO = o.ORGANIZATION_NO " +
                                " where b.BUILDING_ID = ? order by o.ORGANIZATION_NO,d.DEPARTMENT_ID",
                        new String[]{String.valueOf(buildingId)});

                while (cursor.moveToNext()) {
                    User user = readUserFromCursor(cursor);
                    users.add(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Expects the eight-column select list shared by the two loadUserDepartments methods: user id,
     * name, mobile, head icon, department name, department id, organization number and
     * organization name.
     */
    private User readUserFromCursor(Cursor cursor) {
        User user = new User();
        user.setUniqueId(cursor.getLong(0));
        user.setUserName(cursor.getString(1));
        user.setMobile(cursor.getString(2));
        user.setHeadIcon(cursor.getString(3));
        //department
        Department dept = new Department(cursor.getLong(5), cursor.getString(4));
        dept.setOrganizationNo(cursor.getLong(6));
        dept.setOrganizationName(cursor.getString(7));
        // The user's organization is built from the same two columns as the department's, so both
        // always agree.
        user.setOrganization(new Organization(cursor.getLong(6), cursor.getString(7)));

        List<Department> departments = new ArrayList<>();
        departments.add(dept);

        user.setDepartments(departments);
        return user;
    }

    /**
     * Writes the contacts in one transaction, replacing rows with the same key.
     */
    public void saveTroubleContacts(List<TroubleContact> troubleContacts) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getTroubleContactDao().insertOrReplaceInTx(troubleContacts);
        }
    }

    /**
     * Single-row version of saveTroubleContacts with the same replace semantics.
     */
    public void saveTroubleContact(TroubleContact troubleContact) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getTroubleContactDao().insertOrReplace(troubleContact);
        }
    }

    /**
     * Looks up by the TroubleId property rather than the primary key; unique() returns null when
     * nothing matches and throws when several rows share the id.
     */
    public TroubleContact loadTroubleContact(Long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        TroubleContact troubleContact = null;
        if (daoSession != null) {
            TroubleContactDao dao = daoSession.getTroubleContactDao();
            QueryBuilder<TroubleContact> queryBuilder = dao.queryBuilder();
            queryBuilder.where(TroubleContactDao.Properties.TroubleId.eq(troubleId));
            troubleContact = queryBuilder.unique();
        }
        return troubleContact;
    }

    /**
     * Adds or replaces building memberships in one transaction; combine with
     * deleteUserBuildingRelsByBuilding to drop memberships absent from the new list.
     */
    public void saveUserBuildingRels(List<UserBuildingRel> rels) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getUserBuildingRelDao().insertOrReplaceInTx(rels);
        }
    }

    /**
     * Removes every membership row of one building with a single SQL delete.
     */
    public void deleteUserBuildingRelsByBuilding(String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<UserBuildingRel> queryBuilder = daoSession.getUserBuildingRelDao().queryBuilder();
            queryBuilder.where(UserBuildingRelDao.Properties.BuildingId.eq(buildingId));
            // Entities already loaded from this DAO are not detached from the session's identity
            // scope, so objects held in memory keep their values after the delete.
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Removes all department links of one organization; calling it before
     * saveOrganizationDepartmentRels replaces the organization's links instead of merging them.
     */
    public void deleteOrganizationDepartmentRelsByOrganization(long organizationNo) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<OrganizationDepartmentRel> queryBuilder = daoSession.getOrganizationDepartmentRelDao().queryBuilder();
            queryBuilder.where(OrganizationDepartmentRelDao.Properties.OrganizationNo.eq(organizationNo));
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Inserts each organization-department pair only when it is not already stored, one query per
     * pair and no enclosing transaction.
     */
    public void saveOrganizationDepartmentRels(List<OrganizationDepartmentRel> relations) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            OrganizationDepartmentRelDao dao = daoSession.getOrganizationDepartmentRelDao();
            for (OrganizationDepartmentRel rel : relations) {
                QueryBuilder<OrganizationDepartmentRel> queryBuilder = dao.queryBuilder();
                queryBuilder.where(OrganizationDepartmentRelDao.Properties.DepartmentId.eq(rel.getDepartmentId()), OrganizationDepartmentRelDao.Properties.OrganizationNo.eq(rel.getOrganizationNo()));
                OrganizationDepartmentRel exists = null;
                try {
                    exists = queryBuilder.unique();
                } catch (Exception e) {
                    e.printStackTrace();
                    // duplicates make unique() fail; drop them so the relation is inserted again
                    queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
                // exists is still null after the duplicate cleanup, so exactly one copy of the
                // pair is written back.
                if (exists == null) {
                    dao.insertOrReplace(rel);
                }
            }
        }
    }

    /**
     * Adds or replaces organizations in one transaction.
     */
    public void saveOrganizations(List<Organization> organizations) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getOrganizationDao().insertOrReplaceInTx(organizations);
        }
    }

    /**
     * Clears memberships as well as departments, because loadUsersByDepartment and
     * countDepartmentRels read DEPARTMENT_REL alone and would otherwise still report links to
     * removed departments.
     */
    public void clearDepartments() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getDepartmentRelDao().deleteAll();
            daoSession.getDepartmentDao().deleteAll();
        }
    }

    /**
     * Also empties ORGANIZATION_DEPARTMENT_REL, so the organization-based department and user
     * queries return nothing afterwards.
     */
    public void clearOrganizations() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getOrganizationDao().deleteAll();
            daoSession.getOrganizationDepartmentRelDao().deleteAll();
        }
    }

    /**
     * Removes memberships for every building, unlike deleteUserBuildingRelsByBuilding.
     */
    public void clearUserBuildingRels() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getUserBuildingRelDao().deleteAll();
        }
    }
}
