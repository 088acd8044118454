/*
 * Reads a JSON array of per-building member lists into BuildingUser objects and stores users
 * through UserManager. parseBuildingUsers drives parseBuildingUser, which hands the members array
 * to parseUsers. parseUsers reads each member with parseUser and adds a placeholder department
 * when a user has none. Department and organization values are read by EntityJsonParser. saveUsers
 * is separate: it drops the signed-in user from a list before saving it.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.bean.BuildingUser;
import com.welretor.dao.Department;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuildingUserParser {

	private String membersKey = "members";

	private String buildingIdKey = "buildingId";

	private String uniqueIdKey = "uniqueId";

	private String userNameKey = "userName";

	private String headIconKey = "headIcon";

	private String ageKey = "age";

	private String sexKey = "sex";

	private String emailKey = "email";

	private String mobileKey = "mobile";

	private String addressKey = "address";

	private String birthdayKey = "birthday";

	private String departmentsKey = "departments";
	
	private String organizationKey = "organization";

	
	/**
	 * 解析数据
	 */
	public List<BuildingUser> parseBuildingUsers(String json) {
		List<BuildingUser> buildingUsers = new ArrayList<BuildingUser>();

		JsonReader reader = null;

		// Any exception while reading is printed and the users parsed so far are returned, so
		// malformed input yields a shorter or empty list, not null. The finally block closes the
		// reader whenever it was created.
		try {
			try {
				reader = new JsonReader(new StringReader(json));

				reader.beginArray();

				while (reader.hasNext()) {
					BuildingUser buildingUser = parseBuildingUser(reader);
					buildingUsers.add(buildingUser);
				}

				reader.endArray();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return buildingUsers;
	}

	/**
	 * 解析楼宇用户信息
	 */
	public BuildingUser parseBuildingUser(JsonReader reader) throws IOException {
		// Only buildingId and members are read, and other keys are skipped. Unlike
		// parseBuildingUsers, it lets an IOException reach its caller.
		BuildingUser buildingUser = new BuildingUser();

		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();
			if (buildingIdKey.equals(key)) {
				buildingUser.setBuildingId(reader.nextString());
			} else if (membersKey.equals(key)) {
				buildingUser.setUsers(parseUsers(reader));
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return buildingUser;
	}

	/**
	 * 解析用户列表
	 */
	public List<User> parseUsers(JsonReader reader) throws IOException {
		List<User> organizationUserList = new ArrayList<User>();

		reader.beginArray();

		while (reader.hasNext()) {
			User user = parseUser(reader);
			if (user != null) {
				// A user with no departments (absent or empty list) but a known organization
				// number gets one placeholder department named 未分配部门 ("unassigned department").
				// Its id is the negated organization number: for example, organization 12 gives
				// department id -12. Without an organization number the user keeps no department.
				if (user.getDepartments() == null
						|| user.getDepartments().size() == 0) {
					if (user.getOrganization() != null
							&& user.getOrganization().getOrganizationNo() != null) {
						Department department = new Department();
						department.setDepartmentId(user.getOrganization()
								.getOrganizationNo() * -1L);
						department.setDepartmentName("未分配部门");
						// singletonList is immutable, so this user's department list cannot be
						// added to later.
						user.setDepartments(Collections.singletonList(department));
					}
				}
				
				organizationUserList.add(user);
			}
		}

		reader.endArray();

		return organizationUserList;
	}

	/**
	 * Fields whose keys are absent stay at the values a new User holds.
	 */
	public User parseUser(JsonReader reader) throws IOException {
		User user = new User();

		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();
			if (uniqueIdKey.equals(key)) {
				user.setUniqueId(reader.nextLong());
			} else if (userNameKey.equals(key)) {
				user.setUserName(reader.nextString());
			} else if (headIconKey.equals(key)) {
				user.setHeadIcon(reader.nextString());
			} else if (ageKey.equals(key)) {
				user.setAge(reader.nextInt());
			} else if (sexKey.equals(key)) {
				user.setSex(reader.nextInt());
			} else if (emailKey.equals(key)) {
				user.setEmail(reader.nextString());
			} else if (mobileKey.equals(key)) {
				user.setMobile(reader.nextString());
			} else if (addressKey.equals(key)) {
				user.setAddress(reader.nextString());
			} else if (birthdayKey.equals(key)) {
				// Unlike the dates in BuildingParser, any birthday number is converted, including
				// 0 or negative values.
				user.setBirthday(DateUtils.toDate(reader.nextLong()));
			} else if(departmentsKey.equals(key)) {
				// The reader sits on the departments value, and EntityJsonParser must consume
				// exactly that value for the loop to continue at the next name.
				user.setDepartments(EntityJsonParser.parseDepartmentList(reader));
			} else if(organizationKey.equals(key)) {
				user.setOrganization(EntityJsonParser.parseOrganization(reader));
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return user;

	}

	
	
	/**
	 * 保存当前楼宇用户信息
	 * 
	 * @param organizationUserList
	 */
	public void saveUsers(List<User> organizationUserList) {
		// A null list is ignored, but an empty list is still passed on to UserManager.
		if (organizationUserList == null) {
			return;
		}

		// 移除当前用户
		long currUserId = EwinApplication.getUserUniqueId();
		// List.remove matches with User.equals and removes only the first equal element. The
		// current user is dropped only if the looked-up record equals an entry, and the caller's
		// list itself is modified.
		User user = UserManager.getInstance().findUser(Long.valueOf(currUserId));
		organizationUserList.remove(user);
		
		UserManager.getInstance().saveUsers(organizationUserList);
	}

}
