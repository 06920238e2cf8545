/*
 * A plain bean with getters, setters and no logic; a fresh instance has null strings and an amount
 * and status of 0 until they are set.
 */
package com.quadavio.platform.hgsdk.module.pay.bean;

/**
 * One part of a paid-app purchase that a minor pays in split orders: product, amount in cents,
 * and the order id and status once the order exists.
 */
public class MinorAppOrder {
    private String name;
    /**
     * Stored as an int, so an amount is always a whole number of cents.
     */
    private int amount;
    private String productCode;
    /**
     * Null until setOrderId is called.
     */
    private String orderId;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
