/*
 * Read-mostly record of one comment from the server: who wrote it and their name and avatar, the
 * text, when it was made, and who it replies to. Only createDate and blackUser have setters; every
 * other field has a getter only, so nothing in this class sets those fields after construction.
 * All fields, including the date, are Strings.
 */
package com.lormetra.model;

/**
 * 评论（也用于点赞列表）
 */
public class Comments {

	private String commentId;
	private String commentUserId;
	private String commentUserName;
	private String commentUserAvatar;
	private String commentContent;
	private String createDate;
	private String beCommentUserId;
	private String beCommentUserName; // 被回复人
	private String blackUser;

	public String getCommentId() {
		return commentId;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public String getCommentUserAvatar() {
		return commentUserAvatar;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getBeCommentUserId() {
		return beCommentUserId;
	}

	public String getBeCommentUserName() {
		return beCommentUserName;
	}

	public String getBlackUser() {
		return blackUser;
	}

	public void setBlackUser(String blackUser) {
		this.blackUser = blackUser;
	}
}
