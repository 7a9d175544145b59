/*
 * Row of the t_image table, linking a user and a wish to a file number and a local image path. All
 * fields are Strings with getters and setters, so DBUtils would map each to TEXT.
 */
package com.lormetra.model;

/**
 * 待上传的愿望图片（表 t_image）
 */
public class TWishImage {

	private String userId;
	private String wishId;
	private String fileNo;
	private String imagePath;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWishId() {
		return wishId;
	}

	public void setWishId(String wishId) {
		this.wishId = wishId;
	}

	public String getFileNo() {
		return fileNo;
	}

	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
