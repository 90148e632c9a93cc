/*
 * Immutable record of one past order from the history stream, holding its price, quantity, side
 * and status. OrderHistoryEntryMapper builds it by copying the values out, so the entry outlives
 * its message buffer.
 */
package com.example.order.api;

public final class OrderHistoryEntry {
    private final long orderId;
    private final long price;
    private final long quantity;
    private final Side side;
    private final OrderStatus status;

    OrderHistoryEntry(
        long orderId,
        long price,
        long quantity,
        Side side,
        OrderStatus status) {
        this.orderId = orderId;
        this.price = price;
        this.quantity = quantity;
        this.side = side;
        this.status = status;
    }

    public long orderId() {
        return orderId;
    }

    public long price() {
        return price;
    }

    public long quantity() {
        return quantity;
    }

    public Side side() {
        return side;
    }

    public OrderStatus status() {
        return status;
    }
}
