/*
 * Holds the stored user that CurrentUserData rebuilds with Gson from user_data. ResideMenu shows
 * its name and photo.
 */
package com.dalvelin.bills.models;

/**
 * The signed-in user; virfyInt, bioMetricAuthenticator and notificationStatus are 0 or 1.
 */
public class User {
    private String name;
    private String idNo;
    private String email;
    private String mobile;
    private String tel;
    private String photo;
    private String userType;
    /**
     * These three are ints, so a non-numeric JSON value makes Gson throw. An absent key leaves 0.
     */
    private int virfyInt;
    private int bioMetricAuthenticator;
    private int notificationStatus;

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserType() {
        return userType;
    }

    public int getVirfyInt() {
        return virfyInt;
    }

    public int getBioMetricAuthenticator() {
        return bioMetricAuthenticator;
    }

    public int getNotificationStatus() {
        return notificationStatus;
    }
}
