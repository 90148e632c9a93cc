/*
 * Immutable execution event that holds the order id, this execution's price and quantity, the
 * quantity still remaining and the order's status afterwards. OrderExecutedMapper builds it by
 * copying every value out of the decoder, so no instance refers back to a message buffer.
 */
package com.example.order.api;

public final class OrderExecuted {
    private final long orderId;
    private final long executedPrice;
    private final long executedQuantity;
    private final long remainingQuantity;
    private final OrderStatus status;

    OrderExecuted(
        long orderId,
        long executedPrice,
        long executedQuantity,
        long remainingQuantity,
        OrderStatus status) {
        this.orderId = orderId;
        this.executedPrice = executedPrice;
        this.executedQuantity = executedQuantity;
        this.remainingQuantity = remainingQuantity;
        this.status = status;
    }

    public long orderId() {
        return orderId;
    }

    public long executedPrice() {
        return executedPrice;
    }

    public long executedQuantity() {
        return executedQuantity;
    }

    public long remainingQuantity() {
        return remainingQuantity;
    }

    public OrderStatus status() {
        return status;
    }
}
