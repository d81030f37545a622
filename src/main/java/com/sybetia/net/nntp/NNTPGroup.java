/*
 * Holds one newsgroup's name and article statistics, filled in through the constructors and
 * setters or copied from an Apache Commons Net NewsgroupInfo, whose posting code is mapped to a
 * PostingPermission. Identity rests on the name alone: compareTo, equals and hashCode each look
 * only at name, so two groups with different counts are equal and sort together.
 */
package com.sybetia.net.nntp;

import org.apache.commons.net.nntp.NewsgroupInfo;

public class NNTPGroup implements Comparable<NNTPGroup> {
	private String name;
	private Long lastArticleDate;
	private Long firstArticleNumber;
	private Long lastArticleNumber;
	private Long articleCount;
	private PostingPermission postingPermission;
	
	public NNTPGroup() {
	}
	
	public NNTPGroup(String name) {
		this.name = name;
	}
	
	public NNTPGroup(String name, Long numberOfArticles) {
		this.name = name;
		this.articleCount = numberOfArticles;
	}

	public NNTPGroup(String name, Long latestArticleTime, Long latestArticleNumber) {
		this.name = name;
		this.lastArticleDate = latestArticleTime;
		this.lastArticleNumber = latestArticleNumber;
	}

	/**
	 * This path sets no lastArticleDate, so toString prints no date for such a group.
	 */
	public NNTPGroup(NewsgroupInfo group) {
		this.name = group.getNewsgroup();
		this.firstArticleNumber = group.getFirstArticleLong();
		this.lastArticleNumber = group.getLastArticleLong();
		this.articleCount = group.getArticleCountLong();
		this.postingPermission = PostingPermission.fromNewsgroupInfo(group);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getLastArticleDate() {
		return lastArticleDate;
	}

	public void setLastArticleDate(Long latestArticleTime) {
		this.lastArticleDate = latestArticleTime;
	}

	public Long getLastArticleNumber() {
		return lastArticleNumber;
	}

	public void setLastArticleNumber(Long latestArticleNumber) {
		this.lastArticleNumber = latestArticleNumber;
	}
	
	public Long getFirstArticleNumber() {
		return firstArticleNumber;
	}

	public void setFirstArticleNumber(Long firstArticleNumber) {
		this.firstArticleNumber = firstArticleNumber;
	}

	public Long getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(Long numberOfArticles) {
		this.articleCount = numberOfArticles;
	}

	public PostingPermission getPostingPermission() {
		return postingPermission;
	}

	public void setPostingPermission(PostingPermission postingPermission) {
		this.postingPermission = postingPermission;
	}

	/**
	 * Both names must be non-null; a null name on either side throws NullPointerException from
	 * String.compareTo.
	 */
	public int compareTo(NNTPGroup o) {
		int i = getName().compareTo(o.getName());
		if (i != 0) return i;
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof and gives false, but another group whose name is null
		// throws NullPointerException.
		if (o instanceof NNTPGroup) {
			if(!((NNTPGroup) o).getName().equals(name)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, which keeps hashing consistent with the name-only equals.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Null fields are skipped, and count, first number and permission are never printed; name
		// "comp.lang.java" with last number 42 and no date gives "comp.lang.java number: 42".
		StringBuffer s = new StringBuffer();
		if (name != null) s.append(name);
		if (lastArticleDate != null) s.append(" date: " + lastArticleDate);
		if (lastArticleNumber != null) s.append(" number: " + lastArticleNumber);
		return s.toString();
	}
}
