/*
 * Builds a PlaceOrderResponse from a decoded SBE message, converting the status enum by constant
 * name.
 */
package com.example.order.api;

import com.example.sbe.PlaceOrderResponseDecoder;

final class PlaceOrderResponseMapper {

  static PlaceOrderResponse read(PlaceOrderResponseDecoder dec) {
    return new PlaceOrderResponse(
        dec.orderId(), dec.clientOrderId(), OrderStatus.valueOf(dec.status().name()));
  }
}
