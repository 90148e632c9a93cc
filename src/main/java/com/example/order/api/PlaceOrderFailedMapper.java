package com.example.order.api;

import com.example.sbe.PlaceOrderFailedDecoder;

import java.nio.charset.StandardCharsets;

final class PlaceOrderFailedMapper {

  static PlaceOrderFailed read(PlaceOrderFailedDecoder dec) {
    // Copies exactly errorMessageLength bytes and decodes them as UTF-8, so a zero length gives an
    // empty message.
    final int _errorMessageLen = dec.errorMessageLength();
    final byte[] _errorMessageB = new byte[_errorMessageLen];
    dec.getErrorMessage(_errorMessageB, 0, _errorMessageLen);
    return new PlaceOrderFailed(
        dec.clientOrderId(),
        dec.errorCode(),
        new String(_errorMessageB, StandardCharsets.UTF_8));
  }
}
