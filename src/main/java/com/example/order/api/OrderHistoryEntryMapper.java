/*
 * Copies the numeric fields and converts side and status to Side and OrderStatus by constant name.
 * Either valueOf throws on a name it does not know.
 */
package com.example.order.api;

import com.example.sbe.OrderHistoryEntryDecoder;

final class OrderHistoryEntryMapper {
    static OrderHistoryEntry read(OrderHistoryEntryDecoder dec) {
        return new OrderHistoryEntry(
            dec.orderId(),
            dec.price(),
            dec.quantity(),
            Side.valueOf(dec.side().name()),
            OrderStatus.valueOf(dec.status().name())
        );
    }

}
