/*
 * Holds one trade's data as mutable fields with matching get/set pairs, plus one static test on
 * location_id. Setters store whatever they are given without checks. Money amounts are ints, while
 * timestamps and status are kept as unparsed strings, so any parsing or comparison is left to
 * callers. The contact and the list of TradeUnit entries are held by reference, so changes made
 * through them show up in this trade. Until set, int fields read 0, is_present reads false, and
 * object fields read null.
 */
package com.jalsano.app.mvpmodels;

import java.util.ArrayList;

public class Trade {
    /**
     * Price amounts are plain ints with no unit, sign or range check, so negative values and
     * overflowed sums from callers are stored unchanged.
     */
    private int balance_price;
    private String checkout_comment;
    private String checkout_name;
    private String checkout_token;
    private String comment;
    /**
     * Kept as raw text, as is updated_at: nothing here parses or checks the date format.
     */
    private String created_at;
    private String delivery_identifier;
    private String delivery_phone;
    private String delivery_service;
    private String delivery_service_zh;

    /**
     * Null until setContact is called; callers reading it must handle that case.
     */
    private Contact contact;

    private String delivery_time;
    /**
     * Defaults to 0 when never set, so a trade with id 0 cannot be told apart from one whose id
     * was never filled in.
     */
    private int id;
    private String identifier;
    private String invoice_content;
    private String invoice_delivery_identifier;
    private String invoice_delivery_service;
    private String invoice_title;
    private String invoice_type;
    private boolean is_present;
    private int payment_price;
    private String payment_service;
    private int price;
    private String punishment;
    private String status;
    private int u_price;
    private String updated_at;
    private String whisper_content;
    private String whisper_from;
    private String whisper_style;
    private String whisper_to;
    
    /**
     * Read by isHaiWaiGouTrade; its default of 0 makes a trade whose location was never set count
     * as not being location 1.
     */
    private int location_id;

    /**
     * Null until setUnits is called, so code iterating getUnits must handle null as well as an
     * empty list.
     */
    private ArrayList<TradeUnit> units;

    private String package_content;
    private String package_from;
    private String package_to;
    private String payment_identifier;
    private String foreign_status;
    private int tax_price;
    
    /**
     * No method here adds delivery_price, tax_price or payment_price into price; each amount is
     * stored on its own, and any total is computed elsewhere.
     */
    private int delivery_price;
    
    
    

    public int getDelivery_price() {
		return delivery_price;
	}

	public void setDelivery_price(int delivery_price) {
		this.delivery_price = delivery_price;
	}

	public int getLocation_id() {
		return location_id;
	}

	public void setLocation_id(int location_id) {
		this.location_id = location_id;
	}

	public int getBalance_price() {
        return this.balance_price;
    }

    public void setBalance_price(int balance_price) {
        this.balance_price = balance_price;
    }

    public String getCheckout_comment() {
        return this.checkout_comment;
    }

    public void setCheckout_comment(String checkout_comment) {
        this.checkout_comment = checkout_comment;
    }

    public String getCheckout_name() {
        return this.checkout_name;
    }

    public void setCheckout_name(String checkout_name) {
        this.checkout_name = checkout_name;
    }

    public String getCheckout_token() {
        return this.checkout_token;
    }

    public void setCheckout_token(String checkout_token) {
        this.checkout_token = checkout_token;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDelivery_identifier() {
        return this.delivery_identifier;
    }

    public void setDelivery_identifier(String delivery_identifier) {
        this.delivery_identifier = delivery_identifier;
    }

    public String getDelivery_phone() {
        return this.delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public String getDelivery_service() {
        return this.delivery_service;
    }

    public void setDelivery_service(String delivery_service) {
        this.delivery_service = delivery_service;
    }

    public String getDelivery_time() {
        return this.delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getInvoice_content() {
        return this.invoice_content;
    }

    public void setInvoice_content(String invoice_content) {
        this.invoice_content = invoice_content;
    }

    public String getInvoice_delivery_identifier() {
        return this.invoice_delivery_identifier;
    }

    public void setInvoice_delivery_identifier(String invoice_delivery_identifier) {
        this.invoice_delivery_identifier = invoice_delivery_identifier;
    }

    public String getInvoice_delivery_service() {
        return this.invoice_delivery_service;
    }

    public void setInvoice_delivery_service(String invoice_delivery_service) {
        this.invoice_delivery_service = invoice_delivery_service;
    }

    public String getInvoice_title() {
        return this.invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getInvoice_type() {
        return this.invoice_type;
    }

    public void setInvoice_type(String invoice_type) {
        this.invoice_type = invoice_type;
    }

    /**
     * The getter keeps the field name after the boolean "is" prefix, so the accessor reads
     * isIs_present rather than isPresent.
     */
    public boolean isIs_present() {
        return this.is_present;
    }

    public void setIs_present(boolean is_present) {
        this.is_present = is_present;
    }
    
    public String getPackage_content() {
		return package_content;
	}

	public void setPackage_content(String package_content) {
		this.package_content = package_content;
	}

	public String getPackage_from() {
		return package_from;
	}

	public void setPackage_from(String package_from) {
		this.package_from = package_from;
	}

	public String getPackage_to() {
		return package_to;
	}

	public void setPackage_to(String package_to) {
		this.package_to = package_to;
	}

	public String getPayment_identifier() {
		return payment_identifier;
	}

	public void setPayment_identifier(String payment_identifier) {
		this.payment_identifier = payment_identifier;
	}

	public int getPayment_price() {
        return this.payment_price;
    }

    public void setPayment_price(int payment_price) {
        this.payment_price = payment_price;
    }

    public String getPayment_service() {
        return this.payment_service;
    }

    public void setPayment_service(String payment_service) {
        this.payment_service = payment_service;
    }

    /**
     * Returns the stored amount as is; it is not derived from the units or from the other price
     * fields.
     */
    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPunishment() {
        return this.punishment;
    }

    public void setPunishment(String punishment) {
        this.punishment = punishment;
    }

    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getU_price() {
        return this.u_price;
    }

    public void setU_price(int u_price) {
        this.u_price = u_price;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getWhisper_content() {
        return this.whisper_content;
    }

    public void setWhisper_content(String whisper_content) {
        this.whisper_content = whisper_content;
    }

    public String getWhisper_from() {
        return this.whisper_from;
    }

    public void setWhisper_from(String whisper_from) {
        this.whisper_from = whisper_from;
    }

    public String getWhisper_style() {
        return this.whisper_style;
    }

    public void setWhisper_style(String whisper_style) {
        this.whisper_style = whisper_style;
    }

    public String getWhisper_to() {
        return this.whisper_to;
    }

    public void setWhisper_to(String whisper_to) {
        this.whisper_to = whisper_to;
    }

    /**
     * Returns the stored Contact itself, so edits made through the returned object change this
     * trade's contact.
     */
    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Hands out the stored list itself, not a copy, so adding or removing units through the
     * returned list changes this trade.
     */
    public ArrayList<TradeUnit> getUnits() {
        return this.units;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * up in this trade.
     */
    public void setUnits(ArrayList<TradeUnit> units) {
        this.units = units;
    }

    /**
     * True for every location_id other than 1: for example 1 gives false, while 2 gives true and
     * an unset 0 also gives true. Passing a null trade throws NullPointerException, because
     * getLocation_id is called on it directly.
     */
    public static boolean isHaiWaiGouTrade(Trade trade) {
        return trade.getLocation_id() != 1;
    }
}
