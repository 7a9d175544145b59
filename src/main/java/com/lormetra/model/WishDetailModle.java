/*
 * Holds four String properties, each stored and returned unchanged with no checks, so any may be
 * null until set.
 */
package com.lormetra.model;

import java.io.Serializable;

public class WishDetailModle implements Serializable {

	
	private String HeaderIcon;
	private String PingLun_Who;
	private String PingLun_Time;
	private String PingLun_Content;
	public String getPingLun_Content() {
		return PingLun_Content;
	}
	/**
	 * Setters assign without this. because parameter names start lowercase and differ from the
	 * capitalized fields, so no shadowing occurs.
	 */
	public void setPingLun_Content(String pingLun_Content) {
		PingLun_Content = pingLun_Content;
	}
	public String getHeaderIcon() {
		return HeaderIcon;
	}
	public void setHeaderIcon(String headerIcon) {
		HeaderIcon = headerIcon;
	}
	public String getPingLun_Who() {
		return PingLun_Who;
	}
	public void setPingLun_Who(String pingLun_Who) {
		PingLun_Who = pingLun_Who;
	}
	public String getPingLun_Time() {
		return PingLun_Time;
	}
	public void setPingLun_Time(String pingLun_Time) {
		PingLun_Time = pingLun_Time;
	}
	
	

}
