/*
 * Mutable profile of one child. It holds identity and names, grade, parent contact, in and out
 * transport (route objects, route ids, stops and alert distances), photo and image links,
 * enrollment and school numbers, parents' names, health notes, roll number, and day-care times.
 * Related values sit side by side rather than being derived, so no setter keeps one field in step
 * with another. Some fields are read-only or write-only here, which limits what code can inspect
 * directly.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Child implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String dateOfBirth;
	private String firstName;
	private String lastName;
	/**
	 * Stored apart from the first, middle and last names. After setFirstName, a previously stored
	 * fullName keeps its old text.
	 */
	private String fullName;
	private String middleName;
	private Grade grade;
	private MyContact parent;
	/**
	 * inRoute and outRoute hold Route objects, while inRouteId and outRouteId hold bare ids. Each
	 * setter touches one of the pair and never both, so the two can disagree.
	 */
	private Route inRoute;
	private Route outRoute;
	/**
	 * The stops have getters but no setters; nothing in the class assigns them.
	 */
	private RouteStop inRouteStop;
	private RouteStop outRouteStop;
	/**
	 * Photo is write-only here; the image link and image path fields are the readable image data.
	 */
	private Photo photo;
	private String imageUrl;
	private String largeImageUrl;
	private String imagePath;
	private String externalReferenceStatus;
	private String enrollmentNumber;
	private String enrollmentDate;
	private String scholarNumber;
	private String controlNumber;
	private String motherName;
	private String fatherName;
	private String allergy;
	private String bloodGroup;
	private String status;
	/**
	 * A primitive int, so a missing roll number reads 0, which cannot be told apart from a real 0.
	 */
	private int rollNumber;
	/**
	 * A boxed Long, unlike the primitive route ids, so an absent distance stays null. Unboxing it
	 * into a long without a null check throws NullPointerException.
	 */
	private Long inRouteAlertDistance;
	private Long outRouteAlertDistance;
	/**
	 * Write-only: setInRouteId and setOutRouteId store these ids, but no getter returns them.
	 */
	private long inRouteId;
	private long outRouteId;
	/**
	 * The times are plain strings that the class never parses or compares, so a check-out earlier
	 * than the check-in is not rejected.
	 */
	private String checkInTime;
	private String checkOutTime;
	/**
	 * Defaults to false and changes independently of the check-in and check-out times.
	 */
	private boolean inDayCare;
	/**
	 * Set-only, like sssmNumber; no getter exposes either value.
	 */
	private String aadharNumber;
	private String sssmNumber;

	public Route getInRoute() {
		return inRoute;
	}

	public void setInRoute(Route inRoute) {
		this.inRoute = inRoute;
	}

	public Route getOutRoute() {
		return outRoute;
	}

	public void setOutRoute(Route outRoute) {
		this.outRoute = outRoute;
	}

	public RouteStop getInRouteStop() {
		return inRouteStop;
	}

	public RouteStop getOutRouteStop() {
		return outRouteStop;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public MyContact getParent() {
		return parent;
	}

	public void setParent(MyContact parent) {
		this.parent = parent;
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getExternalReferenceStatus() {
		return externalReferenceStatus;
	}

	public void setExternalReferenceStatus(String externalReferenceStatus) {
		this.externalReferenceStatus = externalReferenceStatus;
	}

	public String getEnrollmentNumber() {
		return enrollmentNumber;
	}

	public void setEnrollmentNumber(String enrollmentNumber) {
		this.enrollmentNumber = enrollmentNumber;
	}

	public String getEnrollmentDate() {
		return enrollmentDate;
	}

	public void setEnrollmentDate(String enrollmentDate) {
		this.enrollmentDate = enrollmentDate;
	}

	public String getScholarNumber() {
		return scholarNumber;
	}

	public void setScholarNumber(String scholarNumber) {
		this.scholarNumber = scholarNumber;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public void setControlNumber(String controlNumber) {
		this.controlNumber = controlNumber;
	}

	public String getMotherName() {
		return motherName;
	}

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	public String getFatherName() {
		return fatherName;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public String getAllergy() {
		return allergy;
	}

	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getRollNumber() {
		return rollNumber;
	}

	public void setRollNumber(int rollNumber) {
		this.rollNumber = rollNumber;
	}

	public Long getInRouteAlertDistance() {
		return inRouteAlertDistance;
	}

	public void setInRouteAlertDistance(Long inRouteAlertDistance) {
		this.inRouteAlertDistance = inRouteAlertDistance;
	}

	public Long getOutRouteAlertDistance() {
		return outRouteAlertDistance;
	}

	public void setOutRouteAlertDistance(Long outRouteAlertDistance) {
		this.outRouteAlertDistance = outRouteAlertDistance;
	}

	public void setInRouteId(long inRouteId) {
		this.inRouteId = inRouteId;
	}

	public void setOutRouteId(long outRouteId) {
		this.outRouteId = outRouteId;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(String checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public boolean isInDayCare() {
		return inDayCare;
	}

	public void setInDayCare(boolean inDayCare) {
		this.inDayCare = inDayCare;
	}

	public void setAadharNumber(String aadharNumber) {
		this.aadharNumber = aadharNumber;
	}

	public void setSssmNumber(String sssmNumber) {
		this.sssmNumber = sssmNumber;
	}

	/**
	 * A static nested type, so a stop exists without a Child. It exposes its name and location
	 * through getters only.
	 */
	public static class RouteStop implements Serializable {

		private String name;
		private LastKnownLocation stopLocation;

		public String getName() {
			return name;
		}

		public LastKnownLocation getStopLocation() {
			return stopLocation;
		}
	}
}
