/*
 * Posting status of a newsgroup as reported in a Commons Net NewsgroupInfo. fromNewsgroupInfo maps
 * the library's three permission constants onto MODERATED, PERMITTED and PROHIBITED, and any other
 * value onto UNKNOWN.
 */
package com.sybetia.nntp;

import org.apache.commons.net.nntp.NewsgroupInfo;

public enum PostingPermission {

	MODERATED, PERMITTED, PROHIBITED, UNKNOWN;
	
	public static PostingPermission fromNewsgroupInfo(NewsgroupInfo info) {
		if(info.getPostingPermission() == NewsgroupInfo.MODERATED_POSTING_PERMISSION) {
			return MODERATED;
		} else if(info.getPostingPermission() == NewsgroupInfo.PERMITTED_POSTING_PERMISSION) {
			return PERMITTED;
		} else if(info.getPostingPermission() == NewsgroupInfo.PROHIBITED_POSTING_PERMISSION) {
			return PROHIBITED;
		} else {
			return UNKNOWN;
		}
	}

}
