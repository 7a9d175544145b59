/*
 * Holds one phone contact as plain String properties, each stored and returned unchanged by its
 * own accessor with no checks, so any field stays null until set. Serializable lets whole
 * instances be serialized, which every field here supports because all are String.
 */
package com.lormetra.model;

import java.io.Serializable;

/**
 * 手机联系人实体类
 */
public class ContactBean implements Serializable {
	/**
	 * Stored exactly as given; nothing in this class uppercases, trims or validates it, so callers
	 * must supply the sort key already formed.
	 */
	private String sortLetters; // 首字母大写，用于排序
	private String userId;// 代号
	private String gender;// 性别
	private String YNO;
	private String age;// 年龄
	private String avatar;        // 头像
	private String blackUser;// 黑名单
	private String ismutualFocus;// 相互关注
	private String nickName;// 昵称

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setYNO(String YNO) {
		this.YNO = YNO;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBlackUser(String blackUser) {
		this.blackUser = blackUser;
	}

	public void setIsmutualFocus(String ismutualFocus) {
		this.ismutualFocus = ismutualFocus;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public String getYNO() {
		return YNO;
	}

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBlackUser() {
		return blackUser;
	}

	public String getIsmutualFocus() {
		return ismutualFocus;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserId() {
		return userId;
	}

}
