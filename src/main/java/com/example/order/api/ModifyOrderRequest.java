/*
 * Mutable, chainable holder for a modify command that names the order and its new price and
 * quantity. Any field the spec skips is sent as 0.
 */
package com.example.order.api;

public final class ModifyOrderRequest {
    long orderId;
    long newPrice;
    long newQuantity;

    public ModifyOrderRequest orderId(long v) {
        orderId = v;
        return this;
    }

    public ModifyOrderRequest newPrice(long v) {
        newPrice = v;
        return this;
    }

    public ModifyOrderRequest newQuantity(long v) {
        newQuantity = v;
        return this;
    }
}
