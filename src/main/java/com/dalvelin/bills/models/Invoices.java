/*
 * Holds one invoice read by Gson, which fills fields by name. Every value but isPaid is kept as
 * text.
 */
package com.dalvelin.bills.models;

/**
 * An invoice to or from the user; isPaid 0 means unpaid.
 */
public class Invoices {
    private String id;
    private String name;
    private String product;
    private String total;
    /**
     * Spelled as the JSON key, which Gson matches by name. Renaming it would leave the currency
     * null.
     */
    private String carrncy;
    private String date;
    private String photo;
    private int isPaid;
    private String isPaidText;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }

    public String getTotal() {
        return total;
    }

    public String getCarrncy() {
        return carrncy;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getIsPaidText() {
        return isPaidText;
    }
}
