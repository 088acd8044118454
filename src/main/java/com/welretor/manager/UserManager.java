/*
 * Reads and writes users, departments, organizations, their relation rows and trouble contacts,
 * through a lazily created singleton over the local data store. Most save methods skip null or
 * empty input, and lookups by a null id return null or an empty list without querying.
 * saveBuildingUsers is the bulk import path: it clears the department, organization and
 * user-building tables, saves the user-building links, and then hands all users to
 * saveUsersAndRelations. That method derives deduplicated departments, department links,
 * organization-department links and organizations before saving the users. Grouping members by
 * department for display is done in memory by groupMembersByDepartment.
 */
package com.welretor.manager;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.BuildingUser;
import com.welretor.dao.Department;
import com.welretor.dao.DepartmentRel;
import com.welretor.dao.Organization;
import com.welretor.dao.OrganizationDepartmentRel;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.User;
import com.welretor.dao.UserBuildingRel;
import com.welretor.repository.LocalDataStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User Manager
 */
public class UserManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserManager instance;

    private LocalDataStore userDao;

    private UserManager() {
        userDao = RepositoryHolder.getLocalDataStore();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public User findUser(Long userId) {
        // Zero is handled like null and returns null without a store call, so no user keyed 0 is
        // ever read through here.
        if (userId == null || userId == 0) {
            return null;
        }
        return userDao.loadUser(userId);
    }

    // 批量存储
    public void saveUsers(List<User> users) {
        if (users != null && users.size() > 0)
            userDao.saveUsers(users);
    }

    public void saveUser(User user) {
        if (user == null)
            return;
        userDao.saveUser(user);
    }

    // 确保User信息保存在本地
    public void ensureUsers(List<User> users) {
        // The list must not be null; ensureUsersIfPresent accepts a null or empty list.
        for (User user : users) {
            ensureUser(user);
        }
    }

    // 确保User信息保存在本地
    public void ensureUser(User user) {
        if (user == null)
            return;
        // A user with uniqueId 0 is only logged and never saved.
        if (user.getUniqueId() == 0) {
            Log.d("UniqueId", "UniqueId");
            return;
        }
        // Only users missing locally are saved; an existing local row is left as it is, even if
        // the incoming copy has different fields.
        User localUser = findUser(user.getUniqueId());
        if (localUser == null)
            saveUser(user);
    }

    // 有值才缓存
    public void ensureUsersIfPresent(List<User> users) {
        if (users != null && users.size() > 0) {
            for (User user : users) {
                ensureUser(user);
            }
        }
    }

    // 批量存储
    public void saveDepartments(List<Department> departments) {
        if (departments != null && departments.size() > 0)
            userDao.saveDepartments(departments);
    }

    // 批量存储
    public void saveDepartmentRels(List<DepartmentRel> departmentRels) {
        if (departmentRels != null && departmentRels.size() > 0)
            userDao.saveDepartmentRels(departmentRels);
    }

    public Department findDepartment(Long departmentId) {
        if (departmentId == null)
            return null;
        // This loads the department together with its organization, while findDepartmentRecord
        // below loads the department row alone.
        return userDao.loadDepartmentWithOrganization(departmentId);
    }

    public Department findDepartmentRecord(Long departmentId) {
        if (departmentId == null)
            return null;
        return userDao.loadDepartment(departmentId);
    }

    public List<Department> getCurrentDepartments() {
        // Asks the store only for valid departments of the current company code;
        // getCurrentOrgDepartments asks for all of that company's departments.
        return userDao.loadValidDepartmentsByOrganization(EwinApplication.getCompanyCode());
    }

    public List<Department> getCurrentOrgDepartments() {
        return userDao.loadDepartmentsByOrganization(EwinApplication.getCompanyCode());
    }

    // 获取当前登录账号以及与其关联组织下的部门
    public List<Department> getAllDepartments() {
        // Starts from the current company's departments and extends that list in place with the
        // departments of every other stored organization. The list returned by the store must
        // therefore accept addAll.
        List<Department> departments = getCurrentOrgDepartments();
        List<Organization> organizations = userDao.loadAllOrganizations();
        for (Organization organization : organizations) {
            if (organization.getOrganizationNo() != EwinApplication.getCompanyCode()) {
                List<Department> orgDepartments =
                        userDao.loadDepartmentsByOrganization(organization.getOrganizationNo());
                if (orgDepartments.size() > 0)
                    departments.addAll(orgDepartments);
            }
        }

        return departments;
    }

    public List<User> getCurrentUsers() {
        return userDao.loadUserDepartmentsByOrganization(EwinApplication.getCompanyCode());
    }

    /**
     * 获取全部用户数据
     */
    public List<User> getAllUsers() {
        return userDao.loadAllUsers();
    }

    public int countDepartmentUsers(Long departmentId) {
        if (departmentId == null)
            return 0;
        return userDao.countDepartmentRels(departmentId);
    }

    public int countDepartmentUsersInBuilding(Long departmentId, String buildingId) {
        if (departmentId == null)
            return 0;
        // The count is narrowed to one building; only a null department id short-circuits to 0,
        // and the building id is passed on unchecked.
        return userDao.countDepartmentUsersInBuilding(departmentId, buildingId);
    }

    public List<DepartmentRel> getDepartmentRels(Long departmentId) {
        if (departmentId == null)
            return new ArrayList<>();
        return userDao.loadDepartmentRelsByDepartment(departmentId);
    }


    public List<DepartmentRel> findDepartmentRels(Long departmentId, String buildingId) {
        if (departmentId == null)
            return new ArrayList<>();
        // Same null rule as getDepartmentRels, with the query narrowed to one building.
        return userDao.loadDepartmentRelsByDepartmentAndBuilding(departmentId, buildingId);
    }

    public List<User> getActiveUsers() {
        // Lists users that have department relations, with duplicates removed by the store query.
        return userDao.loadDistinctDepartmentUsers();
    }

    public void saveTroubleContact(TroubleContact troubleContact) {
        if (troubleContact == null)
            return;
        userDao.saveTroubleContact(troubleContact);
    }

    public void saveTroubleContacts(List<TroubleContact> contacts) {
        // Unlike the other batch savers, there is no null check on the list, only the size check.
        if (contacts.size() > 0)
            userDao.saveTroubleContacts(contacts);
    }

    public TroubleContact findTroubleContact(Long troubleId) {
        if (troubleId == null)
            return null;
        return userDao.loadTroubleContact(troubleId);
    }

    public List<User> getUsersByDepartment(long departmentId) {
        return userDao.loadUsersByDepartment(departmentId);
    }

    public void saveOrganizations(List<Organization> data) {
        if (data != null && data.size() > 0)
            userDao.saveOrganizations(data);
    }

    public List<User> getUsersByBuilding(String buildingId) {
        // A null or empty building id returns an empty list instead of querying every user.
        if (!StringUtils.isEmpty(buildingId)) {
            return userDao.loadUsersByBuilding(buildingId);
        }
        return new ArrayList<>();
    }

    public List<Department> getDepartmentsWithMembers(long organizationNo) {
        // Loads users of one organization with their departments attached, then groups them in
        // memory.
        List<User> users = userDao.loadUserDepartmentsByOrganization(organizationNo);
        return groupMembersByDepartment(users);
    }

    public List<Department> getDepartmentsWithMembersByBuilding(String buildingId) {
        List<User> users = userDao.loadUserDepartmentsByBuilding(buildingId);
        return groupMembersByDepartment(users);
    }

    /**
     * Groups users by the first department in each user's list, keyed by department id; the user's
     * later departments are ignored. The first Department object seen for an id becomes the group
     * and collects all later users. For example, users A in dept 7, B in dept 9 and C in dept 7
     * give dept 7 with members A and C, and dept 9 with B. Users without departments are left out.
     * The output follows HashMap iteration order, not input order.
     */
    private List<Department> groupMembersByDepartment(List<User> users) {
        Map<Long, Department> memberMap = new HashMap<>();
        Department department;
        for (User user : users) {
            //load departmentId
            if (user.getDepartments() != null && user.getDepartments().size() > 0) {
                department = user.getDepartments().get(0);
                // load member info
                if (memberMap.get(department.getDepartmentId()) == null) {
                    // If that department object already carries a member list, the user is
                    // appended to it rather than to a fresh list.
                    if (department.getMembers() == null) {
                        List<User> members = new ArrayList<>();
                        members.add(user);
                        department.setMembers(members);
                    } else
                        department.getMembers().add(user);
                    memberMap.put(department.getDepartmentId(), department);
                } else {
                    memberMap.get(department.getDepartmentId()).getMembers().add(user);
                }
            }
        }
        List<Department> departments = new ArrayList<>();
        for (Map.Entry<Long, Department> entry : memberMap.entrySet()) {
            departments.add(entry.getValue());
        }
        return departments;
    }


    public List<DepartmentRel> getDepartmentRelsByUser(long uniqueId) {
        return userDao.loadDepartmentRelsByUniqueId(uniqueId);
    }

    public void saveBuildingUsers(List<BuildingUser> buildingUsers) {
        long beginTime = System.currentTimeMillis();
        Log.d("ParseBuildingUser", "begin process users,size:" + buildingUsers.size());

        // 清空部门、机构表
        userDao.clearDepartments();
        userDao.clearOrganizations();

        // 清空楼宇用户关系表
        userDao.clearUserBuildingRels();

        List<User> allUsers = new ArrayList<>();
        List<UserBuildingRel> userBuildingRels = new ArrayList<>();
        for (BuildingUser buildingUser : buildingUsers) {
            if (buildingUser.getUsers() != null && buildingUser.getUsers().size() > 0) {
                // 获取用户与楼宇的关系
                for (User user : buildingUser.getUsers()) {
                    // A user listed under two buildings is added to allUsers twice and gets one
                    // UserBuildingRel per building.
                    allUsers.add(user);
                    userBuildingRels.add(new UserBuildingRel(buildingUser.getBuildingId(), user.getUniqueId()));
                }
            }
        }
        Log.d("greenDAO", "insertOrReplaceUserBuildingRelInTx size:" + userBuildingRels.size());
        saveUserBuildingRels(userBuildingRels);

        // The logged consume time covers the clearing and the user-building save but not
        // saveUsersAndRelations, because it is taken before that call.
        long processTime = System.currentTimeMillis();
        // 插入用户、部门、所属组织等
        saveUsersAndRelations(allUsers);
        Log.d("ParseBuildingUser", "end process users,size:" + buildingUsers.size() + ",consume:" + (processTime - beginTime));
    }

    public void saveUserBuildingRels(List<UserBuildingRel> userBuildingRels) {
        userDao.saveUserBuildingRels(userBuildingRels);
    }

    /**
     * Walks every user once. It collects unique organizations, departments and
     * organization-department pairs by equals through List.contains, plus one DepartmentRel for
     * each user-department pair. The data are then saved in this order: departments, department
     * links, organization-department links, organizations and, last, the users. Each contains
     * check is a linear scan, so the cost grows with users times distinct items.
     */
    public void saveUsersAndRelations(List<User> users) {
        List<Department> allDepartments = new ArrayList<>();
        List<DepartmentRel> allDepartmentRels = new ArrayList<>();
        List<Organization> allOrganizations = new ArrayList<>();
        List<OrganizationDepartmentRel> orgDeptRels = new ArrayList<>();
        for (User user : users) {
            List<Department> departments = user.getDepartments();
            Organization organization = user.getOrganization();
            if (!allOrganizations.contains(organization))
                allOrganizations.add(organization);
            if (departments != null && departments.size() > 0) {
                for (Department department : departments) {
                    DepartmentRel departmentRel = new DepartmentRel();
                    departmentRel.setDepartmentId(department.getDepartmentId());
                    departmentRel.setUniqueId(user.getUniqueId());
                    allDepartmentRels.add(departmentRel);
                    if (!allDepartments.contains(department)) {
                        allDepartments.add(department);
                    }
                    // A pair is recorded only when the user has an organization, and duplicates
                    // are detected through OrganizationDepartmentRel.equals on a freshly built
                    // instance.
                    if (organization != null
                            && !orgDeptRels.contains(
                            new OrganizationDepartmentRel(organization.getOrganizationNo(),
                                    department.getDepartmentId()))) {
                        orgDeptRels.add(new OrganizationDepartmentRel(organization.getOrganizationNo(),
                                department.getDepartmentId()));
                    }
                }
            } else {
                // 针对某些用户部门数据为空的情况，数据库中保存一份不存在部门的数据关系
                DepartmentRel departmentRel = new DepartmentRel();
                // Because of this placeholder row, countDepartmentUsers(-1L) counts the users who
                // have no department.
                departmentRel.setDepartmentId(-1L);
                departmentRel.setUniqueId(user.getUniqueId());
                allDepartmentRels.add(departmentRel);
            }
        }
        Log.d("greenDAO", "insertOrReplaceDepartmentInTx size:" + allDepartments.size());
        saveDepartments(allDepartments);
        Log.d("greenDAO", "insertOrReplaceDepartmentRelInTx size:" + allDepartmentRels.size());
        saveDepartmentRels(allDepartmentRels);
        Log.d("greenDAO", "insertOrReplaceOrganizationDepartmentRelInTx size:" + orgDeptRels.size());
        saveOrganizationDepartmentRels(orgDeptRels);
        Log.d("greenDAO", "insertOrReplaceOrganizationInTx size:" + allOrganizations.size());
        saveOrganizations(allOrganizations);
        Log.d("greenDAO", "insertOrReplaceInTx size:" + users.size());
        saveUsers(users);
    }

    public void saveOrganizationDepartmentRels(List<OrganizationDepartmentRel> orgDeptRels) {
        userDao.saveOrganizationDepartmentRels(orgDeptRels);
    }
}
