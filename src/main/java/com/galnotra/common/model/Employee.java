package com.galnotra.common.model;

/**
 * An employee of the shop server's list: the operator id of a ticket and the name shown for it.
 */
public class Employee {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
