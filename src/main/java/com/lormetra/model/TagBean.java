/*
 * Label as shown to the user. Only labelId has a setter; the name, the belong flag and the usage
 * count have getters only, and the count is text, not a number.
 */
package com.lormetra.model;

/**
 * 标签
 */
public class TagBean {

	private String labelId;
	private String labelName;
	private String belongFlag; // "1" 我的标签
	private String usageCount; // 愿望数

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public String getBelongFlag() {
		return belongFlag;
	}

	public String getUsageCount() {
		return usageCount;
	}
}
