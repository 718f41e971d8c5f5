/*
 * Parses the server's JSON replies into plain string maps or lists of maps keyed by field name.
 * Every method catches and logs all exceptions, so callers always get a non-null map or list. That
 * result may be empty or only partly filled when the reply is malformed, lacks a field or has a
 * status other than "200". Callers therefore test for statusCode "200" or a non-empty result
 * instead of catching exceptions.
 */
package com.example.education.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Keys are filled in order, so if message is missing the map still holds statusCode.
	 */
	public static Map<String, String> getParams(String jsonString) {
		Map<String, String> user = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String jsonCode = jsonObject.getString("statusCode");
			user.put("statusCode", jsonCode);
			user.put("message", jsonObject.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * On status "200" it also reads pk_userid and nickname from the object stored under the
	 * literal keys "userMap" and "userNick".
	 */
	public static Map<String, String> getUser(String jsonString, String userNick) {
		Map<String, String> user = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String jsonCode = jsonObject.getString("statusCode");
			user.put("statusCode", jsonCode);
			user.put("message", jsonObject.getString("message"));
			if ("200".equals(jsonCode)) {
				JSONObject userObject = jsonObject.getJSONObject("userMap")
						.getJSONObject("userNick");
				user.put("pk_userid", userObject.getString("pk_userid"));
				user.put("nickname", userObject.getString("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * A non-"200" status gives an empty list; a bad element stops the loop, but items added before
	 * it stay in the list.
	 */
	public static List<Map<String, String>> getExamItemList(String jsonString) {
		List<Map<String, String>> examMapList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String jsonCode = jsonObject.getString("statusCode");
			if ("200".equals(jsonCode)) {
				JSONArray json = jsonObject.getJSONArray("examItemList");
				for (int i = 0; i < json.length(); i++) {
					Map<String, String> examMap = new HashMap<String, String>();
					// Each element is re-parsed from its string form into its own JSONObject.
					JSONObject examInfo = new JSONObject(json.get(i).toString());
					examMap.put("pk_itemid", examInfo.getString("pk_itemid"));
					examMap.put("itemname", examInfo.getString("itemname"));
					examMapList.add(examMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return examMapList;
	}

	/**
	 * Stores the probImageName* and ansImageName* fields under probImagePath* and ansImagePath*
	 * keys, so readers must use the Path names.
	 */
	public static List<Map<String, String>> getAllExamInfo(String jsonString) {
		List<Map<String, String>> examMapList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String jsonCode = jsonObject.getString("statusCode");
			if ("200".equals(jsonCode)) {
				JSONArray json = jsonObject.getJSONArray("examList");
				for (int i = 0; i < json.length(); i++) {
					Map<String, String> examMap = new HashMap<String, String>();
					JSONObject examInfo = new JSONObject(json.get(i).toString());
					examMap.put("pk_examid", examInfo.getString("pk_examid"));
					examMap.put("pk_itemid", examInfo.getString("pk_itemid"));
					examMap.put("enumber", examInfo.getString("enumber"));
					examMap.put("createtime", examInfo.getString("createtime"));
					examMap.put("probImagePath1",
							examInfo.getString("probImageName1"));
					examMap.put("probImagePath2",
							examInfo.getString("probImageName2"));
					examMap.put("probImagePath3",
							examInfo.getString("probImageName3"));
					examMap.put("ansImagePath1",
							examInfo.getString("ansImageName1"));
					examMap.put("ansImagePath2",
							examInfo.getString("ansImageName2"));
					examMap.put("ansImagePath3",
							examInfo.getString("ansImageName3"));
					examMapList.add(examMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return examMapList;
	}
	
	public static Map<String, String> getMessageTitle(String jsonString) {
		Map<String, String> messageTitle = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// messageList is read before statusCode, so a reply without the list yields an empty
			// map instead of a status-only one.
			JSONArray json = jsonObject.getJSONArray("messageList");
			messageTitle.put("statusCode", jsonObject.getString("statusCode"));
			// Only the first message's mestitle is used; an empty list leaves messageTitle absent.
			if (json.length() > 0)
				messageTitle.put("messageTitle", new JSONObject(json.get(0).toString()).getString("mestitle"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return messageTitle;
	}

}
