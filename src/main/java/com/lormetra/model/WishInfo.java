/*
 * Groups an overall wish count with three pairs of fields, a wishes field and a matching ids field
 * for my, waiting and completed wishes. Every value is a String stored unchanged, so numeric
 * values are text and need parsing before arithmetic.
 */
package com.lormetra.model;

import java.io.Serializable;

public class WishInfo implements Serializable {
	
	private String  allWishCount;
	private String  myWishes;
	private String waitCompleteWishes;  
	private String completeWishes;
	/**
	 * Holds ids as a single String; nothing here splits it or checks it agrees with myWishes, so
	 * the two can differ if set separately.
	 */
	private String  myWishIds;
	private String waitCompleteWishIds;  
	private String completeWishIds;
	
	public String getWaitCompleteWishIds() {
		return waitCompleteWishIds;
	}
	public void setWaitCompleteWishIds(String waitCompleteWishIds) {
		this.waitCompleteWishIds = waitCompleteWishIds;
	}
	public String getCompleteWishIds() {
		return completeWishIds;
	}
	public void setCompleteWishIds(String completeWishIds) {
		this.completeWishIds = completeWishIds;
	}
	public String getMyWishIds() {
		return myWishIds;
	}
	public void setMyWishIds(String myWishIds) {
		this.myWishIds = myWishIds;
	}
	public String getAllWishCount() {
		return allWishCount;
	}
	public void setAllWishCount(String allWishCount) {
		this.allWishCount = allWishCount;
	}
	public String getMyWishes() {
		return myWishes;
	}
	public void setMyWishes(String myWishes) {
		this.myWishes = myWishes;
	}
	public String getWaitCompleteWishes() {
		return waitCompleteWishes;
	}
	public void setWaitCompleteWishes(String waitCompleteWishes) {
		this.waitCompleteWishes = waitCompleteWishes;
	}
	public String getCompleteWishes() {
		return completeWishes;
	}
	public void setCompleteWishes(String completeWishes) {
		this.completeWishes = completeWishes;
	}
	
	

}
