/*
 * Row of the t_search_wishes table: id, owning user, searched text and creation time. Every field
 * is a String with a getter and setter, so DBUtils would make every column TEXT.
 */
package com.lormetra.model;

/**
 * 搜索愿望历史（表 t_search_wishes）
 */
public class TSearchWishes {

	private String id;
	private String userId;
	private String content;
	private String createDate; // 毫秒数文本

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
