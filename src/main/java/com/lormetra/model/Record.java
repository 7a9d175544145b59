/*
 * Serializable pair of a record's text and image. Only content has a setter; image has a getter
 * only.
 */
package com.lormetra.model;

import java.io.Serializable;

/**
 * 个人记录的图片和文字
 */
public class Record implements Serializable {

	private String content;
	private String image;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}
}
