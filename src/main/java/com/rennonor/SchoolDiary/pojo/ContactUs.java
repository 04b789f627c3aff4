/*
 * Set-only bean with a name, email and message text; with no getters, the values are read by
 * serializing the object.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ContactUs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String email;
	private String message;

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
