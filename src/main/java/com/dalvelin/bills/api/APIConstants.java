/*
 * Builds each backend endpoint URL by appending its name to one base address, fixed once when the
 * class loads.
 */
package com.dalvelin.bills.api;

/**
 * One URL per backend endpoint, all under one base address. The system property "bills.api"
 * points the app at a backend, such as the stand-in in stubs/backend on this machine.
 */
public class APIConstants {
    /**
     * Read once at class load, so the bills.api property has to be set before anything touches
     * this class. The value must end in a slash, as the default does, because endpoint names are
     * appended with no separator.
     */
    public static final String BASE_URL = System.getProperty("bills.api", "http://127.0.0.1:8765/");

    public static final String login = BASE_URL + "login";
    public static final String invoices = BASE_URL + "invoices";
    public static final String searchAPI = BASE_URL + "searchAPI";
    public static final String invoicesProcedure = BASE_URL + "invoicesProcedure";
    public static final String payByPaypal = BASE_URL + "payByPaypal";
    public static final String invitations = BASE_URL + "invitations";
    public static final String filterInvitations = BASE_URL + "filterInvitations";
    public static final String sendEmailInvite = BASE_URL + "sendEmailInvite";
    public static final String reminderUser = BASE_URL + "reminderUser";
    public static final String notification = BASE_URL + "notification";
    public static final String fingerprint = BASE_URL + "fingerprint";
    public static final String activateNotifications = BASE_URL + "activateNotifications";
    public static final String updateProfile = BASE_URL + "updateProfile";
    public static final String changePassword = BASE_URL + "changePassword";
    public static final String updatePhoto = BASE_URL + "updatePhoto";
    public static final String upgradeAccount = BASE_URL + "upgradeAccount";
    public static final String serviceCategories = BASE_URL + "serviceCategories";
    public static final String services = BASE_URL + "services";
    public static final String myServices = BASE_URL + "myServices";
    public static final String definePaymentService = BASE_URL + "definePaymentService";
}
