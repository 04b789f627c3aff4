/*
 * Holds profile data as a mutable bean with getters and setters for most fields, serialized as one
 * object together with its nested Phone. Names, contact details, enrollment data and free-text
 * values are all held as strings, alongside a numeric id and a boolean child flag. A few fields
 * can only be written and one, alternatePhone, can only be read, so those values are filled or
 * exposed only through serialization or reflection.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ProfileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Primitive boolean, so an absent value reads as false; isChild follows the JavaBeans naming
     * for boolean properties.
     */
    private boolean child;

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    private String middleName;

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    private String lastName;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Dates such as dob and enrollmentDate are kept as unparsed strings; no format is enforced
     * here.
     */
    private String dob;

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * phone is a plain string while alternatePhone is a structured Phone with no setter;
     * alternatePhoneString holds a second, string form of the alternate number, and nothing here
     * keeps the two forms consistent.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Read-only here: it stays null unless filled through serialization or reflection.
     */
    private Phone alternatePhone;

    public Phone getAlternatePhone() {
        return alternatePhone;
    }

    private String alternatePhoneString;

    public String getAlternatePhoneString() {
        return alternatePhoneString;
    }

    public void setAlternatePhoneString(String alternatePhoneString) {
        this.alternatePhoneString = alternatePhoneString;
    }

    private String alternatePhoneRelation;

    public String getAlternatePhoneRelation() {
        return alternatePhoneRelation;
    }

    public void setAlternatePhoneRelation(String alternatePhoneRelation) {
        this.alternatePhoneRelation = alternatePhoneRelation;
    }

    private String relation;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * mediaUrl and imagePath are independent strings; nothing here derives one from the other.
     */
    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    private String details;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    private String textProfileType;

    public String getTextProfileType() {
        return textProfileType;
    }

    public void setTextProfileType(String textProfileType) {
        this.textProfileType = textProfileType;
    }

    private String allergy;

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    private String motherName;

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    private String fatherName;

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    private String enrollmentNumber;

    public String getEnrollmentNumber() {
        return enrollmentNumber;
    }

    public void setEnrollmentNumber(String enrollmentNumber) {
        this.enrollmentNumber = enrollmentNumber;
    }

    private String enrollmentDate;

    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    public void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    private String externalReferenceStatus;

    public String getExternalReferenceStatus() {
        return externalReferenceStatus;
    }

    public void setExternalReferenceStatus(String externalReferenceStatus) {
        this.externalReferenceStatus = externalReferenceStatus;
    }

    private String scholarNumber;

    public String getScholarNumber() {
        return scholarNumber;
    }

    public void setScholarNumber(String scholarNumber) {
        this.scholarNumber = scholarNumber;
    }

    /**
     * controlNumber, gradeId and rollNumber have setters but no getters, so they can be written
     * here but read back only through serialization or reflection.
     */
    private String controlNumber;

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    private long gradeId;

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    /**
     * int, so an unset roll number reads as 0 rather than null.
     */
    private int rollNumber;

    public void setRollNumber(int rollNumber) {
        this.rollNumber = rollNumber;
    }

    /**
     * Splits a number into country code and national number; both are numeric, so leading zeros in
     * the national part are not kept, e.g. 0123 is held as 123.
     */
    public static class Phone implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * int defaulting to 0 when absent.
         */
        private int countryCode;

        public int getCountryCode() {
            return countryCode;
        }

        private long nationalNumber;

        public long getNationalNumber() {
            return nationalNumber;
        }
    }
}
