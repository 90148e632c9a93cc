/*
 * Copies the four numeric fields from the decoder and converts the side by constant name, throwing
 * if Side has no such name.
 */
package com.example.order.api;

import com.example.sbe.OrderPlacedDecoder;

final class OrderPlacedMapper {
    static OrderPlaced read(OrderPlacedDecoder dec) {
        return new OrderPlaced(
            dec.orderId(),
            dec.instrumentId(),
            dec.price(),
            dec.quantity(),
            Side.valueOf(dec.side().name())
        );
    }

}
