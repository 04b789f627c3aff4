/*
 * Read-only summary of a child: id, names, grade, image links, control and enrollment numbers, an
 * external reference status and a storeKitApplicable flag. With no setters or argument
 * constructor, values come from outside the class. Unset strings read null, id reads 0 and the
 * flag reads false.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ChildResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String firstName;
	private String lastName;
	private Grade grade;
	private String imageUrl;
	private String largeImageUrl;
	private String controlNumber;
	private String enrollmentNumber;
	private String externalReferenceStatus;
	private boolean storeKitApplicable;

	public Grade getGrade() {
		return grade;
	}

	public long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public String getEnrollmentNumber() {
		return enrollmentNumber;
	}

	public String getExternalReferenceStatus() {
		return externalReferenceStatus;
	}

	public boolean isStoreKitApplicable() {
		return storeKitApplicable;
	}
}
