/*
 * Holds one notification read by Gson, field by field under matching JSON keys. The date is kept
 * as text, not parsed.
 */
package com.dalvelin.bills.models;

/**
 * A notification; title and body may hold HTML.
 */
public class Notification {
    private String title;
    private String body;
    private String date;
    private String photo;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
