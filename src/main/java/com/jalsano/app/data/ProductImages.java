package com.jalsano.app.data;

/**
 * Part of the older Product shape; nothing reads its fields.
 */
public class ProductImages {
}
