/*
 * Holds the payment details returned for an order: a confirm URL, a method name, an order number
 * and provider settings in the fields prefixed judo and paypal. It is a plain bean with only
 * getters and setters and no Parcel support. Under NON_NULL, any field still null is omitted when
 * the object is written as JSON.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class PaymentInfo {
    /**
     * All fields are strings stored exactly as received, with no checks or defaults.
     */
    private String confirmUrl;
    private String method;
    private String orderNo;
    private String judoID;
    private String judoTOKEN;
    private String judoSECRET;
    private String paypalAccount;
    private String paypalClientId;



    public String getPaypalClientId() {
        return paypalClientId;
    }

    public void setPaypalClientId(String paypalClientId) {
        this.paypalClientId = paypalClientId;
    }

    public String getPaypalAccount() {
        return paypalAccount;
    }
    public void setPaypalAccount(String paypalAccount) {
        this.paypalAccount = paypalAccount;
    }
    public String getConfirmUrl() {
        return confirmUrl;
    }

    public void setConfirmUrl(String confirmUrl) {
        this.confirmUrl = confirmUrl;
    }
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getJudoID() {
        return judoID;
    }

    public void setJudoID(String judoID) {
        this.judoID = judoID;
    }

    public String getJudoTOKEN() {
        return judoTOKEN;
    }

    public void setJudoTOKEN(String judoTOKEN) {
        this.judoTOKEN = judoTOKEN;
    }

    public String getJudoSECRET() {
        return judoSECRET;
    }

    public void setJudoSECRET(String judoSECRET) {
        this.judoSECRET = judoSECRET;
    }


}
