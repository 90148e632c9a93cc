/*
 * Implements the order client on top of one Transport. Each request-reply call builds a fresh
 * expandable buffer and has an encoder write the message header at offset 0, then the body through
 * the matching mapper. It sends the first len bytes and reads the reply header's template id to
 * pick the decoder and mapper that turn the body into a result or a thrown exception. The sync
 * methods run the caller's spec on a new request and call the private do-methods, while the async
 * variants wrap the sync call in Mono.fromCallable or Mono.fromRunnable. Event streams share the
 * "order.events" topic and are narrowed by template id.
 */
package com.example.order.api;

import com.example.sbe.CancelOrderFailedDecoder;
import com.example.sbe.CancelOrderRequestEncoder;
import com.example.sbe.CancelOrderResponseDecoder;
import com.example.sbe.GetOrderHistoryRequestEncoder;
import com.example.sbe.HeartbeatEncoder;
import com.example.sbe.MessageHeaderDecoder;
import com.example.sbe.MessageHeaderEncoder;
import com.example.sbe.ModifyOrderRequestEncoder;
import com.example.sbe.ModifyOrderResponseDecoder;
import com.example.sbe.OrderCancelledDecoder;
import com.example.sbe.OrderExecutedDecoder;
import com.example.sbe.OrderHistoryEntryDecoder;
import com.example.sbe.OrderPlacedDecoder;
import com.example.sbe.PlaceOrderFailedDecoder;
import com.example.sbe.PlaceOrderRequestEncoder;
import com.example.sbe.PlaceOrderResponseDecoder;
import com.example.sbe.SubscribeOrdersRequestEncoder;

import io.scalecube.sbe.sdk.Transport;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.agrona.DirectBuffer;
import org.agrona.ExpandableArrayBuffer;
import org.agrona.concurrent.UnsafeBuffer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public final class OrderApiImpl implements OrderApi {
    /**
     * The only state the client keeps. Each call creates its own buffers, encoders and decoders,
     * so calls share nothing else.
     */
    private final Transport transport;

    /**
     * The transport is stored without a null check, so a null one fails at the first call that
     * uses it.
     */
    public OrderApiImpl(Transport transport) {
        this.transport = transport;
    }

    // ── PlaceOrder ────────────────────────────────────────────────────────────

    private PlaceOrderResponse doPlaceOrder(PlaceOrderRequest req) {
        // Sends one PlaceOrderRequest as a single request-reply exchange. A PlaceOrderResponse is
        // returned, a PlaceOrderFailed is thrown, and any other template id raises
        // IllegalStateException. The 256-byte ExpandableArrayBuffer grows if the message needs
        // more room.
        ExpandableArrayBuffer buf = new ExpandableArrayBuffer(256);
        PlaceOrderRequestEncoder enc = new PlaceOrderRequestEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        // Writes the header at offset 0 and positions the body after it. The mapper must run after
        // this step so the field setters write into a wrapped encoder.
        enc.wrapAndApplyHeader(buf, 0, hdrEnc);
        PlaceOrderRequestMapper.write(req, enc);
        // The encoder's length excludes the header written at offset 0, so the header's length is
        // added.
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        // Only the first len bytes are wrapped and sent, so the unused rest of the buffer is not
        // sent. For example, an 8-byte header and a 32-byte body give len 40.
        DirectBuffer reply = transport.request(new UnsafeBuffer(buf, 0, len), 0, len);
        // The reply is read from offset 0, so it must begin with the message header.
        MessageHeaderDecoder hdrDec = new MessageHeaderDecoder().wrap(reply, 0);
        int templateId = hdrDec.templateId();
        // bodyOffset is the header's size, so the body is decoded straight after the header.
        int bodyOffset = hdrDec.encodedLength();
        
        if (templateId == PlaceOrderResponseDecoder.TEMPLATE_ID) {
            // The codec's own block length and version are used. The block length in the reply
            // header is not consulted.
            PlaceOrderResponseDecoder dec = new PlaceOrderResponseDecoder().wrap(reply, bodyOffset,
                PlaceOrderResponseDecoder.BLOCK_LENGTH, PlaceOrderResponseDecoder.SCHEMA_VERSION);
            return PlaceOrderResponseMapper.read(dec);
        } else if (templateId == PlaceOrderFailedDecoder.TEMPLATE_ID) {
            PlaceOrderFailedDecoder dec = new PlaceOrderFailedDecoder().wrap(reply, bodyOffset,
                PlaceOrderFailedDecoder.BLOCK_LENGTH, PlaceOrderFailedDecoder.SCHEMA_VERSION);
            // The mapped failure is thrown, not returned. It unwinds through placeOrder and
            // reaches an async caller as the Mono's error signal.
            throw PlaceOrderFailedMapper.read(dec);
        } else {
            // placeOrderUnsuccessfully does not catch this, so an unexpected reply always reaches
            // the caller.
            throw new IllegalStateException("Unexpected templateId: " + templateId);
        }
    }

    /**
     * Builds a zero-initialized request and lets the caller's spec fill it. The method returns
     * only after the reply is decoded.
     */
    @Override
    public PlaceOrderResponse placeOrder(Consumer<PlaceOrderRequest> spec) {
        PlaceOrderRequest req = new PlaceOrderRequest();
        spec.accept(req);
        return doPlaceOrder(req);
    }

    /**
     * The spec and the exchange both run on each subscription, so subscribing twice places the
     * order twice.
     */
    @Override
    public Mono<PlaceOrderResponse> placeOrderAsync(Consumer<PlaceOrderRequest> spec) {
        return Mono.fromCallable(() -> placeOrder(spec));
    }

    /**
     * Runs the spec itself, not placeOrder, so the same request object can go to onError with the
     * failure. A successful response is discarded and onError is not called, while any other
     * exception propagates.
     */
    @Override
    public void placeOrderUnsuccessfully(Consumer<PlaceOrderRequest> spec,
            BiConsumer<PlaceOrderRequest, PlaceOrderFailed> onError) {
        PlaceOrderRequest req = new PlaceOrderRequest();
        spec.accept(req);
        try {
            doPlaceOrder(req);
        } catch (PlaceOrderFailed e) {
            onError.accept(req, e);
        }
    }

    // ── CancelOrder ───────────────────────────────────────────────────────────

    private CancelOrderResponse doCancelOrder(CancelOrderRequest req) {
        // Same encode, exchange and decode steps as the place path, with CancelOrderFailed as the
        // rejection template.
        ExpandableArrayBuffer buf = new ExpandableArrayBuffer(256);
        CancelOrderRequestEncoder enc = new CancelOrderRequestEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        enc.wrapAndApplyHeader(buf, 0, hdrEnc);
        CancelOrderRequestMapper.write(req, enc);
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        DirectBuffer reply = transport.request(new UnsafeBuffer(buf, 0, len), 0, len);
        MessageHeaderDecoder hdrDec = new MessageHeaderDecoder().wrap(reply, 0);
        int templateId = hdrDec.templateId();
        int bodyOffset = hdrDec.encodedLength();
        
        // A CancelOrderResponse decodes as a response and a CancelOrderFailed as a failure. Any
        // other template throws.
        if (templateId == CancelOrderResponseDecoder.TEMPLATE_ID) {
            CancelOrderResponseDecoder dec = new CancelOrderResponseDecoder().wrap(reply, bodyOffset,
                CancelOrderResponseDecoder.BLOCK_LENGTH, CancelOrderResponseDecoder.SCHEMA_VERSION);
            return CancelOrderResponseMapper.read(dec);
        } else if (templateId == CancelOrderFailedDecoder.TEMPLATE_ID) {
            CancelOrderFailedDecoder dec = new CancelOrderFailedDecoder().wrap(reply, bodyOffset,
                CancelOrderFailedDecoder.BLOCK_LENGTH, CancelOrderFailedDecoder.SCHEMA_VERSION);
            // Thrown so that cancelOrderUnsuccessfully can catch it, while cancelOrder lets it
            // escape.
            throw CancelOrderFailedMapper.read(dec);
        } else {
            throw new IllegalStateException("Unexpected templateId: " + templateId);
        }
    }

    /**
     * Unset fields in the filled request are sent as 0.
     */
    @Override
    public CancelOrderResponse cancelOrder(Consumer<CancelOrderRequest> spec) {
        CancelOrderRequest req = new CancelOrderRequest();
        spec.accept(req);
        return doCancelOrder(req);
    }

    @Override
    public Mono<CancelOrderResponse> cancelOrderAsync(Consumer<CancelOrderRequest> spec) {
        return Mono.fromCallable(() -> cancelOrder(spec));
    }

    /**
     * Calls cancelOrder, so the request object is never exposed and onError receives only the
     * failure. A successful cancellation is discarded.
     */
    @Override
    public void cancelOrderUnsuccessfully(Consumer<CancelOrderRequest> spec,
            Consumer<CancelOrderFailed> onError) {
        try {
            cancelOrder(spec);
        } catch (CancelOrderFailed e) {
            onError.accept(e);
        }
    }

    // ── ModifyOrder ───────────────────────────────────────────────────────────

    private ModifyOrderResponse doModifyOrder(ModifyOrderRequest req) {
        // The request side matches the other do-methods, and the decoded reply carries the order
        // id and its resulting status.
        ExpandableArrayBuffer buf = new ExpandableArrayBuffer(256);
        ModifyOrderRequestEncoder enc = new ModifyOrderRequestEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        enc.wrapAndApplyHeader(buf, 0, hdrEnc);
        ModifyOrderRequestMapper.write(req, enc);
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        DirectBuffer reply = transport.request(new UnsafeBuffer(buf, 0, len), 0, len);
        MessageHeaderDecoder hdrDec = new MessageHeaderDecoder().wrap(reply, 0);
        int templateId = hdrDec.templateId();
        int bodyOffset = hdrDec.encodedLength();
        // No failure template is handled here. Every reply other than a ModifyOrderResponse
        // becomes an IllegalStateException.
        if (templateId == ModifyOrderResponseDecoder.TEMPLATE_ID) {
            ModifyOrderResponseDecoder dec = new ModifyOrderResponseDecoder().wrap(reply, bodyOffset,
                ModifyOrderResponseDecoder.BLOCK_LENGTH, ModifyOrderResponseDecoder.SCHEMA_VERSION);
            return ModifyOrderResponseMapper.read(dec);
        } else {
            throw new IllegalStateException("Unexpected templateId: " + templateId);
        }
    }

    /**
     * Runs the spec on a zero-initialized request, so a field it leaves unset, such as
     * newQuantity, is sent as 0.
     */
    @Override
    public ModifyOrderResponse modifyOrder(Consumer<ModifyOrderRequest> spec) {
        ModifyOrderRequest req = new ModifyOrderRequest();
        spec.accept(req);
        return doModifyOrder(req);
    }

    /**
     * Each subscription repeats the spec and the exchange, and an unexpected reply arrives as an
     * error signal.
     */
    @Override
    public Mono<ModifyOrderResponse> modifyOrderAsync(Consumer<ModifyOrderRequest> spec) {
        return Mono.fromCallable(() -> modifyOrder(spec));
    }

    // ── Subscriptions ─────────────────────────────────────────────────────────

    @Override
    public Flux<OrderPlaced> subscribeOrderPlaced() {
        // Each header is decoded twice: once in filter to test the template id and again in map to
        // find where the body starts. Other events on the shared topic are skipped.
        return transport.subscribe("order.events")
            .filter(buf -> new MessageHeaderDecoder().wrap(buf, 0).templateId()
                == OrderPlacedDecoder.TEMPLATE_ID)
            .map(buf -> {
                MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buf, 0);
                OrderPlacedDecoder dec = new OrderPlacedDecoder().wrap(buf, hdr.encodedLength(),
                    OrderPlacedDecoder.BLOCK_LENGTH, OrderPlacedDecoder.SCHEMA_VERSION);
                // The mapper copies values out of the buffer, so the emitted OrderPlaced does not
                // depend on the buffer afterwards.
                return OrderPlacedMapper.read(dec);
            });
    }

    @Override
    public Flux<OrderCancelled> subscribeOrderCancelled() {
        // Same topic and pattern as subscribeOrderPlaced, with only the template filter and
        // decoder changed.
        return transport.subscribe("order.events")
            .filter(buf -> new MessageHeaderDecoder().wrap(buf, 0).templateId()
                == OrderCancelledDecoder.TEMPLATE_ID)
            .map(buf -> {
                MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buf, 0);
                OrderCancelledDecoder dec = new OrderCancelledDecoder().wrap(buf, hdr.encodedLength(),
                    OrderCancelledDecoder.BLOCK_LENGTH, OrderCancelledDecoder.SCHEMA_VERSION);
                return OrderCancelledMapper.read(dec);
            });
    }

    @Override
    public Flux<OrderExecuted> subscribeOrderExecuted() {
        // Keeps only execution events from the shared topic and decodes each body after its
        // header.
        return transport.subscribe("order.events")
            .filter(buf -> new MessageHeaderDecoder().wrap(buf, 0).templateId()
                == OrderExecutedDecoder.TEMPLATE_ID)
            .map(buf -> {
                MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buf, 0);
                OrderExecutedDecoder dec = new OrderExecutedDecoder().wrap(buf, hdr.encodedLength(),
                    OrderExecutedDecoder.BLOCK_LENGTH, OrderExecutedDecoder.SCHEMA_VERSION);
                return OrderExecutedMapper.read(dec);
            });
    }

    // ── Heartbeat ─────────────────────────────────────────────────────────────

    @Override
    public void sendHeartbeat(Consumer<Heartbeat> spec) {
        // Heartbeats go through request like commands, but the reply is ignored, so there is no
        // template check and no failure decoding.
        Heartbeat req = new Heartbeat();
        spec.accept(req);
        ExpandableArrayBuffer buf = new ExpandableArrayBuffer(256);
        HeartbeatEncoder enc = new HeartbeatEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        enc.wrapAndApplyHeader(buf, 0, hdrEnc);
        HeartbeatMapper.write(req, enc);
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        // The returned buffer is discarded, and the method returns as soon as request returns.
        transport.request(new UnsafeBuffer(buf, 0, len), 0, len);
    }

    @Override
    public Mono<Void> sendHeartbeatAsync(Consumer<Heartbeat> spec) {
        // Completes empty after the send, and each subscription sends a separate heartbeat.
        return Mono.fromRunnable(() -> sendHeartbeat(spec));
    }

    // ── Streaming ─────────────────────────────────────────────────────────────

    @Override
    public Flux<OrderHistoryEntry> getOrderHistory(Consumer<GetOrderHistoryRequest> spec) {
        // The spec, the encoding and the requestMany call run when this method is called, not when
        // the Flux is subscribed.
        GetOrderHistoryRequest req = new GetOrderHistoryRequest();
        spec.accept(req);
        ExpandableArrayBuffer buf = new ExpandableArrayBuffer(256);
        GetOrderHistoryRequestEncoder enc = new GetOrderHistoryRequestEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        enc.wrapAndApplyHeader(buf, 0, hdrEnc);
        GetOrderHistoryRequestMapper.write(req, enc);
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        // Only OrderHistoryEntry messages are kept and others are dropped. maxEntries is only
        // sent, not enforced here.
        return transport.requestMany(new UnsafeBuffer(buf, 0, len), 0, len)
            .filter(b -> new MessageHeaderDecoder().wrap(b, 0).templateId()
                == OrderHistoryEntryDecoder.TEMPLATE_ID)
            .map(b -> {
                // Each kept frame's header is decoded again to find where its body begins.
                MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(b, 0);
                OrderHistoryEntryDecoder dec = new OrderHistoryEntryDecoder().wrap(b, hdr.encodedLength(),
                    OrderHistoryEntryDecoder.BLOCK_LENGTH, OrderHistoryEntryDecoder.SCHEMA_VERSION);
                return OrderHistoryEntryMapper.read(dec);
            });
    }

    @Override
    public Flux<OrderPlaced> subscribeOrdersByInstrument(Consumer<SubscribeOrdersRequest> spec) {
        // The spec runs and the subscribe command is sent synchronously before the stream is
        // built, and the command's reply is ignored.
        SubscribeOrdersRequest req = new SubscribeOrdersRequest();
        spec.accept(req);
        ExpandableArrayBuffer cmdBuf = new ExpandableArrayBuffer(256);
        SubscribeOrdersRequestEncoder enc = new SubscribeOrdersRequestEncoder();
        MessageHeaderEncoder hdrEnc = new MessageHeaderEncoder();
        enc.wrapAndApplyHeader(cmdBuf, 0, hdrEnc);
        SubscribeOrdersRequestMapper.write(req, enc);
        int len = MessageHeaderEncoder.ENCODED_LENGTH + enc.encodedLength();
        transport.request(new UnsafeBuffer(cmdBuf, 0, len), 0, len);
        // The stream is the shared topic, filtered by template and then by the requested
        // instrument.
        return transport.subscribe("order.events")
            .filter(buf -> new MessageHeaderDecoder().wrap(buf, 0).templateId()
                == OrderPlacedDecoder.TEMPLATE_ID)
            .map(buf -> {
                // The body is decoded after the header before the instrument check, because
                // instrumentId is only available from the decoded event.
                MessageHeaderDecoder hdr = new MessageHeaderDecoder().wrap(buf, 0);
                OrderPlacedDecoder dec = new OrderPlacedDecoder().wrap(buf, hdr.encodedLength(),
                    OrderPlacedDecoder.BLOCK_LENGTH, OrderPlacedDecoder.SCHEMA_VERSION);
                return OrderPlacedMapper.read(dec);
            })
            .filter(placed -> placed.instrumentId() == req.instrumentId);
    }
}
