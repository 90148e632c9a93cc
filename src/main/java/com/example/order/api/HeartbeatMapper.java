/*
 * Writes the timestamp and sequence number into a heartbeat encoder that the caller has already
 * wrapped.
 */
package com.example.order.api;

import com.example.sbe.HeartbeatEncoder;

final class HeartbeatMapper {
    static void write(
        Heartbeat req,
        HeartbeatEncoder enc) {
        enc.timestamp(req.timestamp);
        enc.sequenceNumber(req.sequenceNumber);
    }

}
