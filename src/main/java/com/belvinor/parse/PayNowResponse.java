/*
 * Holds the reply to a payment request: a success flag, order number and status, payment method, a
 * message, a screen name, maintenance details and payment info. Jackson reads and writes it with
 * null fields left out. It also crosses Android components as a Parcel, where writeToParcel and
 * the private Parcel constructor must handle the same eight fields in the same order.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class PayNowResponse implements Parcelable {
    private boolean success;
    private String orderNumber;
    private String orderStatus;
    private String paymentMethod;
    private PaymntInfo paymentInfo ;
    private String message;
    /**
     * Jackson reaches this field through getGoto and setGoto, so its JSON key comes from those
     * accessor names rather than from gotoScreen.
     */
    private String gotoScreen;
    private ServerMaintainance server_maintenance;

    public ServerMaintainance getServer_maintenance() {
        return server_maintenance;
    }

    public void setServer_maintenance(ServerMaintainance server_maintenance) {
        this.server_maintenance = server_maintenance;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public PaymntInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymntInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGoto() {
        return gotoScreen;
    }

    public void setGoto(String gotoStr) {
        this.gotoScreen = gotoStr;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // success is stored as one byte, 1 or 0; the reader maps only 1 to true.
        out.writeByte((byte) (success ? 1 : 0));
        out.writeString(orderNumber);
        out.writeString(orderStatus);
        out.writeString(paymentMethod);
        // message and gotoScreen are written before the two nested objects even though paymentInfo
        // is declared earlier. The constructor follows this write order, not the declaration
        // order.
        out.writeString(message);
        out.writeString(gotoScreen);
        // The nested objects go last through writeParcelable, which also accepts null and writes a
        // marker that reads back as null.
        out.writeParcelable(server_maintenance, flags);
        out.writeParcelable(paymentInfo, flags);

    }

    public static final Creator<PayNowResponse> CREATOR
            = new Creator<PayNowResponse>() {
        @Override
        public PayNowResponse createFromParcel(Parcel in) {
            return new PayNowResponse(in);
        }

        @Override
        public PayNowResponse[] newArray(int size) {
            return new PayNowResponse[size];
        }
    };
    /**
     * Private, so it is reached only through CREATOR. It reads the fields in exactly the order
     * writeToParcel writes them.
     */
    private PayNowResponse(Parcel in) {
        success=in.readByte() == 1;
        orderNumber=in.readString();
        orderStatus=in.readString();
        paymentMethod=in.readString();
        message=in.readString();
        gotoScreen=in.readString();
        server_maintenance=in.readParcelable(ServerMaintainance.class.getClassLoader());
        paymentInfo=in.readParcelable(PaymentInfo.class.getClassLoader());


    }
    public PayNowResponse(){}
}
