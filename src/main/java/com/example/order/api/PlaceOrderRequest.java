/*
 * Mutable builder for an order placement, where each setter stores one value and returns the same
 * instance so calls chain; the package-private fields are read directly by the request mapper
 * during encoding.
 */
package com.example.order.api;

public final class PlaceOrderRequest {

  long clientOrderId;
  long instrumentId;
  long price;
  long quantity;
  /**
   * Null when unset, and the mapper then encodes the SBE null value.
   */
  Side side;
  TimeInForce timeInForce;

  public PlaceOrderRequest clientOrderId(long value) {
    clientOrderId = value;
    return this;
  }

  public PlaceOrderRequest instrumentId(long value) {
    instrumentId = value;
    return this;
  }

  public PlaceOrderRequest price(long value) {
    price = value;
    return this;
  }

  public PlaceOrderRequest quantity(long value) {
    quantity = value;
    return this;
  }

  public PlaceOrderRequest side(Side value) {
    side = value;
    return this;
  }

  public PlaceOrderRequest timeInForce(TimeInForce value) {
    timeInForce = value;
    return this;
  }
}
