/*
 * Holds the server's reply after an order is submitted: a success flag, a message, and nested
 * maintenance, language and order objects. Jackson fills it from JSON and skips keys it has no
 * property for. The same data crosses Android components as a Parcel, where writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Holds information when the order is placed successfully on the server
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OrderComplete implements Parcelable {


    private boolean success;
    private String message;
    private ServerMaintainance server_maintenance;
    private Language language;
    private OrderInfo orderInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String messagge) {
        this.message = messagge;
    }

    public ServerMaintainance getServer_maintenance() {
        return server_maintenance;
    }

    public void setServer_maintenance(ServerMaintainance server_maintenance) {
        this.server_maintenance = server_maintenance;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The flag is written as one byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        out.writeByte((byte) (success ? 1 : 0));
        out.writeString(message);
        // writeParcelable writes the class name before the object and accepts null, so any of the
        // three nested objects may be absent; readParcelable then returns null for it.
        out.writeParcelable(server_maintenance, flags);
        out.writeParcelable(language, flags);
        out.writeParcelable(orderInfo, flags);
    }


    public static final Creator<OrderComplete> CREATOR
            = new Creator<OrderComplete>() {
        @Override
        public OrderComplete createFromParcel(Parcel in) {
            return new OrderComplete(in);
        }

        @Override
        public OrderComplete[] newArray(int size) {
            return new OrderComplete[size];
        }
    };

    public OrderComplete() {
    }

    public OrderComplete(Parcel in) {

        success = in.readByte() == 1;
        message = in.readString();
        // Each nested object is read with its own class's loader so its CREATOR can be found, in
        // the same order the three were written.
        server_maintenance = in.readParcelable(ServerMaintainance.class.getClassLoader());
        language = in.readParcelable(Language.class.getClassLoader());
        orderInfo = in.readParcelable(OrderInfo.class.getClassLoader());

    }

}
