// Stands in for the SDK runtime's Transport, which cannot be had here: only what OrderApiImpl
// calls.
package io.scalecube.sbe.sdk;

import org.agrona.DirectBuffer;

import reactor.core.publisher.Flux;

/**
 * Carries encoded messages between the client and the order service.
 */
public interface Transport {
    /** Sends one message and blocks for its one reply. */
    DirectBuffer request(DirectBuffer buffer, int offset, int length);

    /** Sends one message; its replies stream back. */
    Flux<DirectBuffer> requestMany(DirectBuffer buffer, int offset, int length);

    /** The messages published on a topic. */
    Flux<DirectBuffer> subscribe(String topic);
}
