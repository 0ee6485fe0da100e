package com.evralin.bean;

/**
 * Sent to registerEx as "registerInfoBean". SignUp puts the phone number in both username and
 * phone, and the register code in vipCard.
 */
public class RegisterInfoBean {
	private String username;
	private String password;
	private String phone;
	private String verifyCode;
	private String vipCard;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setVipCard(String vipCard) {
		this.vipCard = vipCard;
	}
}
