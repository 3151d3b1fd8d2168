package com.belvinor.parse;

/**
 * One comment on a guest book post. The detail screen also uses one as its header row: there cid
 * holds the post id, userImageUrl the post picture and postUserImageUrl the poster's picture.
 */
public class PostComment {
	private String cid;
	private String description;
	private String dateTime;
	private String username;
	private String userImageUrl;
	private String postUserImageUrl;

	public PostComment() {
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getPostUserImageUrl() {
		return postUserImageUrl;
	}

	public void setPostUserImageUrl(String postUserImageUrl) {
		this.postUserImageUrl = postUserImageUrl;
	}
}
