/*
 * Carries one chat counterpart together with the current user's own id, so one instance records
 * both sides of a conversation. All values are strings with no parsing, so flags such as blackUser
 * and ismutualFocus are compared as text, "0" or "1" per their comments.
 */
package com.lormetra.model;

import java.io.Serializable;

/**
 * 聊天联系人
 */
public class TChatPerson implements Serializable {

	private String userId; // 对方用户代号
	/**
	 * Kept as a String flag; nothing here rejects values other than "0" and "1", and null is
	 * possible until set.
	 */
	private String blackUser; // 是否在黑名单 0.否 1.是
	private String ismutualFocus; // 是否有相互关注 0.无相互关注 1.有
	private String avatar; // 头像
	private String nickName; // 名称
	private String myUserId; // 自己的用户代号
	private String YNO;
	/**
	 * Held as a String, so String ordering on it is lexical and puts "10" before "9".
	 */
	private String cacheIndex;//user排序用

	public String getBlackUser() {
		return blackUser;
	}

	public void setBlackUser(String blackUser) {
		this.blackUser = blackUser;
	}

	public String getIsmutualFocus() {
		return ismutualFocus;
	}

	public void setIsmutualFocus(String ismutualFocus) {
		this.ismutualFocus = ismutualFocus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getYNO() {
		return YNO;
	}

	public void setYNO(String YNO) {
		this.YNO = YNO;
	}

	public String getCacheIndex() {
		return cacheIndex;
	}

	public void setCacheIndex(String cacheIndex) {
		this.cacheIndex = cacheIndex;
	}

}
