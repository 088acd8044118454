/*
 * Wraps a JSON string in a JsonReader and hands it to BuildingUserParser.parseUsers.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.User;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UserListParser {

	public List<User> parseUsers(String json){
		JsonReader reader = null;
		// This empty list is what the caller gets if reading throws an IOException.
		List<User> users = new ArrayList<User>();
		BuildingUserParser buUserParser = new BuildingUserParser();
		try {
			reader = new JsonReader(new StringReader(json));
			users = buUserParser.parseUsers(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return users;
	}
}
