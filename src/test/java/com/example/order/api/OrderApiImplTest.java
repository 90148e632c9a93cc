/*
 * Tests OrderApiImpl against an in-memory OrderServer, reached through a Wire that counts blocking
 * requests and can return each request as its own reply. JUnit makes a new test instance for each
 * test, so every test starts with an empty book and order ids counted from 1. Event tests
 * subscribe first and place orders after that, because the server publishes the events a request
 * causes before that request returns. The lists collected from those streams can therefore be
 * checked straight away. The async tests use the request count to show that a Mono sends nothing
 * until it is subscribed and sends again on each subscription.
 */
package com.example.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import com.example.order.server.OrderServer;

import io.scalecube.sbe.sdk.Transport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.agrona.DirectBuffer;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

class OrderApiImplTest {
    private final OrderServer server = new OrderServer();
    private final Wire wire = new Wire(server.connect());
    private final OrderApi api = new OrderApiImpl(wire);

    /**
     * Passes everything to a connection and counts the requests. With echo set, each request is
     * its own reply.
     */
    private static final class Wire implements Transport {
        private final Transport connection;
        /**
         * Counts only request calls; requestMany and subscribe pass through without being counted.
         */
        int requests;
        /**
         * When set, each reply carries the request's own template, which lets a test feed the
         * client a reply type it does not expect.
         */
        boolean echo;

        Wire(Transport connection) {
            this.connection = connection;
        }

        @Override
        public DirectBuffer request(DirectBuffer buffer, int offset, int length) {
            requests++;
            return echo ? buffer : connection.request(buffer, offset, length);
        }

        @Override
        public Flux<DirectBuffer> requestMany(DirectBuffer buffer, int offset, int length) {
            return connection.requestMany(buffer, offset, length);
        }

        @Override
        public Flux<DirectBuffer> subscribe(String topic) {
            return connection.subscribe(topic);
        }
    }

    private static Consumer<PlaceOrderRequest> order(long clientOrderId, long instrumentId,
            long price, long quantity, Side side) {
        return o -> o.clientOrderId(clientOrderId).instrumentId(instrumentId).price(price)
            .quantity(quantity).side(side).timeInForce(TimeInForce.GoodTillCancel);
    }

    /**
     * Adds items as they arrive without blocking, so the list only fills as events are emitted
     * during later synchronous calls.
     */
    private static <T> List<T> collect(Flux<T> flux) {
        List<T> items = new ArrayList<>();
        flux.subscribe(items::add);
        return items;
    }

    @Test
    void placeOrder() {
        PlaceOrderResponse response = api.placeOrder(order(5, 7, 100, 10, Side.Buy));
        // The first order in a fresh book gets id 1, and the clientOrderId 5 is returned as it was
        // sent.
        assertEquals(1, response.orderId());
        assertEquals(5, response.clientOrderId());
        assertEquals(OrderStatus.Active, response.status());
    }

    @Test
    void cancelOrder() {
        long orderId = api.placeOrder(order(5, 7, 100, 10, Side.Buy)).orderId();
        CancelOrderResponse response = api.cancelOrder(c -> c.orderId(orderId).instrumentId(7));
        assertEquals(orderId, response.orderId());
        assertEquals(OrderStatus.Cancelled, response.status());
    }

    @Test
    void modifyOrderMatchesAtTheNewPrice() {
        // The book has no sell yet, so the buy rests at 100.
        long buy = api.placeOrder(order(1, 7, 100, 10, Side.Buy)).orderId();
        // 105 is above the buy's 100, so the sell does not cross and also rests.
        api.placeOrder(order(2, 7, 105, 4, Side.Sell));
        // At 105 the buy now crosses the sell: 4 of its 6 are filled at 105, 2 stay open, so it
        // reports PartiallyFilled.
        ModifyOrderResponse response = api.modifyOrder(m -> m.orderId(buy).newPrice(105).newQuantity(6));
        assertEquals(buy, response.orderId());
        assertEquals(OrderStatus.PartiallyFilled, response.status());
    }

    @Test
    void eventStreams() {
        // All three streams are subscribed before any order is sent, so none of the events below
        // are missed.
        List<OrderPlaced> placed = collect(api.subscribeOrderPlaced());
        List<OrderExecuted> executed = collect(api.subscribeOrderExecuted());
        List<OrderCancelled> cancelled = collect(api.subscribeOrderCancelled());
        long buy = api.placeOrder(order(1, 7, 100, 10, Side.Buy)).orderId();
        long sell = api.placeOrder(order(2, 7, 99, 4, Side.Sell)).orderId();
        api.cancelOrder(c -> c.orderId(buy).instrumentId(7));

        assertEquals(2, placed.size());
        OrderPlaced second = placed.get(1);
        assertEquals(List.of(sell, 7L, 99L, 4L, Side.Sell), List.of(second.orderId(),
            second.instrumentId(), second.price(), second.quantity(), second.side()));
        assertEquals(2, executed.size());
        // The resting buy is filled before the incoming sell, so it comes first: 4 at its own
        // price 100, with 6 of 10 left.
        OrderExecuted resting = executed.get(0);
        assertEquals(List.of(buy, 100L, 4L, 6L, OrderStatus.PartiallyFilled), List.of(resting.orderId(),
            resting.executedPrice(), resting.executedQuantity(), resting.remainingQuantity(),
            resting.status()));
        // The sell's 4 are all used up by that one fill.
        assertEquals(OrderStatus.Filled, executed.get(1).status());
        assertEquals(1, cancelled.size());
        assertEquals(List.of(buy, 7L), List.of(cancelled.get(0).orderId(), cancelled.get(0).instrumentId()));
    }

    @Test
    void heartbeat() {
        api.sendHeartbeat(h -> h.timestamp(123).sequenceNumber(1));
        // The heartbeat goes out as a single blocking request.
        assertEquals(1, wire.requests);
    }

    @Test
    void orderHistoryOfOneInstrumentUpToMaxEntries() {
        // On instrument 7, orders 1 (buy 100), 3 (sell 110) and 4 (buy 90) never cross, so all of
        // them stay Active and keep their full quantities.
        api.placeOrder(order(1, 7, 100, 10, Side.Buy));
        api.placeOrder(order(2, 8, 100, 10, Side.Buy));
        api.placeOrder(order(3, 7, 110, 5, Side.Sell));
        api.placeOrder(order(4, 7, 90, 1, Side.Buy));

        // History is read in id order and stops after 2 of the 3 instrument-7 orders, so entry 1
        // is order 3; order 2 is on instrument 8 and is skipped.
        List<OrderHistoryEntry> history = api.getOrderHistory(h -> h.instrumentId(7).maxEntries(2))
            .collectList().block();
        assertEquals(2, history.size());
        OrderHistoryEntry entry = history.get(1);
        assertEquals(List.of(3L, 110L, 5L, Side.Sell, OrderStatus.Active), List.of(entry.orderId(),
            entry.price(), entry.quantity(), entry.side(), entry.status()));
    }

    @Test
    void ordersOfOneInstrument() {
        OrderApi watcher = new OrderApiImpl(server.connect());
        List<OrderPlaced> placed = collect(watcher.subscribeOrdersByInstrument(s -> s.instrumentId(8)));
        // After this the connection follows both 7 and 8, so the server sends it events for both
        // orders. The instrument-8 list ending up with one entry shows that this stream passes on
        // only instrument 8.
        watcher.subscribeOrdersByInstrument(s -> s.instrumentId(7)).subscribe();
        api.placeOrder(order(1, 7, 100, 10, Side.Buy));
        api.placeOrder(order(2, 8, 100, 10, Side.Buy));

        assertEquals(1, placed.size());
        // Order 2 is the one on instrument 8, since order 1 was placed first.
        assertEquals(2, placed.get(0).orderId());
        assertEquals(8, placed.get(0).instrumentId());
    }

    @Test
    void placeOrderFailed() {
        PlaceOrderFailed failed = assertThrows(PlaceOrderFailed.class,
            () -> api.placeOrder(order(42, 7, 100, 0, Side.Buy)));
        assertEquals(42, failed.clientOrderId());
        assertEquals(2, failed.errorCode());
        assertEquals("quantity must be above 0", failed.errorMessage());
        // The message is clientOrderId, error code and text, joined by ": ".
        assertEquals("42: 2: quantity must be above 0", failed.getMessage());

        assertThrows(PlaceOrderFailed.class,
            () -> api.placeOrderAsync(order(42, 7, 0, 10, Side.Buy)).block());
        assertEquals(3, assertThrows(PlaceOrderFailed.class,
            () -> api.placeOrder(o -> o.clientOrderId(1).instrumentId(7).price(100).quantity(10)))
            .errorCode());
    }

    @Test
    void placeOrderUnsuccessfully() {
        List<PlaceOrderRequest> requests = new ArrayList<>();
        List<PlaceOrderFailed> failures = new ArrayList<>();
        api.placeOrderUnsuccessfully(order(42, 7, 0, 10, Side.Buy), (req, failed) -> {
            requests.add(req);
            failures.add(failed);
        });
        assertEquals(1, failures.size());
        // The handler receives the request as it was built, so its fields can be read back.
        assertEquals(42, requests.get(0).clientOrderId);
        assertEquals(0, requests.get(0).price);
        // The price of 0 is checked before the quantity and gives code 1.
        assertEquals(1, failures.get(0).errorCode());

        // A place that succeeds never calls the handler.
        api.placeOrderUnsuccessfully(order(43, 7, 100, 10, Side.Buy), (req, failed) -> fail());
    }

    @Test
    void cancelOrderFailed() {
        CancelOrderFailed failed = assertThrows(CancelOrderFailed.class,
            () -> api.cancelOrder(c -> c.orderId(99).instrumentId(7)));
        assertEquals(99, failed.orderId());
        // Code 1 is for an order the server does not know.
        assertEquals(1, failed.errorCode());
        assertEquals("99: 1: unknown order 99", failed.getMessage());

        List<CancelOrderFailed> failures = new ArrayList<>();
        api.cancelOrderUnsuccessfully(c -> c.orderId(99).instrumentId(7), failures::add);
        assertEquals(99, failures.get(0).orderId());
        long orderId = api.placeOrder(order(1, 7, 100, 10, Side.Buy)).orderId();
        // A cancel of an open order succeeds, so the handler is never called.
        api.cancelOrderUnsuccessfully(c -> c.orderId(orderId).instrumentId(7), f -> fail());
    }

    @Test
    void asyncVariantsSendOnEachSubscription() {
        // The only synchronous call here, and the source of the one request counted below.
        long orderId = api.placeOrder(order(1, 7, 100, 10, Side.Buy)).orderId();
        Mono<PlaceOrderResponse> place = api.placeOrderAsync(order(2, 7, 100, 10, Side.Buy));
        Mono<ModifyOrderResponse> modify = api.modifyOrderAsync(
            m -> m.orderId(orderId).newPrice(101).newQuantity(5));
        Mono<CancelOrderResponse> cancel = api.cancelOrderAsync(c -> c.orderId(99).instrumentId(7));
        Mono<Void> heartbeat = api.sendHeartbeatAsync(h -> h.timestamp(1).sequenceNumber(1));
        // Building the four Monos sent nothing, so the count is still 1.
        assertEquals(1, wire.requests);

        assertEquals(2, place.block().orderId());
        // Each block sends the place again, so it makes a new order: 2 and then 3.
        assertEquals(3, place.block().orderId());
        // Order 1 moves to 101 with 5 open; the book holds only buys, so nothing matches and it
        // stays Active.
        assertEquals(OrderStatus.Active, modify.block().status());
        modify.block();
        assertThrows(CancelOrderFailed.class, cancel::block);
        assertThrows(CancelOrderFailed.class, cancel::block);
        heartbeat.block();
        heartbeat.block();
        // 1 synchronous request plus 2 for each of the four Monos gives 9.
        assertEquals(9, wire.requests);
    }

    @Test
    void unexpectedReplyTemplate() {
        // From here every reply is the request itself, so its template is never the response
        // template the client expects.
        wire.echo = true;
        assertThrows(IllegalStateException.class, () -> api.placeOrder(order(1, 7, 100, 10, Side.Buy)));
        assertThrows(IllegalStateException.class,
            () -> api.placeOrderUnsuccessfully(order(1, 7, 100, 10, Side.Buy), (req, failed) -> fail()));
        // With echo set, this request never reaches the server, so an instrument id is not needed.
        assertThrows(IllegalStateException.class, () -> api.cancelOrder(c -> c.orderId(1)));
        assertThrows(IllegalStateException.class,
            () -> api.modifyOrder(m -> m.orderId(1).newPrice(1).newQuantity(1)));
    }
}
