/*
 * Holds one child's record as a DBFlow model: package-private fields with accessors, while
 * BaseModel supplies the calls that save, update, delete and load the object. Grade, route and
 * parent links are raw Long ids rather than loaded objects, so resolving them is left to the
 * caller.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/** A child of the school, kept for the birthday lists (table `Children`). */
public class Children extends BaseModel {
    /**
     * A boxed Long, so it stays null until set. The other reference fields behave the same way,
     * unlike rollNumber.
     */
    Long id;
    String firstname;
    String middleName;
    String lasttname;
    String fullname;
    /**
     * getDob hands out this same mutable java.util.Date, so changing the returned object changes
     * this record too.
     */
    Date dob;
    /**
     * gradeid, inRouteId, outRouteId and parentid link to other rows by number only, and nothing
     * here checks that a matching row exists.
     */
    Long gradeid;
    Long inRouteId;
    Long outRouteId;
    Long parentid;
    String imageurl;
    String allergy;
    String status;
    String enrollmentNumber;
    String externalReferenceStatus;
    /**
     * A primitive int, so an unset roll number reads as 0 rather than null.
     */
    int rollNumber;
    String scholarNumber;
    String controlNumber;
    String motherName;
    String fatherName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * middleName has a setter but no getter. The same holds for scholarNumber, controlNumber,
     * motherName and fatherName, so these are read back only through the fields, which are visible
     * within this package.
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLasttname() {
        return lasttname;
    }

    public void setLasttname(String lasttname) {
        this.lasttname = lasttname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public Long getGradeid() {
        return gradeid;
    }

    public void setGradeid(Long gradeid) {
        this.gradeid = gradeid;
    }

    public Long getInRouteId() {
        return inRouteId;
    }

    public void setInRouteId(Long inRouteId) {
        this.inRouteId = inRouteId;
    }

    public Long getOutRouteId() {
        return outRouteId;
    }

    public void setOutRouteId(Long outRouteId) {
        this.outRouteId = outRouteId;
    }

    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnrollmentNumber() {
        return enrollmentNumber;
    }

    public void setEnrollmentNumber(String enrollmentNumber) {
        this.enrollmentNumber = enrollmentNumber;
    }

    public String getExternalReferenceStatus() {
        return externalReferenceStatus;
    }

    public void setExternalReferenceStatus(String externalReferenceStatus) {
        this.externalReferenceStatus = externalReferenceStatus;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public void setRollNumber(int rollNumber) {
        this.rollNumber = rollNumber;
    }

    public void setScholarNumber(String scholarNumber) {
        this.scholarNumber = scholarNumber;
    }

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }
}
