/*
 * Bundles one notice record as String properties set and read through plain accessors, with no
 * validation or derived values, so every field stays null until set. Several fields are declared
 * below the accessors that use them; Java resolves fields across the whole class body, so this
 * ordering has no effect on behavior. Serializable lets instances be serialized, which all the
 * String fields support.
 */
package com.lormetra.model;

import java.io.Serializable;

public class TNotice implements Serializable {

		private String noticeId;
		private String reminderId;
		private String noticeType;
		private String messageContent;
		private String noticeUserId;
		
		
		private String shareUrl;

		private String  operatorId;
		private String  wishId; 
		
		/**
		 * noticeContent is declared further down and is a separate field from messageContent; each
		 * has its own accessors and neither is filled from the other.
		 */
		public String getNoticeContent() {
			return noticeContent;
		}

		public void setNoticeContent(String noticeContent) {
			this.noticeContent = noticeContent;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		private String noticeContent;
		
		public String getNoticeId() {
			return noticeId;
		}

		public void setNoticeId(String noticeId) {
			this.noticeId = noticeId;
		}

		public String getReminderId() {
			return reminderId;
		}

		public void setReminderId(String reminderId) {
			this.reminderId = reminderId;
		}

		public String getNoticeType() {
			return noticeType;
		}

		public void setNoticeType(String noticeType) {
			this.noticeType = noticeType;
		}

		public String getMessageContent() {
			return messageContent;
		}

		public void setMessageContent(String messageContent) {
			this.messageContent = messageContent;
		}

		public String getNoticeUserId() {
			return noticeUserId;
		}

		public void setNoticeUserId(String noticeUserId) {
			this.noticeUserId = noticeUserId;
		}

		public String getOperatorId() {
			return operatorId;
		}

		public void setOperatorId(String operatorId) {
			this.operatorId = operatorId;
		}

		public String getWishId() {
			return wishId;
		}

		public void setWishId(String wishId) {
			this.wishId = wishId;
		}

		public String getpWishId() {
			return pWishId;
		}

		public void setpWishId(String pWishId) {
			this.pWishId = pWishId;
		}

		public String getReminderDate() {
			return reminderDate;
		}

		public void setReminderDate(String reminderDate) {
			this.reminderDate = reminderDate;
		}

		/**
		 * Returned as a String rather than a number, so callers must parse it and handle null or
		 * non-numeric text themselves.
		 */
		public String getUnreadMessageCount() {
			return unreadMessageCount;
		}

		public void setUnreadMessageCount(String unreadMessageCount) {
			this.unreadMessageCount = unreadMessageCount;
		}

		private String  pWishId;
		
		private String  reminderDate;
		private String  unreadMessageCount;
		

}
