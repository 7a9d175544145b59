/*
 * Holds one piece of text for the pull-to-refresh display.
 */
package com.lormetra.model;

/**
 * 下拉刷新文案
 */
public class RefreshMol {

	private String textContent;

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
}
