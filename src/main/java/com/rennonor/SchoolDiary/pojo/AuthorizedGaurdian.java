/*
 * Mutable record of one guardian's id, names, relation, sex, birth date, image link, photo and
 * device token. Photo and device token can be set, but the class has no getter for either, so
 * their values leave an instance only by serialization or reflection. The date of birth is a plain
 * string, and no format is enforced on it.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class AuthorizedGaurdian implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String firstName;
	private String lastName;
	private String relation;
	private String sex;
	private String dateOfBirth;
	private String imageUrl;
	private Photo photo;
	private String deviceToken;

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
