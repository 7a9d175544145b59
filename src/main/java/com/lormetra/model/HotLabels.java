/*
 * Popular label with an id, a name and a URL. Only labelId has a setter; the name and URL have
 * getters only.
 */
package com.lormetra.model;

/**
 * 热门标签
 */
public class HotLabels {

	private String labelId;
	private String labelName;
	private String labelUrl;

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public String getLabelUrl() {
		return labelUrl;
	}
}
