// Stands in for the SDK runtime's SdkException, which cannot be had here.
package io.scalecube.sbe.sdk;

/**
 * Unchecked, so failures pass through calls that declare nothing.
 */
public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
