package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One asset of a freestyle layout. FreestyleInfo parcels its asset list with Freestyle.CREATOR.
 * imagePath and position are filled on the device: position is the asset's index in the list and
 * imagePath the "file://" path of the downloaded image, null until the download ends.
 */
public class Freestyle implements Parcelable {
	private String url;
	private String asssetId;
	private String imageDate;
	private String imagePath;
	private int position;

	public Freestyle() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; position is the only int.
	 */
	private Freestyle(Parcel in) {
		url = in.readString();
		asssetId = in.readString();
		imageDate = in.readString();
		imagePath = in.readString();
		position = in.readInt();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The placeholder text in the layout template that the image path replaces (for example
	 * "IMG1" or "SLD2").
	 */
	public String getAsssetId() {
		return asssetId;
	}

	public void setAsssetId(String asssetId) {
		this.asssetId = asssetId;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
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
		dest.writeString(url);
		dest.writeString(asssetId);
		dest.writeString(imageDate);
		dest.writeString(imagePath);
		dest.writeInt(position);
	}

	public static final Parcelable.Creator<Freestyle> CREATOR = new Parcelable.Creator<Freestyle>() {
		public Freestyle createFromParcel(Parcel in) {
			return new Freestyle(in);
		}

		public Freestyle[] newArray(int size) {
			return new Freestyle[size];
		}
	};
}
