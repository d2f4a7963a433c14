/*
 * Holds one trade record as plain mutable state. Each private field has a getter and a setter that
 * read or write it directly, with no validation, conversion or copying. Amounts are ints,
 * timestamps and most codes are Strings, and the address and line items are a Contact and a list
 * of TradeUnit. Field names keep the snake_case of the data they carry. That matters if a
 * field-name based mapper such as Gson, used elsewhere here, fills the object, because it matches
 * keys to field names literally.
 */
package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.mvpmodels.TradeUnit;

import java.util.ArrayList;

/**
 * There is no constructor, so a new instance starts with every int at 0, is_present false and
 * every reference, including units, null until a setter or a mapper assigns it.
 */
public class TradeItem {

    /**
     * Amount fields such as this one are ints, so they hold only whole numbers; whatever fills
     * them fixes their unit, not this class.
     */
    private int balance_price;
    private String checkout_comment;
    private String checkout_name;
    private String checkout_token;
    private String comment;
    private Contact contact;
    /**
     * Timestamps are kept as raw Strings and nothing here parses or compares them, so callers that
     * need ordering or formatting must parse them themselves.
     */
    private String created_at;
    private String delivery_identifier;
    private String delivery_phone;
    private int delivery_price;
    /**
     * Stored apart from delivery_service as a separate String with no link between the two;
     * setting one never updates the other.
     */
    private String delivery_service;
    private String delivery_service_zh;
    private String delivery_time;
    private String foreign_status;
    /**
     * The numeric id and the String identifier below are independent fields; nothing here derives
     * one from the other.
     */
    private int id;
    private String identifier;
    private String invoice_content;
    private String invoice_delivery_identifier;
    private String invoice_delivery_service;
    private String invoice_title;
    private String invoice_type;
    /**
     * Primitive boolean, so an absent value reads as false rather than null.
     */
    private boolean is_present;
    /**
     * Primitive int, so an unset location reads as 0, which cannot be told apart from a real id of
     * 0.
     */
    private int location_id;
    private String package_content;
    private String package_from;
    private String package_to;
    private String payment_identifier;
    private int payment_price;
    private String payment_service;
    private int price;
    private String punishment;
    private String status;
    private int tax_price;
    /**
     * Another int amount; nothing here computes or checks its relation to price, tax_price and the
     * other amounts.
     */
    private int u_price;
    private String updated_at;
    private String whisper_content;
    private String whisper_from;
    private String whisper_style;
    private String whisper_to;
    /**
     * Line items of the trade; null until set, and this class never replaces null with an empty
     * list.
     */
    private ArrayList<TradeUnit> units;

    public int getBalance_price() {
        return balance_price;
    }

    public void setBalance_price(int balance_price) {
        this.balance_price = balance_price;
    }

    public String getCheckout_comment() {
        return checkout_comment;
    }

    public void setCheckout_comment(String checkout_comment) {
        this.checkout_comment = checkout_comment;
    }

    public String getCheckout_name() {
        return checkout_name;
    }

    public void setCheckout_name(String checkout_name) {
        this.checkout_name = checkout_name;
    }

    public String getCheckout_token() {
        return checkout_token;
    }

    public void setCheckout_token(String checkout_token) {
        this.checkout_token = checkout_token;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDelivery_identifier() {
        return delivery_identifier;
    }

    public void setDelivery_identifier(String delivery_identifier) {
        this.delivery_identifier = delivery_identifier;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public String getDelivery_service() {
        return delivery_service;
    }

    public void setDelivery_service(String delivery_service) {
        this.delivery_service = delivery_service;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public int getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(int delivery_price) {
        this.delivery_price = delivery_price;
    }

    public String getForeign_status() {
        return foreign_status;
    }

    public void setForeign_status(String foreign_status) {
        this.foreign_status = foreign_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getInvoice_content() {
        return invoice_content;
    }

    public void setInvoice_content(String invoice_content) {
        this.invoice_content = invoice_content;
    }

    public String getInvoice_delivery_identifier() {
        return invoice_delivery_identifier;
    }

    public void setInvoice_delivery_identifier(String invoice_delivery_identifier) {
        this.invoice_delivery_identifier = invoice_delivery_identifier;
    }

    public String getInvoice_delivery_service() {
        return invoice_delivery_service;
    }

    public void setInvoice_delivery_service(String invoice_delivery_service) {
        this.invoice_delivery_service = invoice_delivery_service;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getInvoice_type() {
        return invoice_type;
    }

    public void setInvoice_type(String invoice_type) {
        this.invoice_type = invoice_type;
    }

    /**
     * Named after the field itself rather than with the get prefix the other getters use, so
     * callers must use this exact name.
     */
    public boolean is_present() {
        return is_present;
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
        return payment_price;
    }

    public void setPayment_price(int payment_price) {
        this.payment_price = payment_price;
    }

    public String getPayment_service() {
        return payment_service;
    }

    public void setPayment_service(String payment_service) {
        this.payment_service = payment_service;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Setting price leaves balance_price, payment_price, tax_price and the other amount fields
     * unchanged; none is derived from another.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getPunishment() {
        return punishment;
    }

    public void setPunishment(String punishment) {
        this.punishment = punishment;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is a free String; no set of allowed values is enforced here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getTax_price() {
        return tax_price;
    }

    public void setTax_price(int tax_price) {
        this.tax_price = tax_price;
    }

    public int getU_price() {
        return u_price;
    }

    public void setU_price(int u_price) {
        this.u_price = u_price;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getWhisper_content() {
        return whisper_content;
    }

    public void setWhisper_content(String whisper_content) {
        this.whisper_content = whisper_content;
    }

    public String getWhisper_from() {
        return whisper_from;
    }

    public void setWhisper_from(String whisper_from) {
        this.whisper_from = whisper_from;
    }

    public String getWhisper_style() {
        return whisper_style;
    }

    public void setWhisper_style(String whisper_style) {
        this.whisper_style = whisper_style;
    }

    public String getWhisper_to() {
        return whisper_to;
    }

    public void setWhisper_to(String whisper_to) {
        this.whisper_to = whisper_to;
    }

    public String getDelivery_service_zh() {
        return delivery_service_zh;
    }

    public void setDelivery_service_zh(String delivery_service_zh) {
        this.delivery_service_zh = delivery_service_zh;
    }

    /**
     * Returns the stored Contact reference itself, so changes made through it are seen by this
     * trade.
     */
    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this trade's units.
     */
    public ArrayList<TradeUnit> getUnits() {
        return units;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setUnits(ArrayList<TradeUnit> units) {
        this.units = units;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }
}
