// Stands in for the order service, which cannot be had here: an in-memory book of orders that
// answers SBE requests and publishes the events they cause on "order.events".
package com.example.order.server;

import com.example.sbe.CancelOrderFailedEncoder;
import com.example.sbe.CancelOrderRequestDecoder;
import com.example.sbe.CancelOrderResponseEncoder;
import com.example.sbe.GetOrderHistoryRequestDecoder;
import com.example.sbe.HeartbeatDecoder;
import com.example.sbe.MessageHeaderDecoder;
import com.example.sbe.MessageHeaderEncoder;
import com.example.sbe.ModifyOrderRequestDecoder;
import com.example.sbe.ModifyOrderResponseEncoder;
import com.example.sbe.OrderCancelledEncoder;
import com.example.sbe.OrderExecutedEncoder;
import com.example.sbe.OrderHistoryEntryEncoder;
import com.example.sbe.OrderPlacedEncoder;
import com.example.sbe.OrderStatus;
import com.example.sbe.PlaceOrderFailedEncoder;
import com.example.sbe.PlaceOrderRequestDecoder;
import com.example.sbe.PlaceOrderResponseEncoder;
import com.example.sbe.Side;
import com.example.sbe.SubscribeOrdersRequestDecoder;
import com.example.sbe.TimeInForce;

import io.scalecube.sbe.sdk.SdkException;
import io.scalecube.sbe.sdk.Transport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.agrona.DirectBuffer;
import org.agrona.ExpandableArrayBuffer;
import org.agrona.MutableDirectBuffer;
import org.agrona.concurrent.UnsafeBuffer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

/**
 * One book of orders shared by every connection. Requests are handled one at a time, and the
 * events a request causes go out before its reply returns.
 */
public final class OrderServer {
    private static final String EVENTS_TOPIC = "order.events";

    // Kept in orderId order, which is also the order of arrival.
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Connection> connections = new ArrayList<>();
    private final MessageHeaderEncoder header = new MessageHeaderEncoder();
    private long nextOrderId = 1;

    /** Opens a connection to the book. */
    public synchronized Transport connect() {
        Connection connection = new Connection();
        connections.add(connection);
        return connection;
    }

    private static final class Order {
        final long orderId;
        final long instrumentId;
        final Side side;
        long price;
        // The quantity still open.
        long quantity;
        OrderStatus status = OrderStatus.Active;

        Order(long orderId, long instrumentId, Side side, long price, long quantity) {
            this.orderId = orderId;
            this.instrumentId = instrumentId;
            this.side = side;
            this.price = price;
            this.quantity = quantity;
        }

        boolean open() {
            return status == OrderStatus.Active || status == OrderStatus.PartiallyFilled;
        }
    }

    private final class Connection implements Transport {
        // The instruments this connection follows; none means all.
        private final Set<Long> instruments = new HashSet<>();
        private final Sinks.Many<DirectBuffer> events = Sinks.many().multicast().directBestEffort();

        @Override
        public DirectBuffer request(DirectBuffer buffer, int offset, int length) {
            return handle(this, buffer, offset, length);
        }

        @Override
        public Flux<DirectBuffer> requestMany(DirectBuffer buffer, int offset, int length) {
            return Flux.defer(() -> Flux.fromIterable(history(buffer, offset)));
        }

        @Override
        public Flux<DirectBuffer> subscribe(String topic) {
            if (!EVENTS_TOPIC.equals(topic)) {
                throw new SdkException("Unknown topic: " + topic);
            }
            return events.asFlux();
        }
    }

    private synchronized DirectBuffer handle(Connection from, DirectBuffer buffer, int offset,
            int length) {
        MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buffer, offset);
        int body = offset + hdr.encodedLength();
        int blockLength = hdr.blockLength();
        int version = hdr.version();
        switch (hdr.templateId()) {
            case PlaceOrderRequestDecoder.TEMPLATE_ID:
                return place(new PlaceOrderRequestDecoder().wrap(buffer, body, blockLength, version));
            case CancelOrderRequestDecoder.TEMPLATE_ID:
                return cancel(new CancelOrderRequestDecoder().wrap(buffer, body, blockLength, version));
            case ModifyOrderRequestDecoder.TEMPLATE_ID:
                return modify(new ModifyOrderRequestDecoder().wrap(buffer, body, blockLength, version));
            case SubscribeOrdersRequestDecoder.TEMPLATE_ID:
                from.instruments.add(new SubscribeOrdersRequestDecoder()
                    .wrap(buffer, body, blockLength, version).instrumentId());
                return copy(buffer, offset, length);
            case HeartbeatDecoder.TEMPLATE_ID:
                return copy(buffer, offset, length);
            default:
                throw new SdkException("Unexpected templateId: " + hdr.templateId());
        }
    }

    private DirectBuffer place(PlaceOrderRequestDecoder req) {
        long clientOrderId = req.clientOrderId();
        if (req.price() <= 0) {
            return placeFailed(clientOrderId, 1, "price must be above 0");
        }
        if (req.quantity() <= 0) {
            return placeFailed(clientOrderId, 2, "quantity must be above 0");
        }
        if (req.side() == Side.NULL_VAL || req.timeInForce() == TimeInForce.NULL_VAL) {
            return placeFailed(clientOrderId, 3, "side and timeInForce must be set");
        }
        Order order = new Order(nextOrderId++, req.instrumentId(), req.side(), req.price(),
            req.quantity());
        orders.put(order.orderId, order);
        OrderPlacedEncoder placed = new OrderPlacedEncoder().wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(order.orderId)
            .instrumentId(order.instrumentId)
            .price(order.price)
            .quantity(order.quantity)
            .side(order.side);
        publish(order, framed(placed.buffer(), placed.encodedLength()));
        match(order);
        PlaceOrderResponseEncoder enc = new PlaceOrderResponseEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(order.orderId)
            .clientOrderId(clientOrderId)
            .status(order.status);
        return framed(enc.buffer(), enc.encodedLength());
    }

    private DirectBuffer placeFailed(long clientOrderId, long errorCode, String errorMessage) {
        PlaceOrderFailedEncoder enc = new PlaceOrderFailedEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .clientOrderId(clientOrderId)
            .errorCode(errorCode)
            .errorMessage(errorMessage);
        return framed(enc.buffer(), enc.encodedLength());
    }

    private DirectBuffer cancel(CancelOrderRequestDecoder req) {
        long orderId = req.orderId();
        Order order = orders.get(orderId);
        if (order == null) {
            return cancelFailed(orderId, 1, "unknown order " + orderId);
        }
        if (!order.open()) {
            return cancelFailed(orderId, 2, "order " + orderId + " is " + order.status);
        }
        order.status = OrderStatus.Cancelled;
        OrderCancelledEncoder cancelled = new OrderCancelledEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(orderId)
            .instrumentId(order.instrumentId);
        publish(order, framed(cancelled.buffer(), cancelled.encodedLength()));
        CancelOrderResponseEncoder enc = new CancelOrderResponseEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(orderId)
            .status(order.status);
        return framed(enc.buffer(), enc.encodedLength());
    }

    private DirectBuffer cancelFailed(long orderId, long errorCode, String errorMessage) {
        CancelOrderFailedEncoder enc = new CancelOrderFailedEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(orderId)
            .errorCode(errorCode)
            .errorMessage(errorMessage);
        return framed(enc.buffer(), enc.encodedLength());
    }

    private DirectBuffer modify(ModifyOrderRequestDecoder req) {
        Order order = orders.get(req.orderId());
        // The schema has no failure message for modify.
        if (order == null || !order.open()) {
            throw new SdkException("order " + req.orderId() + " is unknown or no longer open");
        }
        order.price = req.newPrice();
        order.quantity = req.newQuantity();
        match(order);
        ModifyOrderResponseEncoder enc = new ModifyOrderResponseEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(order.orderId)
            .status(order.status);
        return framed(enc.buffer(), enc.encodedLength());
    }

    /**
     * Fills the order against the other side's open orders on its instrument that it crosses,
     * oldest first, each at the resting order's price.
     */
    private void match(Order taker) {
        for (Order maker : orders.values()) {
            if (taker.quantity == 0) {
                return;
            }
            boolean crosses = taker.side == Side.Buy
                ? taker.price >= maker.price
                : taker.price <= maker.price;
            if (maker.open() && maker.instrumentId == taker.instrumentId
                    && maker.side != taker.side && crosses) {
                long quantity = Math.min(taker.quantity, maker.quantity);
                fill(maker, maker.price, quantity);
                fill(taker, maker.price, quantity);
            }
        }
    }

    private void fill(Order order, long price, long quantity) {
        order.quantity -= quantity;
        order.status = order.quantity == 0 ? OrderStatus.Filled : OrderStatus.PartiallyFilled;
        OrderExecutedEncoder executed = new OrderExecutedEncoder()
            .wrapAndApplyHeader(newBuffer(), 0, header)
            .orderId(order.orderId)
            .executedPrice(price)
            .executedQuantity(quantity)
            .remainingQuantity(order.quantity)
            .status(order.status);
        publish(order, framed(executed.buffer(), executed.encodedLength()));
    }

    private synchronized List<DirectBuffer> history(DirectBuffer buffer, int offset) {
        MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buffer, offset);
        if (hdr.templateId() != GetOrderHistoryRequestDecoder.TEMPLATE_ID) {
            throw new SdkException("Unexpected templateId: " + hdr.templateId());
        }
        GetOrderHistoryRequestDecoder req = new GetOrderHistoryRequestDecoder()
            .wrap(buffer, offset + hdr.encodedLength(), hdr.blockLength(), hdr.version());
        long maxEntries = req.maxEntries();
        List<DirectBuffer> entries = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.instrumentId == req.instrumentId()
                    && (maxEntries == 0 || entries.size() < maxEntries)) {
                OrderHistoryEntryEncoder enc = new OrderHistoryEntryEncoder()
                    .wrapAndApplyHeader(newBuffer(), 0, header)
                    .orderId(order.orderId)
                    .price(order.price)
                    .quantity(order.quantity)
                    .side(order.side)
                    .status(order.status);
                entries.add(framed(enc.buffer(), enc.encodedLength()));
            }
        }
        return entries;
    }

    /** Sends the event to every connection that follows the order's instrument. */
    private void publish(Order order, DirectBuffer event) {
        for (Connection connection : connections) {
            if (connection.instruments.isEmpty()
                    || connection.instruments.contains(order.instrumentId)) {
                connection.events.tryEmitNext(event);
            }
        }
    }

    private static MutableDirectBuffer newBuffer() {
        return new ExpandableArrayBuffer(64);
    }

    /** Exactly the header and body written from offset 0. */
    private static DirectBuffer framed(MutableDirectBuffer buffer, int bodyLength) {
        return new UnsafeBuffer(buffer, 0, MessageHeaderEncoder.ENCODED_LENGTH + bodyLength);
    }

    private static DirectBuffer copy(DirectBuffer buffer, int offset, int length) {
        UnsafeBuffer copy = new UnsafeBuffer(new byte[length]);
        copy.putBytes(0, buffer, offset, length);
        return copy;
    }
}
