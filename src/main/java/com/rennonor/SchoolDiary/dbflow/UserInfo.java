/*
 * Holds one user's record as a DBFlow model that BaseModel can save, update or delete. Only
 * setters are public, so other classes in this package read the package-private fields directly.
 * Every field except serveruserid is a String, including birthday and child_details, so no date or
 * list parsing happens here.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

/** A contact of the school with the names of its children (table `UserInfo`). */
public class UserInfo extends BaseModel {
    /**
     * The only field that is not a String. It is a boxed Long, so it stays null until
     * setServeruserid runs.
     */
    Long serveruserid;
    String firstname;
    String middleName;
    String lastname;
    /**
     * The child names sit in one String rather than a list, so whoever writes it and whoever reads
     * it must agree on its layout.
     */
    String child_details;
    String role;
    String imageurl;
    String phonenumber;
    String emailaddress;
    /**
     * A plain String, unlike Children.dob, so any format check falls to whoever sets it.
     */
    String birthday;
    String userCategory;
    String gradeSubjects;
    String alternatePhone;
    String alternatePhoneRelation;
    String relation;
    String address;

    public void setServeruserid(Long serveruserid) {
        this.serveruserid = serveruserid;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setChild_details(String child_details) {
        this.child_details = child_details;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setUserCategory(String userCategory) {
        this.userCategory = userCategory;
    }

    public void setGradeSubjects(String gradeSubjects) {
        this.gradeSubjects = gradeSubjects;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public void setAlternatePhoneRelation(String alternatePhoneRelation) {
        this.alternatePhoneRelation = alternatePhoneRelation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
