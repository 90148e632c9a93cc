/*
 * Immutable result of a placed order, holding the order id, client order id and status; the
 * constructor is package-private, so only code in this package creates it.
 */
package com.example.order.api;

public final class PlaceOrderResponse {

  private final long orderId;
  private final long clientOrderId;
  private final OrderStatus status;

  PlaceOrderResponse(long orderId, long clientOrderId, OrderStatus status) {
    this.orderId = orderId;
    this.clientOrderId = clientOrderId;
    this.status = status;
  }

  public long orderId() {
    return orderId;
  }

  public long clientOrderId() {
    return clientOrderId;
  }

  public OrderStatus status() {
    return status;
  }
}
