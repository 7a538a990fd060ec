/*
 * A serializable model of a user. parse fills only the fields from the Weibo API. ownerID,
 * raiseType, currentProgramme, fromDJ and followersCount stay at their defaults until callers set
 * them.
 */
package com.weibo.android.model;

import com.weibo.org.json.JSONObject;

import java.io.Serializable;

/**
 * 微博用户。DJ页面打开微博时还带上它所属的DJ/节目/电台 (ownerID)、赞的类型、当前节目，
 * fromDJ：0 名字取自DJ资料，-1 或 1 名字即微博昵称。
 */
public class User implements Serializable {
	/**
	 * Fixed so serialized instances stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String uid = "";
	private String name = "";
	private String screenName = "";
	private String profileImageUrl = "";
	private String avatar_large = "";
	private String ownerID = "";
	private String raiseType = "";
	private String currentProgramme = "";
	private int fromDJ = 0;
	private int followersCount = 0;

	/** 微博接口里的 user */
	void parse(JSONObject o) {
		// optString gives "" for missing keys, so parse never fails on absent fields. uid comes
		// only from idstr.
		uid = o.optString("idstr");
		screenName = o.optString("screen_name");
		name = o.optString("name");
		profileImageUrl = o.optString("profile_image_url");
		avatar_large = o.optString("avatar_large");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getRaiseType() {
		return raiseType;
	}

	public void setRaiseType(String raiseType) {
		this.raiseType = raiseType;
	}

	public String getCurrentProgramme() {
		return currentProgramme;
	}

	public void setCurrentProgramme(String currentProgramme) {
		this.currentProgramme = currentProgramme;
	}

	/**
	 * Returns an int, not a boolean, with the values described on the class.
	 */
	public int isFromDJ() {
		return fromDJ;
	}

	public void setFromDJ(int fromDJ) {
		this.fromDJ = fromDJ;
	}

	public int getFollowersCount() {
		// parse never sets this, so it is 0 unless setFollowersCount was called.
		return followersCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
}
