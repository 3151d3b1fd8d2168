package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

/**
 * A product add-on group (for example "Toppings") with its options. In the product options answer
 * selectedFacet holds every option offered; inside a ProductItem it holds the options the user
 * chose. choiceLimit 1 means exactly one choice is required, 0 or less means no limit. Parcelable
 * and Jackson-mapped because it travels inside ProductItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Addon implements Parcelable {
	@JsonProperty("caption")
	private String caption;
	@JsonProperty("choiceLimit")
	private int choiceLimit;
	/**
	 * Never null; created up front so addSelectedFacet and the Parcel constructor can add to it.
	 */
	@JsonProperty("selectedFacet")
	private ArrayList<Options> selectedFacet = new ArrayList<Options>();

	public Addon() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; readList appends into the empty list.
	 */
	private Addon(Parcel in) {
		caption = in.readString();
		choiceLimit = in.readInt();
		in.readList(selectedFacet, Options.class.getClassLoader());
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getChoiceLimit() {
		return choiceLimit;
	}

	public void setChoiceLimit(int choiceLimit) {
		this.choiceLimit = choiceLimit;
	}

	/**
	 * Returns the live list, not a copy; callers remove options through it.
	 */
	public ArrayList<Options> getSelectedFacet() {
		return selectedFacet;
	}

	public void addSelectedFacet(Options option) {
		selectedFacet.add(option);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must stay in step with the Parcel constructor. writeList writes each option
	 * through Parcel.writeValue, so Options must be Parcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caption);
		dest.writeInt(choiceLimit);
		dest.writeList(selectedFacet);
	}

	public static final Parcelable.Creator<Addon> CREATOR = new Parcelable.Creator<Addon>() {
		public Addon createFromParcel(Parcel in) {
			return new Addon(in);
		}

		public Addon[] newArray(int size) {
			return new Addon[size];
		}
	};
}
