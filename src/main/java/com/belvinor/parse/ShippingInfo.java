/*
 * Pairs a ShipTo destination with a ShippingFee and makes the pair Parcelable, so ShoppingBag can
 * nest it inside its own Parcel. writeToParcel writes each child with writeParcelable, and the
 * private constructor reads them back in the same order with each child class's loader. The
 * no-argument constructor leaves both fields null, which writeParcelable accepts.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingInfo implements Parcelable {
    private ShipTo shipTo;
    private ShippingFee shippingFee;

    public ShipTo getShipTo() {
        return shipTo;
    }

    public ShippingFee getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(ShippingFee shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setShipTo(ShipTo shipTo) {
        this.shipTo = shipTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the child's class name before its contents, which lets a null
        // child be written and read back as null; the shipTo, shippingFee order must match the
        // constructor below.
        dest.writeParcelable(shipTo, flags);
        dest.writeParcelable(shippingFee, flags);
    }

    public static final Parcelable.Creator<ShippingInfo> CREATOR = new Parcelable.Creator<ShippingInfo>() {
        public ShippingInfo createFromParcel(Parcel in) {
            return new ShippingInfo(in);
        }

        public ShippingInfo[] newArray(int size) {
            return new ShippingInfo[size];
        }
    };

    private ShippingInfo(Parcel in) {
        // The class loader passed in must be able to load the child class that writeParcelable
        // named, so each read uses that child type's own loader.
        shipTo = in.readParcelable(ShipTo.class.getClassLoader());
        shippingFee = in.readParcelable(ShippingFee.class.getClassLoader());
    }

    public ShippingInfo() {
    }
}
