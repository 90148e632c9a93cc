/*
 * Client contract for order commands, event streams, heartbeats and history queries. Each command
 * takes a spec that fills a fresh request object. The plain form returns the decoded reply, the
 * Async form defers it into a Mono, and the Unsuccessfully form passes a typed rejection to a
 * callback. Streams are Reactor Fluxes.
 */
package com.example.order.api;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface OrderApi {
    PlaceOrderResponse placeOrder(Consumer<PlaceOrderRequest> spec);
    Mono<PlaceOrderResponse> placeOrderAsync(Consumer<PlaceOrderRequest> spec);
    /**
     * onError also receives the request the spec filled, which the cancel variant does not get.
     */
    void placeOrderUnsuccessfully(
        Consumer<PlaceOrderRequest> spec,
        BiConsumer<PlaceOrderRequest, PlaceOrderFailed> onError);

    CancelOrderResponse cancelOrder(Consumer<CancelOrderRequest> spec);
    Mono<CancelOrderResponse> cancelOrderAsync(Consumer<CancelOrderRequest> spec);
    void cancelOrderUnsuccessfully(
        Consumer<CancelOrderRequest> spec,
        Consumer<CancelOrderFailed> onError);

    ModifyOrderResponse modifyOrder(Consumer<ModifyOrderRequest> spec);
    Mono<ModifyOrderResponse> modifyOrderAsync(Consumer<ModifyOrderRequest> spec);

    Flux<OrderPlaced> subscribeOrderPlaced();
    Flux<OrderCancelled> subscribeOrderCancelled();
    Flux<OrderExecuted> subscribeOrderExecuted();

    void sendHeartbeat(Consumer<Heartbeat> spec);
    Mono<Void> sendHeartbeatAsync(Consumer<Heartbeat> spec);

    Flux<OrderHistoryEntry> getOrderHistory(Consumer<GetOrderHistoryRequest> spec);

    Flux<OrderPlaced> subscribeOrdersByInstrument(Consumer<SubscribeOrdersRequest> spec);
}
