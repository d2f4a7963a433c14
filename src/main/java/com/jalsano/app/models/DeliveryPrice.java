package com.jalsano.app.models;

/**
 * First entry of data file 629; nothing reads its fields.
 */
public class DeliveryPrice {
}
