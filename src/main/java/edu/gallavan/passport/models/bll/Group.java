/*
 * Holds one group as Gson maps it: names and description, post and badge counts, its posts and
 * badges, and the current user's invite and membership. Groups sort by the rule in compareTo and
 * are equal when their ids match.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

public class Group extends BaseModel implements Comparable<Group> {
	
	private static final long serialVersionUID = -8485692377491811777L;

	@SerializedName(value = "DomainName")
	private String domainName;
	
	// user-facing name of the group
	@SerializedName(value = "Name")
	private String name; 
	
	// brief description of the group
	@SerializedName(value = "Description")
	private String description;
	
	@SerializedName(value = "VanityName")
	private String vanityName; 
	
	@SerializedName(value = "PostCount")
	private Integer postCount;
	
	@SerializedName(value = "BadgeCount")
	private Integer badgeCount;
	
	@SerializedName(value = "GroupPosts")
	private GroupPosts groupPosts;
	
	@SerializedName(value = "Badges")
	private Badges badges;
	
	/**
	 * compareTo only checks whether this is null. A non-null value moves a named group ahead of
	 * named groups without one.
	 */
	@SerializedName(value = "InviteForCurrentUser")
	private GroupInvite inviteForCurrentUser;
	
	@SerializedName(value = "MembershipForCurrentUser")
	private Member membershipForCurrentUser;
	
	/* GETTERS AND SETTERS */
	
	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVanityName() {
		return vanityName;
	}

	public void setVanityName(String vanityName) {
		this.vanityName = vanityName;
	}

	public Integer getBadgeCount() {
		return badgeCount;
	}
	public void setBadgeCount(Integer badgeCount) {
		this.badgeCount = badgeCount;
	}
	
	public Integer getPostCount() {
		return postCount;
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}

	public GroupPosts getGroupPosts() {
		return groupPosts;
	}

	public void setGroupPosts(GroupPosts groupPosts) {
		this.groupPosts = groupPosts;
	}
	
	public Badges getBadges() {
		return badges;
	}

	public void setBadges(Badges badges) {
		this.badges = badges;
	}

	public GroupInvite getInviteForCurrentUser() {
		return inviteForCurrentUser;
	}

	public void setInviteForCurrentUser(GroupInvite inviteForCurrentUser) {
		this.inviteForCurrentUser = inviteForCurrentUser;
	}
	
	public Member getMembershipForCurrentUser() {
		return membershipForCurrentUser;
	}

	public void setMembershipForCurrentUser(Member membershipForCurrentUser) {
		this.membershipForCurrentUser = membershipForCurrentUser;
	}

	/* COMPARABLE */
	
	@Override
	public int compareTo(Group otherGroup) {
		// unnamed groups last, then groups with invites first, then alphabetical by name
		
		if (this.name == null) {
			// Two unnamed groups tie even if only one has an invite, because the invite check is
			// reached only when both groups are named.
			if (otherGroup.getName() == null) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (otherGroup.getName() == null) {
				return -1;
			} else {
				// Both names are set here, so an invite outranks alphabetical order: beta with an
				// invite precedes alpha without one. When both groups or neither have invites, the
				// names decide, compared ignoring case, so Alpha and alpha return 0.
				if (this.inviteForCurrentUser == null) {
					if (otherGroup.getInviteForCurrentUser() == null) {
						return this.name.toLowerCase().compareTo(otherGroup.getName().toLowerCase());
					} else {
						return 1;						
					}
				} else {
					if (otherGroup.getInviteForCurrentUser() == null) {
						return -1;						
					} else {
						return this.name.toLowerCase().compareTo(otherGroup.getName().toLowerCase());
					}
				}
			}
		}
	}
	
	/* EQUATABLE */
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Equality is by id only, so changes to counts, posts or the invite never affect it.
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else {
			if (!(other instanceof Group)) { return false; }
			Group otherGroup = (Group) other;	
			return getId().equals(otherGroup.getId());
		}
	}
}
