/*
 * Immutable placement event holding the order's instrument, price, quantity and side. OrderApiImpl
 * emits it from the shared topic, and subscribeOrdersByInstrument compares instrumentId with the
 * requested instrument to drop events for other instruments.
 */
package com.example.order.api;

public final class OrderPlaced {
    private final long orderId;
    private final long instrumentId;
    private final long price;
    private final long quantity;
    private final Side side;

    OrderPlaced(
        long orderId,
        long instrumentId,
        long price,
        long quantity,
        Side side) {
        this.orderId = orderId;
        this.instrumentId = instrumentId;
        this.price = price;
        this.quantity = quantity;
        this.side = side;
    }

    public long orderId() {
        return orderId;
    }

    public long instrumentId() {
        return instrumentId;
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
}
