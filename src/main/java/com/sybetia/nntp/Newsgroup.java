/*
 * Value object for a newsgroup: a name plus optional, nullable counters (a date, an article
 * number, the article count and the first article number) and a posting permission. It is filled
 * in by hand or from a Commons Net NewsgroupInfo listing entry. Equality, hashing and
 * compareByName depend only on the name.
 */
package com.sybetia.nntp;

import org.apache.commons.net.nntp.NewsgroupInfo;

public class Newsgroup {

	private String name;
	private Long date;
	private Long number;
	private Long articleCount;
	private Long firstArticle;
	private PostingPermission permission;
	
	public Newsgroup() {}

	public Newsgroup(String name) {
		this.name = name;
	}	

	public Newsgroup(String name, Long articleCount) {
		this.name = name;
		this.articleCount = articleCount;
	}	

	public Newsgroup(String name, Long date, Long number) {
		this.name = name;
		this.date = date;
		this.number = number;
	}

	public Newsgroup(NewsgroupInfo info) {
		this.name = info.getNewsgroup();
		this.firstArticle = info.getFirstArticleLong();
		// The listing's last article number goes into number, so for a listed group number holds
		// the highest article in it.
		this.number = info.getLastArticleLong();
		this.articleCount = info.getArticleCountLong();
		this.permission = PostingPermission.fromNewsgroupInfo(info);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Long getNumber() {
		return number;
	}

	public void setNumber(Long number) {
		this.number = number;
	}

	public Long getFirstArticle() {
		return this.firstArticle;
	}

	public void setFirstArticle(Long number) {
		this.firstArticle = number;
	}
	
	public Long getArticleCount() {
		return this.articleCount;
	}

	public void setArticleCount(Long number) {
		this.articleCount = number;
	}

	public PostingPermission getPermission() {
		return permission;
	}

	public void setPermission(PostingPermission permission) {
		this.permission = permission;
	}

	/**
	 * Compares groups by name only.
	 */
	public int compareByName(Newsgroup o) {
		// Uses String.compareTo, so the ordering is case-sensitive, and a null name on either
		// group throws NullPointerException.
		int compare = this.getName().compareTo(o.getName());
		if(compare != 0) {
			return compare;
		}
		
		return 0;
	}

	/**
	 * Equality is based only on name.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Newsgroup) {
			Newsgroup o = (Newsgroup) obj;
			// A null name on the other group throws NullPointerException; a null name here with a
			// non-null one there gives false.
			if(!o.getName().equals(this.name)) {
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: groups with equal names share a hash, and a null name hashes to
		// 0.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Only name, date and number are shown, each skipped when null; counts, first article and
		// permission are left out.
		StringBuffer sb = new StringBuffer();
		if(this.name != null) {
			sb.append(this.name);			
		}
		if(this.date != null) {
			sb.append(" date: " + this.date);
		}
		if(this.number != null) {
			sb.append(" number: " + this.number);
		}
		
		return sb.toString();
	}

}
