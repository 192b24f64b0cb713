/*
 * Holds one service from the services list, read by Gson. Its id is what definePaymentService
 * posts as service_id.
 */
package com.dalvelin.bills.models;

/**
 * A bill-payment service of one category.
 */
public class Service {
    private String id;
    private String companyName;
    private String serviceName;
    private String companyLogo;

    public String getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }
}
