package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WordPress API settings from the wordpress.php answer. Each request URL is server + one path,
 * and the paths are format strings: latest takes the page number, articles the category id and
 * page, articleDetail the article guid, comments the article id and page. search and postComment
 * are used as they are. Parcelable, kept in the article detail screen's saved state.
 */
public class WPAPI implements Parcelable {
	private String apiVersion;
	private String server;
	private String latest;
	private String search;
	private String categories;
	private String articles;
	private String articleDetail;
	private String comments;
	private String postComment;

	public WPAPI() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private WPAPI(Parcel in) {
		apiVersion = in.readString();
		server = in.readString();
		latest = in.readString();
		search = in.readString();
		categories = in.readString();
		articles = in.readString();
		articleDetail = in.readString();
		comments = in.readString();
		postComment = in.readString();
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getLatest() {
		return latest;
	}

	public void setLatest(String latest) {
		this.latest = latest;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getArticles() {
		return articles;
	}

	public void setArticles(String articles) {
		this.articles = articles;
	}

	public String getArticleDetail() {
		return articleDetail;
	}

	public void setArticleDetail(String articleDetail) {
		this.articleDetail = articleDetail;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getPostComment() {
		return postComment;
	}

	public void setPostComment(String postComment) {
		this.postComment = postComment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apiVersion);
		dest.writeString(server);
		dest.writeString(latest);
		dest.writeString(search);
		dest.writeString(categories);
		dest.writeString(articles);
		dest.writeString(articleDetail);
		dest.writeString(comments);
		dest.writeString(postComment);
	}

	public static final Parcelable.Creator<WPAPI> CREATOR = new Parcelable.Creator<WPAPI>() {
		public WPAPI createFromParcel(Parcel in) {
			return new WPAPI(in);
		}

		public WPAPI[] newArray(int size) {
			return new WPAPI[size];
		}
	};
}
