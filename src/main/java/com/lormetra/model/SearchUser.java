/*
 * User found by a search: id, nickname and avatar. All are Strings, each with a getter and setter.
 */
package com.lormetra.model;

/**
 * 搜索到的用户
 */
public class SearchUser {

	private String userId;
	private String nickName;
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
