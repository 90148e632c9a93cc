/*
 * Chainable request holding one instrument id, which its mapper reads directly.
 */
package com.example.order.api;

public final class SubscribeOrdersRequest {

  long instrumentId;

  public SubscribeOrdersRequest instrumentId(long value) {
    instrumentId = value;
    return this;
  }
}
