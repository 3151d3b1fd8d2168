/*
 * Carries ordering settings and moves them between Android components as a Parcel. The settings
 * are currency details, a free-shipping amount, an instruction message, and four lists of delivery
 * types, shipping fees, payment methods and branches. The lists start empty and grow only through
 * the add methods, while the getters hand out the live lists. writeToParcel and the private Parcel
 * constructor share one field order, so both must change together.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Used to hold information related to weather user can place order
 */
public class MenuOrderSettings implements Parcelable {
    private String currencyCode;
    private int currencyDecimal;
    private String currencySymbol;
    /**
     * Lists are created at declaration, so they are never null. Those initializers run before the
     * constructor body, which lets the Parcel constructor fill the lists in place with readList.
     */
    private ArrayList<DeliveryType> deliveryTypeList = new ArrayList<>();
    private ArrayList<ShippingFee> shippingFeesList = new ArrayList<>();
    private ArrayList<PaymentMethod> paymentMethodList = new ArrayList<>();
    private ArrayList<Branches> branchList = new ArrayList<>();
    private String instruction_message;
    private double freeShippingAmount;

    public MenuOrderSettings() {
    }

    public String getInstruction_message() {
        return instruction_message;
    }

    public void setInstruction_message(String instruction_message) {
        this.instruction_message = instruction_message;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public int getCurrencyDecimal() {
        return currencyDecimal;
    }

    public void setCurrencyDecimal(int currencyDecimal) {
        this.currencyDecimal = currencyDecimal;
    }

    public double getFreeShippingAmount() {
        return freeShippingAmount;
    }

    public void setFreeShippingAmount(double freeShippingAmount) {
        this.freeShippingAmount = freeShippingAmount;
    }


    /**
     * Returns the internal list itself, so a caller's changes show up in this object and in any
     * later parcel write.
     */
    public ArrayList<Branches> getBranches() {
        return branchList;
    }

    /**
     * Appends without checking for null or duplicates; adding the same branch twice stores it
     * twice.
     */
    public void addBranch(Branches branch) {
        branchList.add(branch);
    }

    public ArrayList<DeliveryType> getDeliveryTypeList() {
        return deliveryTypeList;
    }

    public void addDeliveryType(DeliveryType deliveryType) {
        this.deliveryTypeList.add(deliveryType);
    }

    public ArrayList<ShippingFee> getShippingFees() {
        return shippingFeesList;
    }

    public void addShippingFees(ShippingFee shippingFees) {
        this.shippingFeesList.add(shippingFees);
    }

    public ArrayList<PaymentMethod> getPaymentMethodList() {
        return paymentMethodList;
    }

    public void addPaymentMethod(PaymentMethod paymentMethod) {
        paymentMethodList.add(paymentMethod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencyCode);
        dest.writeInt(currencyDecimal);
        dest.writeString(currencySymbol);
        // freeShippingAmount is written before the four lists and instruction_message comes last.
        // The constructor reads in this same order, so reordering only one side corrupts every
        // field after the change.
        dest.writeDouble(freeShippingAmount);
        // writeList writes each element according to its runtime type, so every element in these
        // lists must be a type a Parcel can hold.
        dest.writeList(deliveryTypeList);
        dest.writeList(shippingFeesList);
        dest.writeList(paymentMethodList);
        dest.writeList(branchList);
        dest.writeString(instruction_message);

    }

    public static final Creator<MenuOrderSettings> CREATOR
            = new Creator<MenuOrderSettings>() {
        public MenuOrderSettings createFromParcel(Parcel in) {
            return new MenuOrderSettings(in);
        }

        public MenuOrderSettings[] newArray(int size) {
            return new MenuOrderSettings[size];
        }
    };

    /**
     * Private, so only CREATOR builds instances from a Parcel. readList appends into the already
     * empty lists and uses each element type's class loader to locate its CREATOR.
     */
    private MenuOrderSettings(Parcel in) {
        currencyCode = in.readString();
        currencyDecimal = in.readInt();
        currencySymbol = in.readString();
        freeShippingAmount = in.readDouble();
        in.readList(deliveryTypeList, DeliveryType.class.getClassLoader());
        in.readList(shippingFeesList, ShippingFee.class.getClassLoader());
        in.readList(paymentMethodList, PaymentMethod.class.getClassLoader());
        in.readList(branchList, Branches.class.getClassLoader());
        instruction_message = in.readString();

    }
}
