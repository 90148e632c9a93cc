/*
 * Exception for a rejected cancellation that keeps the order id, error code and error text. Its
 * package-private constructor means only code in this package, here CancelOrderFailedMapper,
 * creates it.
 */
package com.example.order.api;

import io.scalecube.sbe.sdk.SdkException;

public final class CancelOrderFailed extends SdkException {
    private final long orderId;
    private final long errorCode;
    private final String errorMessage;

    CancelOrderFailed(
        long orderId,
        long errorCode,
        String errorMessage) {
        // The message joins the three values. For example, order 42, code 7 and text "rejected"
        // give "42: 7: rejected".
        super(orderId + ": " + errorCode + ": " + errorMessage);
        this.orderId = orderId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public long orderId() {
        return orderId;
    }

    public long errorCode() {
        return errorCode;
    }

    public String errorMessage() {
        return errorMessage;
    }
}
