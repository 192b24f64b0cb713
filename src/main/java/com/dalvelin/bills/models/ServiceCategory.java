package com.dalvelin.bills.models;

import java.io.Serializable;

/**
 * A category of bill-payment services, handed to SadadServicesFragment under "sadad".
 */
public class ServiceCategory implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
