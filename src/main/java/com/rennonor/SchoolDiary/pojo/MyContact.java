/*
 * Holds one person's contact record: an id, three name parts, role, image URL, birth date, email,
 * two phone numbers with a relation for the second, the person's relation, a structured address
 * and a separate address text, children details, categories, grade subjects, attendance mode,
 * staff attendance data and children. Phone splits a number into country code and national number
 * strings; GradeSubject exposes only its subject name. Nearly every field has a getter and setter;
 * the structured address has a getter only. Lists are stored and returned by reference, so edits
 * through a getter change this record.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class MyContact implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it reads 0 until set.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Any name part left unset is null, so code that joins first, middle and last names must skip
     * nulls rather than print "null".
     */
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

    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * An unparsed string; age or date checks need the caller to parse it.
     */
    private String dateOfBirth;

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private Phone phone;

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    /**
     * Null until set, and its relation is a separate field, so one can be set without the other.
     */
    private Phone alternatePhone;

    public Phone getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(Phone alternatePhone) {
        this.alternatePhone = alternatePhone;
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

    /**
     * No setter, so it is null unless the field is written directly.
     */
    private UserResponse.Address address;

    public UserResponse.Address getAddress() {
        return address;
    }

    /**
     * Kept apart from the structured address; setting one does not update the other.
     */
    private String addressText;

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    /**
     * A single string kept beside the children list, not derived from it.
     */
    private String childrenDetails;

    public String getChildrenDetails() {
        return childrenDetails;
    }

    public void setChildrenDetails(String childrenDetails) {
        this.childrenDetails = childrenDetails;
    }

    private ArrayList<String> userCategory;

    public ArrayList<String> getUserCategory() {
        return userCategory;
    }

    public void setUserCategory(ArrayList<String> userCategory) {
        this.userCategory = userCategory;
    }

    private ArrayList<GradeSubject> gradeSubjects;

    public ArrayList<GradeSubject> getGradeSubjects() {
        return gradeSubjects;
    }

    public void setGradeSubjects(ArrayList<GradeSubject> gradeSubjects) {
        this.gradeSubjects = gradeSubjects;
    }

    /**
     * A string that nothing here checks against known modes.
     */
    private String attendanceMode;

    public String getAttendanceMode() {
        return attendanceMode;
    }

    public void setAttendanceMode(String attendanceMode) {
        this.attendanceMode = attendanceMode;
    }

    private StaffAttendanceResponse staffAttendanceResponse;

    public StaffAttendanceResponse getStaffAttendanceResponse() {
        return staffAttendanceResponse;
    }

    public void setStaffAttendanceResponse(StaffAttendanceResponse staffAttendanceResponse) {
        this.staffAttendanceResponse = staffAttendanceResponse;
    }

    private ArrayList<Child> children;

    public ArrayList<Child> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    /**
     * Neither part is validated or joined here; a caller shows a full number by combining
     * countryCode and nationalNumber itself.
     */
    public static class Phone implements Serializable {

        private static final long serialVersionUID = 1L;

        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        private String nationalNumber;

        public String getNationalNumber() {
            return nationalNumber;
        }

        public void setNationalNumber(String nationalNumber) {
            this.nationalNumber = nationalNumber;
        }
    }

    /**
     * Has a getter only, so the subject name reads null unless the field is written directly.
     */
    public static class GradeSubject implements Serializable {

        private static final long serialVersionUID = 1L;

        private String subjectName;

        public String getSubjectName() {
            return subjectName;
        }
    }
}
