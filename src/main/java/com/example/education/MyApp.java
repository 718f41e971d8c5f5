/*
 * Holds state shared by activities for the whole process: the current subject, point and bug type
 * ids that set MainActivity's scope, a one-shot SQL string written by search and cleared by
 * setData, the whole-subject flag, the last list data, image path lists, an edit map, and user and
 * MAC values. The accessors only read and write fields. The getters return the stored objects
 * themselves, so callers such as MainActivity clear the image lists through them.
 */
package com.example.education;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyApp extends Application {
	/**
	 * The list MainActivity last built and showed.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<String> practiceImageUri = new ArrayList<String>();// 正文图片的路径
	private ArrayList<String> answerImageUri = new ArrayList<String>();// 答案图片的路径
	private Map<String, Object> editValueMap = new HashMap<String, Object>(); // 存放编辑错题数据
	private String subjectId, bugtypeId, classId, pointId, sqlStr, userId,
			userName, mac;
	/**
	 * Starts false; MainActivity sets it before opening ReviewActivity and resets it after a
	 * whole-subject query.
	 */
	private Boolean flag = false;
	private ArrayList<HashMap<String, Object>> testData;

	/**
	 * Returns the stored list itself, so clearing it affects every reader.
	 */
	public ArrayList<String> getPracticeImageUri() {
		return practiceImageUri;
	}

	public void setPracticeImageUri(ArrayList<String> practiceImageUri) {
		this.practiceImageUri = practiceImageUri;
	}

	public ArrayList<String> getAnswerImageUri() {
		return answerImageUri;
	}

	public void setAnswerImageUri(ArrayList<String> answerImageUri) {
		this.answerImageUri = answerImageUri;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getBugtypeId() {
		return bugtypeId;
	}

	public void setBugtypeId(String bugtypeId) {
		this.bugtypeId = bugtypeId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	/**
	 * Null unless a search has stored a query that setData has not yet run.
	 */
	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	/**
	 * Returns the value set by setUserId.
	 */
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public Map<String, Object> getEditValueMap() {
		return editValueMap;
	}

	public void setEditValueMap(Map<String, Object> editValueMap) {
		this.editValueMap = editValueMap;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public ArrayList<HashMap<String, Object>> getTestData() {
		return testData;
	}

	public void setTestData(ArrayList<HashMap<String, Object>> testData) {
		this.testData = testData;
	}

}
