/*
 * Holds one defined service read by Gson. Ids and dates stay strings.
 */
package com.dalvelin.bills.models;

/**
 * A service that the user defined for payment.
 */
public class MyService {
    private String serviceCo;
    /**
     * Matches the JSON key as spelled. A corrected name would no longer be filled by Gson.
     */
    private String seriveName;
    private String serviceDesc;
    private String serviceMainId;
    private String date;
    private String image;

    public String getServiceCo() {
        return serviceCo;
    }

    public String getSeriveName() {
        return seriveName;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceMainId() {
        return serviceMainId;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
