/*
 * Copies the order id, new price and new quantity into the encoder, which must already be wrapped
 * past its header.
 */
package com.example.order.api;

import com.example.sbe.ModifyOrderRequestEncoder;

final class ModifyOrderRequestMapper {
    static void write(
        ModifyOrderRequest req,
        ModifyOrderRequestEncoder enc) {
        enc.orderId(req.orderId);
        enc.newPrice(req.newPrice);
        enc.newQuantity(req.newQuantity);
    }

}
