/*
 * Builds an OrderCancelled by copying its two fixed fields from a wrapped decoder.
 */
package com.example.order.api;

import com.example.sbe.OrderCancelledDecoder;

final class OrderCancelledMapper {
    static OrderCancelled read(OrderCancelledDecoder dec) {
        return new OrderCancelled(
            dec.orderId(),
            dec.instrumentId()
        );
    }

}
