/*
 * Immutable cancellation event from the shared order event topic, carrying the order id and its
 * instrument. Only the package's mapper constructs it.
 */
package com.example.order.api;

public final class OrderCancelled {
    private final long orderId;
    private final long instrumentId;

    OrderCancelled(
        long orderId,
        long instrumentId) {
        this.orderId = orderId;
        this.instrumentId = instrumentId;
    }

    public long orderId() {
        return orderId;
    }

    public long instrumentId() {
        return instrumentId;
    }
}
