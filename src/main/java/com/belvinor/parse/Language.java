/*
 * Holds a set of display strings received as JSON and passes them between Android components as a
 * Parcel. Jackson fills it through the get/set pairs, and @JsonProperty pins the three status
 * strings to upper-case keys. writeToParcel and the Parcel constructor walk the same 33 strings in
 * the same order, so both must be edited together: adding a field to one side and not the other
 * shifts every later string. No method does more than store or return a value.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * With NON_NULL, any string left null is omitted from JSON output rather than written as a null
 * value.
 */
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
/**
 * Class To get all language Messages
 */
public class Language implements Parcelable {
    @JsonProperty("CANCELED")
    private String CANCELED;
    @JsonProperty("SERVED")
    private String SERVED;
    @JsonProperty("UNSERVED")
    private String UNSERVED;



    /**
     * Getters return null until Jackson, a setter or the Parcel constructor stores a value; there
     * is no fallback text.
     */
    public String getCANCELED() {
        return CANCELED;
    }

    public void setCANCELED(String CANCELED) {
        this.CANCELED = CANCELED;
    }

    public String getSERVED() {
        return SERVED;
    }

    public void setSERVED(String SERVED) {
        this.SERVED = SERVED;
    }

    public String getUNSERVED() {
        return UNSERVED;
    }

    public void setUNSERVED(String UNSERVED) {
        this.UNSERVED = UNSERVED;
    }



    /**
     * These fields have no annotation; Jackson reaches them through the getLabel_* and setLabel_*
     * pairs below, which yield JSON keys such as label_address. Every one starts null.
     */
    private String label_address;
    private String label_address1;
    private String label_address2;
    private String label_branch;
    private String label_cart;
    private String label_city;
    private String label_company;
    private String label_delivered_to;
    private String label_delivery_fee;
    private String label_first_name;
    private String label_get_order_by;
    private String label_items;
    private String label_last_name;
    private String label_myorders;
    private String label_name;
    private String label_order_no;
    private String label_order_placed;
    private String label_order_total;
    private String label_orderer_information;
    private String label_pay_order_by;
    private String label_payment;
    private String label_phone_number;
    private String label_price;
    private String label_quantity;
    private String label_state;
    private String label_status;
    private String label_sub_total;
    private String label_total;
    private String label_zipcode;
    /**
     * message_on_order is both the last string written to the parcel and the last one read back.
     */
    private String message_on_order;


    public String getLabel_address() {
        return label_address;
    }

    /**
     * Setters store the reference as given, including null or empty strings; nothing is trimmed or
     * checked.
     */
    public void setLabel_address(String label_address) {
        this.label_address = label_address;
    }

    public String getLabel_address1() {
        return label_address1;
    }

    public void setLabel_address1(String label_address1) {
        this.label_address1 = label_address1;
    }

    public String getLabel_address2() {
        return label_address2;
    }

    public void setLabel_address2(String label_address2) {
        this.label_address2 = label_address2;
    }

    public String getLabel_branch() {
        return label_branch;
    }

    public void setLabel_branch(String label_branch) {
        this.label_branch = label_branch;
    }

    public String getLabel_cart() {
        return label_cart;
    }

    public void setLabel_cart(String label_cart) {
        this.label_cart = label_cart;
    }

    public String getLabel_city() {
        return label_city;
    }

    public void setLabel_city(String label_city) {
        this.label_city = label_city;
    }

    public String getLabel_company() {
        return label_company;
    }

    public void setLabel_company(String label_company) {
        this.label_company = label_company;
    }

    public String getLabel_delivered_to() {
        return label_delivered_to;
    }

    public void setLabel_delivered_to(String label_delivered_to) {
        this.label_delivered_to = label_delivered_to;
    }

    public String getLabel_delivery_fee() {
        return label_delivery_fee;
    }

    public void setLabel_delivery_fee(String label_delivery_fee) {
        this.label_delivery_fee = label_delivery_fee;
    }

    public String getLabel_first_name() {
        return label_first_name;
    }

    public void setLabel_first_name(String label_first_name) {
        this.label_first_name = label_first_name;
    }

    public String getLabel_get_order_by() {
        return label_get_order_by;
    }

    public void setLabel_get_order_by(String label_get_order_by) {
        this.label_get_order_by = label_get_order_by;
    }

    public String getLabel_items() {
        return label_items;
    }

    public void setLabel_items(String label_items) {
        this.label_items = label_items;
    }

    public String getLabel_last_name() {
        return label_last_name;
    }

    public void setLabel_last_name(String label_last_name) {
        this.label_last_name = label_last_name;
    }

    public String getLabel_myorders() {
        return label_myorders;
    }

    public void setLabel_myorders(String label_myorders) {
        this.label_myorders = label_myorders;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getLabel_order_no() {
        return label_order_no;
    }

    public void setLabel_order_no(String label_order_no) {
        this.label_order_no = label_order_no;
    }

    public String getLabel_order_placed() {
        return label_order_placed;
    }

    public void setLabel_order_placed(String label_order_placed) {
        this.label_order_placed = label_order_placed;
    }

    public String getLabel_order_total() {
        return label_order_total;
    }

    public void setLabel_order_total(String label_order_total) {
        this.label_order_total = label_order_total;
    }

    public String getLabel_orderer_information() {
        return label_orderer_information;
    }

    public void setLabel_orderer_information(String label_orderer_information) {
        this.label_orderer_information = label_orderer_information;
    }

    public String getLabel_pay_order_by() {
        return label_pay_order_by;
    }

    public void setLabel_pay_order_by(String label_pay_order_by) {
        this.label_pay_order_by = label_pay_order_by;
    }

    public String getLabel_payment() {
        return label_payment;
    }

    public void setLabel_payment(String label_payment) {
        this.label_payment = label_payment;
    }

    public String getLabel_phone_number() {
        return label_phone_number;
    }

    public void setLabel_phone_number(String label_phone_number) {
        this.label_phone_number = label_phone_number;
    }

    public String getLabel_price() {
        return label_price;
    }

    public void setLabel_price(String label_price) {
        this.label_price = label_price;
    }

    public String getLabel_quantity() {
        return label_quantity;
    }

    public void setLabel_quantity(String label_quantity) {
        this.label_quantity = label_quantity;
    }

    public String getLabel_state() {
        return label_state;
    }

    public void setLabel_state(String label_state) {
        this.label_state = label_state;
    }

    public String getLabel_status() {
        return label_status;
    }

    public void setLabel_status(String label_status) {
        this.label_status = label_status;
    }

    public String getLabel_sub_total() {
        return label_sub_total;
    }

    public void setLabel_sub_total(String label_sub_total) {
        this.label_sub_total = label_sub_total;
    }

    public String getLabel_total() {
        return label_total;
    }

    public void setLabel_total(String label_total) {
        this.label_total = label_total;
    }

    public String getLabel_zipcode() {
        return label_zipcode;
    }

    public void setLabel_zipcode(String label_zipcode) {
        this.label_zipcode = label_zipcode;
    }

    public String getMessage_on_order() {
        return message_on_order;
    }

    public void setMessage_on_order(String message_on_order) {
        this.message_on_order = message_on_order;
    }

    /**
     * Returns 0 because only strings are flattened and none of them is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 33 strings back to back with no count or tags, so the reader recovers each value
     * only by its position. Null strings are allowed, because writeString records a null and
     * readString gives back null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The order of these writes is the parcel format. It follows the field declaration order,
        // three status strings and then the labels, and must match the Parcel constructor line for
        // line.
        out.writeString(CANCELED);
        out.writeString(SERVED);
        out.writeString(UNSERVED);
        out.writeString(label_address);
        out.writeString(label_address1);
        out.writeString(label_address2);
        out.writeString(label_branch);
        out.writeString( label_cart);
        out.writeString(label_city);
        out.writeString(label_company);
        out.writeString(label_delivered_to);
        out.writeString(label_delivery_fee);
        out.writeString(label_first_name);
        out.writeString(label_get_order_by);
        out.writeString(label_items);
        out.writeString(label_last_name);
        out.writeString( label_myorders);
        out.writeString(label_name);
        out.writeString(label_order_no);
        out.writeString(label_order_placed);
        out.writeString(label_order_total);
        out.writeString(label_orderer_information);
        out.writeString(label_pay_order_by);
        out.writeString(label_payment);
        out.writeString(label_phone_number);
        out.writeString( label_price);
        out.writeString(label_quantity);
        out.writeString(label_state);
        out.writeString(label_status);
        out.writeString(label_sub_total);
        out.writeString(label_total);
        out.writeString(label_zipcode);
        // message_on_order goes last, matching the final read in the Parcel constructor.
        out.writeString(message_on_order);
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<Language> CREATOR
            = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
    /**
     * No-argument constructor used by Jackson and by callers; all 33 strings start null.
     */
    public Language(){};
    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. For example, the
     * fourth read fills label_address because label_address was the fourth write after CANCELED,
     * SERVED and UNSERVED. Swapping two lines here silently moves one label's text into another
     * field, and a missing read leaves every later field off by one.
     */
    public Language(Parcel in) {

        CANCELED = in.readString();
        SERVED = in.readString();
        UNSERVED = in.readString();
        label_address  = in.readString();
        label_address1 = in.readString();
        label_address2 = in.readString();
        label_branch= in.readString();
         label_cart= in.readString();
         label_city= in.readString();
         label_company= in.readString();
         label_delivered_to= in.readString();
         label_delivery_fee= in.readString();
         label_first_name= in.readString();
         label_get_order_by= in.readString();
         label_items= in.readString();
         label_last_name= in.readString();
         label_myorders= in.readString();
         label_name= in.readString();
         label_order_no= in.readString();
         label_order_placed= in.readString();
         label_order_total= in.readString();
         label_orderer_information= in.readString();
         label_pay_order_by= in.readString();
         label_payment= in.readString();
         label_phone_number= in.readString();
         label_price= in.readString();
         label_quantity= in.readString();
         label_state= in.readString();
         label_status= in.readString();
         label_sub_total= in.readString();
         label_total= in.readString();
         label_zipcode= in.readString();
         message_on_order= in.readString();




    }

}
