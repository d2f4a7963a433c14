/*
 * Declares no fields or methods.
 */
package com.jalsano.app.mvpmodels;

public class PayMode {
}
