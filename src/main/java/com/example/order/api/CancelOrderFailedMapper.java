/*
 * Turns a decoded cancel-failure message into a CancelOrderFailed and reads the variable-length
 * error text as UTF-8.
 */
package com.example.order.api;

import com.example.sbe.CancelOrderFailedDecoder;

import java.nio.charset.StandardCharsets;

final class CancelOrderFailedMapper {
    static CancelOrderFailed read(CancelOrderFailedDecoder dec) {
        // The text is copied out first using its length prefix, and the fixed fields read after it
        // sit at fixed offsets. A length of zero gives an empty message.
        int errorMessageLength = dec.errorMessageLength();
        byte[] errorMessageBytes = new byte[errorMessageLength];
        dec.getErrorMessage(errorMessageBytes, 0, errorMessageLength);
        return new CancelOrderFailed(
            dec.orderId(),
            dec.errorCode(),
            new String(errorMessageBytes, StandardCharsets.UTF_8)
        );
    }

}
