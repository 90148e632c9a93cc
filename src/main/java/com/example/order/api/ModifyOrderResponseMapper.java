/*
 * Converts the decoded modify reply and maps the codec's status to OrderStatus by name. valueOf
 * throws on a name it does not know.
 */
package com.example.order.api;

import com.example.sbe.ModifyOrderResponseDecoder;

final class ModifyOrderResponseMapper {
    static ModifyOrderResponse read(ModifyOrderResponseDecoder dec) {
        return new ModifyOrderResponse(
            dec.orderId(),
            OrderStatus.valueOf(dec.status().name())
        );
    }

}
