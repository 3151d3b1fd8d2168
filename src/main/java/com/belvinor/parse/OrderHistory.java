/*
 * Holds one page of order history: the items on that page, the current page number, total counts
 * and a maintenance object. It is a plain bean serialized with Jackson and has no Parcel support.
 * The items list starts empty and grows only through addItem; there is no setter that replaces it.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class OrderHistory {
    /**
     * Never null. getItems returns this live list, so callers can modify it directly.
     */
    private ArrayList<OrderHistoryItem> items=new ArrayList<>();
    /**
     * The three counters default to 0 and are stored as given; nothing checks that current_page
     * stays within totalPageNumber.
     */
    private int current_page;
    private int totalCount;
    private int totalPageNumber;

    public OrderHistory(){}
    public ArrayList<OrderHistoryItem> getItems() {
        return items;
    }
    public void addItem(OrderHistoryItem orderHistoryItem) {
        this.items.add(orderHistoryItem);
    }
    public int getCurrent_page() {
        return current_page;
    }
    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public int getTotalPageNumber() {
        return totalPageNumber;
    }
    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }
    private ServerMaintainance server_maintenance;
    public ServerMaintainance getServer_maintenance() {
        return server_maintenance;
    }

    public void setServer_maintenance(ServerMaintainance server_maintenance) {
        this.server_maintenance = server_maintenance;
    }
}
