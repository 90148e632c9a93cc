/*
 * Copies the request's instrument id into the SBE encoder, so an id that was never set is written
 * as zero.
 */
package com.example.order.api;

import com.example.sbe.SubscribeOrdersRequestEncoder;

final class SubscribeOrdersRequestMapper {

  static void write(SubscribeOrdersRequest p, SubscribeOrdersRequestEncoder enc) {
    enc.instrumentId(p.instrumentId);
  }
}
