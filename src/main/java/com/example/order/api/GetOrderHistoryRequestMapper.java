/*
 * Copies the instrument id and the entry limit into a history-request encoder that is already
 * wrapped.
 */
package com.example.order.api;

import com.example.sbe.GetOrderHistoryRequestEncoder;

final class GetOrderHistoryRequestMapper {
    static void write(
        GetOrderHistoryRequest req,
        GetOrderHistoryRequestEncoder enc) {
        enc.instrumentId(req.instrumentId);
        enc.maxEntries(req.maxEntries);
    }

}
