package com.sybetia.net.nntp;

import org.apache.commons.net.nntp.NewsgroupInfo;

/**
 * Indicates whether posting is permitted.
 */
public enum PostingPermission {
	/** Moderated - Posting should be directed to the moderator. */
	MODERATED,
	/** Permitted - Posting is permitted. */
	PERMITTED,
	/** Prohibited, Posting is not permitted. */
	PROHIBITED,
	/** Unknown - Client could not determine status. */
	UNKNOWN; 
	
	/**
	 * Maps the library's int status codes. Any code other than the three known ones yields UNKNOWN
	 * rather than an exception.
	 */
	public static PostingPermission fromNewsgroupInfo(NewsgroupInfo info) {
		if (info.getPostingPermission()==NewsgroupInfo.MODERATED_POSTING_PERMISSION) {
			return MODERATED;
		} else if (info.getPostingPermission()==NewsgroupInfo.PERMITTED_POSTING_PERMISSION) {
			return PERMITTED;
		} else if (info.getPostingPermission()==NewsgroupInfo.PROHIBITED_POSTING_PERMISSION) {
			return PROHIBITED;
		}
		return UNKNOWN;
	}
}
