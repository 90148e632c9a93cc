/*
 * Runs the library's calls one after another against an in-memory order server, printing each
 * reply and each event. One client on the first connection subscribes to the placed, executed and
 * cancelled streams before it sends anything, so the events its own calls cause are printed as
 * they happen. It then places a resting buy and a crossing sell, sends a place that fails,
 * modifies, cancels, sends a cancel that fails, sends a heartbeat and reads the history. A second
 * connection that follows only instrument 8 shows that a client can be limited to one instrument.
 */
package com.example.order.example;

import com.example.order.api.OrderApi;
import com.example.order.api.OrderApiImpl;
import com.example.order.api.PlaceOrderRequest;
import com.example.order.api.Side;
import com.example.order.api.TimeInForce;
import com.example.order.server.OrderServer;

/**
 * The README's example: the library's calls against the in-memory order service.
 */
public final class OrderApiExample {
    public static void main(String[] args) {
        OrderServer server = new OrderServer();
        OrderApi api = new OrderApiImpl(server.connect());
        api.subscribeOrderPlaced().subscribe(e -> System.out.println(
            "placed: order " + e.orderId() + " " + e.side() + " " + e.quantity() + " @ " + e.price()));
        api.subscribeOrderExecuted().subscribe(e -> System.out.println(
            "executed: order " + e.orderId() + " " + e.executedQuantity() + " @ "
                + e.executedPrice() + ", " + e.remainingQuantity() + " left, " + e.status()));
        api.subscribeOrderCancelled().subscribe(e -> System.out.println(
            "cancelled: order " + e.orderId()));

        // Buys 10 at 100 with nothing to match against, so the order rests, and its id is kept for
        // the modify and cancel below.
        long buy = api.placeOrder(o -> order(o, 1, 7, 100, 10, Side.Buy)).orderId();
        // The sell at 99 is at or below the resting buy's 100, so 4 are filled at 100, the resting
        // price: the sell prints Filled and the buy keeps 6 open.
        System.out.println("sell: " + api.placeOrder(o -> order(o, 2, 7, 99, 4, Side.Sell)).status());
        // A quantity of 0 is refused; the failure goes to the handler together with the request
        // rather than being thrown.
        api.placeOrderUnsuccessfully(o -> order(o, 3, 7, 100, 0, Side.Buy),
            (request, failed) -> System.out.println("place failed: " + failed.getMessage()));
        // No sell is still open, so nothing is matched, and the buy keeps the partial-fill status
        // it got from the sell.
        System.out.println("modify: "
            + api.modifyOrder(m -> m.orderId(buy).newPrice(101).newQuantity(5)).status());
        System.out.println("cancel: " + api.cancelOrder(c -> c.orderId(buy).instrumentId(7)).status());
        // No order 99 was placed, so the cancel fails and the handler receives the failure.
        api.cancelOrderUnsuccessfully(c -> c.orderId(99).instrumentId(7),
            failed -> System.out.println("cancel failed: " + failed.getMessage()));
        api.sendHeartbeat(h -> h.timestamp(System.currentTimeMillis()).sequenceNumber(1));
        System.out.println("heartbeat answered");
        api.getOrderHistory(h -> h.instrumentId(7)).toIterable().forEach(e -> System.out.println(
            "history: order " + e.orderId() + " " + e.side() + " " + e.quantity() + " @ "
                + e.price() + " " + e.status()));

        // Opens a second connection to the same server, so this client sees the same book.
        OrderApi watcher = new OrderApiImpl(server.connect());
        watcher.subscribeOrdersByInstrument(s -> s.instrumentId(8)).subscribe(e -> System.out.println(
            "instrument 8: order " + e.orderId() + " " + e.side() + " " + e.quantity()));
        // Placed on instrument 8, so the watcher prints this order; the first client follows every
        // instrument and prints it as well.
        api.placeOrder(o -> order(o, 4, 8, 50, 3, Side.Sell));
        // On instrument 7, so only the first client prints it.
        api.placeOrder(o -> order(o, 5, 7, 50, 3, Side.Sell));
    }

    private static PlaceOrderRequest order(PlaceOrderRequest o, long clientOrderId,
            long instrumentId, long price, long quantity, Side side) {
        return o.clientOrderId(clientOrderId).instrumentId(instrumentId).price(price)
            .quantity(quantity).side(side).timeInForce(TimeInForce.GoodTillCancel);
    }
}
