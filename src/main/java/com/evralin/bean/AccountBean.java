package com.evralin.bean;

import java.io.Serializable;

/**
 * The signed-in account as the server sends it from loginEx and updateUserInfo. The password is
 * not in the reply; AccountManager sets the typed one after login. Score starts at 0 when the
 * server leaves it out.
 */
public class AccountBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 3148276106253919416L;
	private String username;
	private String password;
	private String realname;
	private String phone;
	private String email;
	private String address;
	private Integer score = 0;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
