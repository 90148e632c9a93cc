/*
 * Represents a rejected order placement as an exception. The client order id, numeric error code
 * and message are kept as fields and also joined into the exception text.
 */
package com.example.order.api;

import io.scalecube.sbe.sdk.SdkException;

public final class PlaceOrderFailed extends SdkException {

  private final long clientOrderId;
  private final long errorCode;
  private final String errorMessage;

  PlaceOrderFailed(long clientOrderId, long errorCode, String errorMessage) {
    // Joins the parts with colons, so id 7, code 3 and text "x" give "7: 3: x".
    super(clientOrderId + ": " + errorCode + ": " + errorMessage);
    this.clientOrderId = clientOrderId;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public long clientOrderId() {
    return clientOrderId;
  }

  public long errorCode() {
    return errorCode;
  }

  public String errorMessage() {
    return errorMessage;
  }
}
