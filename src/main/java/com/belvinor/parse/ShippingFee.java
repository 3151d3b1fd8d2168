/*
 * Holds a shipping fee's caption and amount and makes it Parcelable, so ShippingInfo can write it
 * into the same Parcel and read it back. The caption is written first and the fee second, and the
 * private constructor reads them back in that order.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingFee implements Parcelable {
    private String caption;
    private double fee;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
        dest.writeDouble(fee);
    }

    /**
     * Android finds the public static CREATOR by name when it rebuilds a ShippingFee, for example
     * inside ShippingInfo's readParcelable.
     */
    public static final Parcelable.Creator<ShippingFee> CREATOR
            = new Parcelable.Creator<ShippingFee>() {
        public ShippingFee createFromParcel(Parcel in) {
            return new ShippingFee(in);
        }

        public ShippingFee[] newArray(int size) {
            return new ShippingFee[size];
        }
    };
    /**
     * Reads the caption first and then the double, mirroring writeToParcel; reading them in the
     * other order would misread the bytes.
     */
    private ShippingFee(Parcel in) {
        caption = in.readString();
        fee = in.readDouble();
    }

    public ShippingFee(){}
}
