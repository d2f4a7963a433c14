package com.jalsano.app.mvpmodels;

/**
 * One unit of a trade. discount is the selling price, price what was paid after the coupon;
 * status is the return state and the return_* fields the refund account of a return.
 */
public class TradeUnit {

    private int id;
    /**
     * discount and price differ by the coupon: discount 300 with a coupon of 50 gives price 250.
     */
    private int discount;
    private int price;
    /**
     * status is text, not an enum; compare it as a string.
     */
    private String status;
    private Item item;
    /**
     * The return_* fields stay null unless the unit has a return with a refund account.
     */
    private String return_bank;
    private String return_branch;
    private String return_account;
    private String return_name;
    private String return_phone;
    private String return_province;
    private String return_city;

    public int getId() {
        return id;
    }

    public int getDiscount() {
        return discount;
    }

    public int getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public Item getItem() {
        return item;
    }

    public String getReturn_bank() {
        return return_bank;
    }

    public String getReturn_branch() {
        return return_branch;
    }

    public String getReturn_account() {
        return return_account;
    }

    public String getReturn_name() {
        return return_name;
    }

    public String getReturn_phone() {
        return return_phone;
    }

    public String getReturn_province() {
        return return_province;
    }

    public String getReturn_city() {
        return return_city;
    }

    /**
     * The product bought and its size.
     */
    public static class Item {
        private String measure;
        private TradeUnitItemProduct product;

        public String getMeasure() {
            return measure;
        }

        public TradeUnitItemProduct getProduct() {
            return product;
        }
    }
}
