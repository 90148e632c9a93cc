/*
 * Order states that decoded codec statuses map to by matching constant name.
 */
package com.example.order.api;

public enum OrderStatus {
    Active,
    Filled,
    Cancelled,
    PartiallyFilled;
}
