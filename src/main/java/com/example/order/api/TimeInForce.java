/*
 * Time-in-force values, encoded by constant name, so names must match the SBE constants.
 */
package com.example.order.api;

public enum TimeInForce {
  GoodTillCancel,
  ImmediateOrCancel,
  FillOrKill
}
