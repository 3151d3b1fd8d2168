/*
 * Holds the reply for a single past order: the order as an OrderHistoryItem plus maintenance and
 * language objects. It is a plain holder with no Parcel support and no Jackson annotations, and
 * every field stays null until its setter runs.
 */
package com.belvinor.parse;

public class OrderHistoryDetail {
    private OrderHistoryItem orderInfo;
    private ServerMaintainance server_maintenance;
    private Language language;


    public OrderHistoryDetail(){}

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

    public OrderHistoryItem getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderHistoryItem orderInfo) {
        this.orderInfo = orderInfo;
    }
}
