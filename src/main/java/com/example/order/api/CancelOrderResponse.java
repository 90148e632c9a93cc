/*
 * Immutable cancellation reply holding the order id and its resulting status. Only code in this
 * package builds it, from a decoded message.
 */
package com.example.order.api;

public final class CancelOrderResponse {
    private final long orderId;
    private final OrderStatus status;

    CancelOrderResponse(
        long orderId,
        OrderStatus status) {
        this.orderId = orderId;
        this.status = status;
    }

    public long orderId() {
        return orderId;
    }

    public OrderStatus status() {
        return status;
    }
}
