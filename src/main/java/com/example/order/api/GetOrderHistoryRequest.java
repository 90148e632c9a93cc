/*
 * Mutable, chainable holder for a history query. maxEntries is only carried to the encoder, and
 * unset fields stay 0.
 */
package com.example.order.api;

public final class GetOrderHistoryRequest {
    long instrumentId;
    long maxEntries;

    public GetOrderHistoryRequest instrumentId(long v) {
        instrumentId = v;
        return this;
    }

    public GetOrderHistoryRequest maxEntries(long v) {
        maxEntries = v;
        return this;
    }
}
