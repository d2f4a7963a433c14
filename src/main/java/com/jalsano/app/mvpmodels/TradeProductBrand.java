package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * Part of a traded product; nothing reads its fields.
 */
public class TradeProductBrand implements Serializable {
}
