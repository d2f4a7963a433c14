/*
 * Singleton holding one shared int count that setsize stores and getSize returns; it is 0 until
 * first set.
 */
package com.jalsano.app.helpers;

public class CartRemind {
    private static CartRemind cartRemind = null;
    private static int size = 0;
    private CartRemind() {
    }

    public static CartRemind getInstance() {
        if (cartRemind == null) {
            synchronized (CartManager.class) {
                if (cartRemind == null) {
                    cartRemind = new CartRemind();
                }
            }
        }
        return cartRemind;
    }
    public void setsize(int orderCount){
        CartRemind.size = orderCount;
    }
    public int getSize(){
        return CartRemind.size;
    }

}
