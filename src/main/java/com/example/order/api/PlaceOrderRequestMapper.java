package com.example.order.api;

import com.example.sbe.PlaceOrderRequestEncoder;

final class PlaceOrderRequestMapper {

  static void write(PlaceOrderRequest p, PlaceOrderRequestEncoder enc) {
    enc.clientOrderId(p.clientOrderId);
    enc.instrumentId(p.instrumentId);
    enc.price(p.price);
    enc.quantity(p.quantity);
    // API enums map onto the SBE enums by constant name, and an unset one onto NULL_VAL
    enc.side(p.side == null ? com.example.sbe.Side.NULL_VAL
        : com.example.sbe.Side.valueOf(p.side.name()));
    enc.timeInForce(p.timeInForce == null ? com.example.sbe.TimeInForce.NULL_VAL
        : com.example.sbe.TimeInForce.valueOf(p.timeInForce.name()));
  }
}
