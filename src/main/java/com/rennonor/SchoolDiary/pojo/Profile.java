/*
 * Extends NewLocation with personal fields that can only be written: every method added here is a
 * setter, so a caller builds the object step by step and the values leave it through serialization
 * or reflection rather than getters.
 */
package com.rennonor.SchoolDiary.pojo;

public class Profile extends NewLocation {

    /**
     * Each serializable class in a hierarchy is versioned by its own UID, independent of any
     * superclass value.
     */
    private static final long serialVersionUID = 1L;

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    private String firstname;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    private String middleName;

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    private String lastname;

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    private String dateOfBirth;

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    private String sex;

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Uses MyContact.Phone, not ProfileData.Phone, for both numbers.
     */
    private MyContact.Phone phone;

    public void setPhone(MyContact.Phone phone) {
        this.phone = phone;
    }

    private MyContact.Phone alternatePhone;

    public void setAlternatePhone(MyContact.Phone alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    /**
     * photo is a Photo, which is a NewMessage.Media subtype.
     */
    private Photo photo;

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    private Address address;

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Adds only a serialVersionUID, so its state is exactly UserResponse.Address's.
     */
    public static class Address extends UserResponse.Address {

        private static final long serialVersionUID = 1L;
    }
}
