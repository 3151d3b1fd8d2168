package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One WordPress article. The list answer fills guid, title, webLink, synopsis, pubDate and the
 * small feature image; the detail answer adds description, the big feature image, the comment
 * count and the gallery. Travels to WPArticleDetailActivity as the Parcelable extra "article.key".
 */
public class Article implements Parcelable {
	/**
	 * Strings start as "" rather than null, so a tag missing from the answer reads as empty (the
	 * detail screen calls length() on the small feature image).
	 */
	private String guid = "";
	private String title = "";
	private String webLink = "";
	private String synopsis = "";
	private String pubDate = "";
	private String featureImageSmall = "";
	private String featureImageBig = "";
	private String description = "";
	private int commentCount;
	/**
	 * Never null: starts empty, and the Parcel constructor fills a fresh list.
	 */
	private List<Gallery> gallayImageList = new ArrayList<Gallery>();
	private boolean gImagesAvailable = false;

	public Article() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: eight strings, the comment count, the
	 * gallery flag as a byte, then the gallery list.
	 */
	private Article(Parcel in) {
		guid = in.readString();
		title = in.readString();
		webLink = in.readString();
		synopsis = in.readString();
		pubDate = in.readString();
		featureImageSmall = in.readString();
		featureImageBig = in.readString();
		description = in.readString();
		commentCount = in.readInt();
		gImagesAvailable = in.readByte() == 1;
		gallayImageList = new ArrayList<Gallery>();
		in.readTypedList(gallayImageList, Gallery.CREATOR);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	/**
	 * The list answer's description tag: the short text shown in the list.
	 */
	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * The list answer's featureImage (thumbnail).
	 */
	public String getFeatureImageSmall() {
		return featureImageSmall;
	}

	public void setFeatureImageSmall(String featureImageSmall) {
		this.featureImageSmall = featureImageSmall;
	}

	/**
	 * The detail answer's featureImage.
	 */
	public String getFeatureImageBig() {
		return featureImageBig;
	}

	public void setFeatureImageBig(String featureImageBig) {
		this.featureImageBig = featureImageBig;
	}

	/**
	 * The detail answer's description: the full article body.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Gallery> getGallayImageList() {
		return gallayImageList;
	}

	/**
	 * Keeps the caller's list without copying.
	 */
	public void setGallayImageList(List<Gallery> gallayImageList) {
		this.gallayImageList = gallayImageList;
	}

	public boolean isGImagesAvailable() {
		return gImagesAvailable;
	}

	public void setGImagesAvailable(boolean gImagesAvailable) {
		this.gImagesAvailable = gImagesAvailable;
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
		dest.writeString(guid);
		dest.writeString(title);
		dest.writeString(webLink);
		dest.writeString(synopsis);
		dest.writeString(pubDate);
		dest.writeString(featureImageSmall);
		dest.writeString(featureImageBig);
		dest.writeString(description);
		dest.writeInt(commentCount);
		dest.writeByte((byte) (gImagesAvailable ? 1 : 0));
		dest.writeTypedList(gallayImageList);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
