/*
 * Copies the four numeric fields and converts the codec status to OrderStatus by name. This throws
 * if OrderStatus lacks the decoded name.
 */
package com.example.order.api;

import com.example.sbe.OrderExecutedDecoder;

final class OrderExecutedMapper {
    static OrderExecuted read(OrderExecutedDecoder dec) {
        return new OrderExecuted(
            dec.orderId(),
            dec.executedPrice(),
            dec.executedQuantity(),
            dec.remainingQuantity(),
            OrderStatus.valueOf(dec.status().name())
        );
    }

}
