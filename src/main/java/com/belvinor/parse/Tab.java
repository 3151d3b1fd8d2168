package com.belvinor.parse;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of the theme (or one entry of a links page, which reuses this class). Travels between
 * screens as the "key_tab" extra and inside ThemeInfo's parcel.
 */
public class Tab implements Parcelable {

	private String id;
	private String title;
	private String imgUrl;
	private String imgUrl2x;
	private String type;
	private String imageDate;
	/**
	 * The tab's slot among tabs of the same type; the parser stores 1 when the server sends none.
	 */
	private int index;
	/**
	 * Set for e-commerce tabs only; null otherwise.
	 */
	private String module;
	private String target;
	/**
	 * Position in the theme's tab list, set before the tab icon is downloaded.
	 */
	private int position;
	private int tabBadgeCount;
	/**
	 * The downloaded icon. It is not written to the parcel: every screen that shows it loads it
	 * again when it is null, and a bitmap per tab would swell every intent carrying a tab.
	 */
	private Bitmap tabBitmap;

	public Tab() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Tab(Parcel in) {
		id = in.readString();
		title = in.readString();
		imgUrl = in.readString();
		imgUrl2x = in.readString();
		type = in.readString();
		imageDate = in.readString();
		index = in.readInt();
		module = in.readString();
		target = in.readString();
		position = in.readInt();
		tabBadgeCount = in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl2x() {
		return imgUrl2x;
	}

	public void setImgUrl2x(String imgUrl2x) {
		this.imgUrl2x = imgUrl2x;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTabBadgeCount() {
		return tabBadgeCount;
	}

	public void setTabBadgeCount(int tabBadgeCount) {
		this.tabBadgeCount = tabBadgeCount;
	}

	public Bitmap getTabBitmap() {
		return tabBitmap;
	}

	public void setTabBitmap(Bitmap tabBitmap) {
		this.tabBitmap = tabBitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor. The bitmap is left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(imgUrl);
		dest.writeString(imgUrl2x);
		dest.writeString(type);
		dest.writeString(imageDate);
		dest.writeInt(index);
		dest.writeString(module);
		dest.writeString(target);
		dest.writeInt(position);
		dest.writeInt(tabBadgeCount);
	}

	public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
		public Tab createFromParcel(Parcel in) {
			return new Tab(in);
		}

		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};
}
