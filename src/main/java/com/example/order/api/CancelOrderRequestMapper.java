/*
 * Copies both request fields into an encoder that the caller has already wrapped after the header.
 */
package com.example.order.api;

import com.example.sbe.CancelOrderRequestEncoder;

final class CancelOrderRequestMapper {
    static void write(
        CancelOrderRequest req,
        CancelOrderRequestEncoder enc) {
        enc.orderId(req.orderId);
        enc.instrumentId(req.instrumentId);
    }

}
