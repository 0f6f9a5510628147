package com.renrifen.smartlock.bean;

/**
 * A user a call can be transferred to.
 */
public class CallTransferUser {
    private int id;
    private String name;

    public CallTransferUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
