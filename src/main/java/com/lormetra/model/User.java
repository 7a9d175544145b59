/*
 * Profile data for a user, either the one logged in or another shown in the app. Every field is a
 * String, even the counts, the gender code and the bind flags, so callers compare and parse text
 * rather than numbers. Each field has a plain getter and setter with no checks, so any value,
 * including null, is stored as given.
 */
package com.lormetra.model;

/**
 * 登录用户/其他用户信息（WishsConfig 以JSON保存当前用户，故保留全部getter/setter）
 */
public class User {

	private String userId;
	private String nickName;
	private String gender; // 1.男 2.女
	private String birthday; // yyyy-MM-dd
	private String district; // 省 市 县
	private String autograph;
	private String avatar;
	private String backgroundAvatar;
	private String mobile; // DES加密
	private String YNO; // 聊天账号
	private String verifyNickName;
	private String isBindMobile;
	private String isBindQQ;
	private String isBindWeChat;
	private String isBindWeiBo;
	private String isFocus;
	private String beiGuanZhu;
	private String blackUser;
	/**
	 * focusCount and fansCount are text like every other field here, so a caller doing arithmetic
	 * must parse them and handle null.
	 */
	private String focusCount;
	private String fansCount;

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * No format check is done: a value that does not match the field's noted pattern is stored
	 * unchanged.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBackgroundAvatar() {
		return backgroundAvatar;
	}

	public void setBackgroundAvatar(String backgroundAvatar) {
		this.backgroundAvatar = backgroundAvatar;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Stores the value exactly as given; any encryption the field needs is done by the caller
	 * before this call.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getYNO() {
		return YNO;
	}

	public void setYNO(String YNO) {
		this.YNO = YNO;
	}

	public String getVerifyNickName() {
		return verifyNickName;
	}

	public void setVerifyNickName(String verifyNickName) {
		this.verifyNickName = verifyNickName;
	}

	public String getIsBindMobile() {
		return isBindMobile;
	}

	public void setIsBindMobile(String isBindMobile) {
		this.isBindMobile = isBindMobile;
	}

	public String getIsBindQQ() {
		return isBindQQ;
	}

	public void setIsBindQQ(String isBindQQ) {
		this.isBindQQ = isBindQQ;
	}

	public String getIsBindWeChat() {
		return isBindWeChat;
	}

	public void setIsBindWeChat(String isBindWeChat) {
		this.isBindWeChat = isBindWeChat;
	}

	public String getIsBindWeiBo() {
		return isBindWeiBo;
	}

	public void setIsBindWeiBo(String isBindWeiBo) {
		this.isBindWeiBo = isBindWeiBo;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getBeiGuanZhu() {
		return beiGuanZhu;
	}

	public void setBeiGuanZhu(String beiGuanZhu) {
		this.beiGuanZhu = beiGuanZhu;
	}

	public String getBlackUser() {
		return blackUser;
	}

	public void setBlackUser(String blackUser) {
		this.blackUser = blackUser;
	}

	public String getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(String focusCount) {
		this.focusCount = focusCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
}
