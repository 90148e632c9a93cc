/*
 * Mutable, chainable holder for heartbeat values. Both fields stay 0 when the spec leaves them
 * unset.
 */
package com.example.order.api;

public final class Heartbeat {
    long timestamp;
    long sequenceNumber;

    public Heartbeat timestamp(long v) {
        timestamp = v;
        return this;
    }

    public Heartbeat sequenceNumber(long v) {
        sequenceNumber = v;
        return this;
    }
}
