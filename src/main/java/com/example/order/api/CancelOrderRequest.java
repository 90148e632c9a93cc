/*
 * Mutable, chainable holder that the cancel spec fills. Any field left unset stays 0 and is sent
 * as 0.
 */
package com.example.order.api;

public final class CancelOrderRequest {
    long orderId;
    long instrumentId;

    public CancelOrderRequest orderId(long v) {
        orderId = v;
        return this;
    }

    public CancelOrderRequest instrumentId(long v) {
        instrumentId = v;
        return this;
    }
}
