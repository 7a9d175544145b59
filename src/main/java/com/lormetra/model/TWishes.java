/*
 * Holds one wish record as flat properties such as creator fields, label, term, state, counts,
 * text content, an image list and a share page link. Accessors store and return values unchanged,
 * with no checks or derived fields, so any property is null until set. Fields are interleaved with
 * accessors; Java resolves them anywhere in the class body, so this order has no effect.
 * Serializable lets whole instances be serialized; imageUrl is an ArrayList, which is
 * serializable, and the rest are String.
 */
package com.lormetra.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TWishes implements Serializable {
	private String labelText;
	private String wishId;
	private String wishCreaterId;
	private String wishCreaterName;
	/**
	 * Like the other is-prefixed and canView fields, a flag held as a String; the accessors
	 * neither parse nor restrict its values.
	 */
	private String isFirstWishWay;
	private String wishCreaterAvatar;
	/**
	 * Kept as text; nothing here computes or updates it from createDate or wishTerm, so any value
	 * arrives already formed.
	 */
	private String surplusDays;
	
	private String  pWishId;
	private String canView;
	private String labelId;
	private String wishTerm;
	private String wishDynamicDescription;
	
	/**
	 * Returns isMakePraise, a field declared lower in the class.
	 */
	public String getIsMakePraise() {
		return isMakePraise;
	}

	public void setIsMakePraise(String isMakePraise) {
		this.isMakePraise = isMakePraise;
	}

	public String getWishDynamicDescription() {
		return wishDynamicDescription;
	}

	public void setWishDynamicDescription(String wishDynamicDescription) {
		this.wishDynamicDescription = wishDynamicDescription;
	}

	private String shareWishPageURL;
	
	private String wishEgg;

	public String getWishEgg() {
		return wishEgg;
	}

	public void setWishEgg(String wishEgg) {
		this.wishEgg = wishEgg;
	}

	public void setShareWishPageURL(String shareWishPageURL) {
		this.shareWishPageURL = shareWishPageURL;
	}

	public String getShareWishPageURL() {
		return shareWishPageURL;
	}

	public String getWishTerm() {
		return wishTerm;
	}

	public void setWishTerm(String wishTerm) {
		this.wishTerm = wishTerm;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getCanView() {
		return canView;
	}

	public void setCanView(String canView) {
		this.canView = canView;
	}

	public String getpWishId() {
		return pWishId;
	}

	public void setpWishId(String pWishId) {
		this.pWishId = pWishId;
	}

	public String getSurplusDays() {
		return surplusDays;
	}

	public void setSurplusDays(String surplusDays) {
		this.surplusDays = surplusDays;
	}

	public String getWishCreaterId() {
		return wishCreaterId;
	}

	public void setWishCreaterId(String wishCreaterId) {
		this.wishCreaterId = wishCreaterId;
	}

	public String getWishCreaterName() {
		return wishCreaterName;
	}

	public void setWishCreaterName(String wishCreaterName) {
		this.wishCreaterName = wishCreaterName;
	}

	public String getWishCreaterAvatar() {
		return wishCreaterAvatar;
	}

	public void setWishCreaterAvatar(String wishCreaterAvatar) {
		this.wishCreaterAvatar = wishCreaterAvatar;
	}

	public String getWishId() {
		return wishId;
	}

	public void setWishId(String wishId) {
		this.wishId = wishId;
	}

	public String getEnclosure() {
		return enclosure;
	}

	public void setEnclosure(String enclosure) {
		this.enclosure = enclosure;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getIsFirstWishWay() {
		return isFirstWishWay;
	}

	public void setIsFirstWishWay(String isFirstWishWay) {
		this.isFirstWishWay = isFirstWishWay;
	}
	private String isMakePraise;
	private String enclosure;
	private String createDate;
	/**
	 * The setter stores the caller's list reference and the getter returns it, so changing the
	 * list through either side changes the list this object holds.
	 */
	private ArrayList<String> imageUrl;
	private String wishStates;
	private String textContent;
	/**
	 * Counts are strings, so callers parse them before arithmetic; in Java "12" + 1 yields "121",
	 * not 13.
	 */
	private String praiseCount;
	private String commentCount;
	
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns null if setImageUrl was never called or was passed null, so check before iterating.
	 */
	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getWishStates() {
		return wishStates;
	}

	public void setWishStates(String wishStates) {
		this.wishStates = wishStates;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getHasFocusMembers() {
		return hasFocusMembers;
	}

	public void setHasFocusMembers(String hasFocusMembers) {
		this.hasFocusMembers = hasFocusMembers;
	}
	private String hasFocusMembers;
	
	public String getIsRandomLast() {
		return isRandomLast;
	}


	public void setIsRandomLast(String isRandomLast) {
		this.isRandomLast = isRandomLast;
	}
	private String isRandomLast;

	public String getBlackUser() {
		return blackUser;
	}

	public void setBlackUser(String blackUser) {
		this.blackUser = blackUser;
	}

	private String blackUser;
}
