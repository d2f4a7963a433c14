package com.jalsano.app.data;

/**
 * Delivery fee rule: delivery is charged when the goods total is below price.
 */
public class DeliveryMoney {

    private int location_id;
    /**
     * With price 99, a total of 80 is charged delivery, while 99 is not.
     */
    private int price;
    private int delivery;

    public int getLocation_id() {
        return location_id;
    }

    public int getPrice() {
        return price;
    }

    public int getDelivery() {
        return delivery;
    }
}
