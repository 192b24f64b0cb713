/*
 * Holds one invitation read by Gson, which fills fields by name, so each must match its JSON key.
 * status is kept as a string code.
 */
package com.dalvelin.bills.models;

/**
 * An invitation sent by email; status "0" pending, "1" and "2" answered.
 */
public class Invitation {
    private String email;
    private String date;
    private String status;
    private String status_name;

    public String getEmail() {
        return email;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }
}
