/*
 * Converts the decoded reply and maps the codec's status enum to OrderStatus by constant name. A
 * name OrderStatus lacks makes valueOf throw.
 */
package com.example.order.api;

import com.example.sbe.CancelOrderResponseDecoder;

final class CancelOrderResponseMapper {
    static CancelOrderResponse read(CancelOrderResponseDecoder dec) {
        return new CancelOrderResponse(
            dec.orderId(),
            OrderStatus.valueOf(dec.status().name())
        );
    }

}
