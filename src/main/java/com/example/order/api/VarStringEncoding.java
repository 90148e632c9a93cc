/*
 * Immutable holder for a single length value, exposed as a public final field.
 */
package com.example.order.api;

public final class VarStringEncoding {
  public final long length;

  public VarStringEncoding(long length) {
    this.length = length;
  }
}
