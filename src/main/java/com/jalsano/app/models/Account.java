/*
 * Read-only holder of an account's creation time, phone, email and shop id as strings; the class
 * itself never assigns these fields.
 */
package com.jalsano.app.models;

public class Account{
	private String created_at;
	private String phone;
	private String email;
	private String shop_id;
	public String getCreated_at() {
		return created_at;
	}
	public String getEmail() {
		return email;
	}
	public String getPhone(){
		return phone;
	}
	public String getShop_id(){
		return shop_id;
	}
}
