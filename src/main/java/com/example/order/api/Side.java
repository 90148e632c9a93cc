/*
 * Order sides, encoded by constant name, so names must match the SBE Side constants.
 */
package com.example.order.api;

public enum Side {
  Buy,
  Sell
}
