/*
 * Turns a decoded SBE failure message into a PlaceOrderFailed, copying the variable-length error
 * message into a byte array and reading it as UTF-8.
 */
package com.example.order.api;

import com.example.sbe.PlaceOrderFailedDecoder;

import java.nio.charset.StandardCharsets;

final class PlaceOrderFailedMapper {

  static PlaceOrderFailed read(PlaceOrderFailedDecoder dec) {
    // The array is sized to exactly this length, so a zero length yields an empty message.
    final int errorMessageLength = dec.errorMessageLength();
    final byte[] errorMessageBytes = new byte[errorMessageLength];
    dec.getErrorMessage(errorMessageBytes, 0, errorMessageLength);
    return new PlaceOrderFailed(
        dec.clientOrderId(),
        dec.errorCode(),
        new String(errorMessageBytes, StandardCharsets.UTF_8));
  }
}
