/*
 * Holds one event's text fields, its two coordinates and a parse flag, and carries them between
 * screens as a Parcel. The getters and setters only store and return values, with no checks.
 * writeToParcel writes sixteen fields and then the flag byte. The private Parcel constructor,
 * reached only through CREATOR.createFromParcel, reads them back by position. A field added to one
 * side must be added at the same spot on the other, or every later value shifts.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event (news item). Travels to EventDetailActivity as the Parcelable extra "event.key".
 * Latitude and longitude are NaN when the answer had none (optDouble) and 0.0 on a blank Event;
 * the detail screen shows the map button only for a number other than 0.0.
 */
public class Event implements Parcelable {
	private String title;
	private String newsID;
	private String description;
	private String synopsis;
	private String originalImageURL;
	private String thumbnailImageURL;
	private String updatedDate;
	private String shareURL;
	private String mediaURL;
	private String imageDate;
	private String startDate;
	private String eventDateTime;
	private String address;
	private double latitude;
	private double longitude;
	private String phone;
	/**
	 * True once the event detail answer has been parsed into this event.
	 */
	private boolean isValidParse = false;

	/**
	 * Leaves every string null, both coordinates 0.0 and the flag false; callers fill it through
	 * the setters.
	 */
	public Event() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. The two doubles sit between address and
	 * phone, and the flag travels last as a byte.
	 */
	private Event(Parcel in) {
		title = in.readString();
		newsID = in.readString();
		description = in.readString();
		synopsis = in.readString();
		originalImageURL = in.readString();
		thumbnailImageURL = in.readString();
		updatedDate = in.readString();
		shareURL = in.readString();
		mediaURL = in.readString();
		imageDate = in.readString();
		startDate = in.readString();
		eventDateTime = in.readString();
		address = in.readString();
		// writeDouble and readDouble carry the raw bits, so a NaN coordinate comes back as NaN
		// rather than 0.0.
		latitude = in.readDouble();
		longitude = in.readDouble();
		phone = in.readString();
		// Any byte other than 1 reads as false, but writeToParcel only ever writes 1 or 0.
		isValidParse = in.readByte() == 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * As sent, "yyyy-MM-dd HH:mm:ss"; "0000-00-00 00:00:00" means no date.
	 */
	public String getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(String eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isValidParse() {
		return isValidParse;
	}

	public void setValidParse(boolean isValidParse) {
		this.isValidParse = isValidParse;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format Event(Parcel) reads. For example, moving phone ahead of the
		// doubles would make the reader take phone's bytes as latitude.
		dest.writeString(title);
		dest.writeString(newsID);
		dest.writeString(description);
		dest.writeString(synopsis);
		dest.writeString(originalImageURL);
		dest.writeString(thumbnailImageURL);
		dest.writeString(updatedDate);
		dest.writeString(shareURL);
		dest.writeString(mediaURL);
		dest.writeString(imageDate);
		dest.writeString(startDate);
		dest.writeString(eventDateTime);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(phone);
		// The flag is sent as one byte, 1 for true and 0 for false, and must stay the last value
		// written.
		dest.writeByte((byte) (isValidParse ? 1 : 0));
	}

	/**
	 * Android finds this static field by name to rebuild an Event from a Parcel; newArray supplies
	 * typed arrays of the given size, all null.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
