/*
 * Holds a signed-in user's profile and settings in one object: identity, contact details, branch
 * and locale data, academic years, modules, permission codes and children. Apart from setId and
 * the address setters, the class exposes only getters, so its values must be written into the
 * fields from outside these methods. A fresh instance has null for objects and 0 or false for
 * primitives. The nested AcademicYears, Address and PaymentGatewaysV2 types are Serializable too,
 * because serializing a UserResponse descends into each non-null field value.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserResponse implements Serializable {

    private static final long serialVersionUID = 1L;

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

    private String middleName;

    public String getMiddleName() {
        return middleName;
    }

    private String lastName;

    public String getLastName() {
        return lastName;
    }

    private String role;

    public String getRole() {
        return role;
    }

    private String sex;

    public String getSex() {
        return sex;
    }

    private String dateOfBirth;

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    private MyContact.Phone phone;

    public MyContact.Phone getPhone() {
        return phone;
    }

    private Address address;

    public Address getAddress() {
        return address;
    }

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    private String largeImageUrl;

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    private String locale;

    public String getLocale() {
        return locale;
    }

    private String membershipStatus;

    public String getMembershipStatus() {
        return membershipStatus;
    }

    private String vcBaseUrl;

    public String getVcBaseUrl() {
        return vcBaseUrl;
    }

    private long schoolBranchId;

    public long getSchoolBranchId() {
        return schoolBranchId;
    }

    /**
     * Boxed, unlike the primitive id and schoolBranchId, so an absent value stays null rather than
     * 0; unboxing it into an int throws NullPointerException.
     */
    private Integer timeZoneOffset;

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    private Float mapMaxZoomLevel;

    public Float getMapMaxZoomLevel() {
        return mapMaxZoomLevel;
    }

    /**
     * Also boxed: assigning getIsCollege() to a plain boolean throws NullPointerException when the
     * value is unset.
     */
    private Boolean isCollege;

    public Boolean getIsCollege() {
        return isCollege;
    }

    /**
     * Primitive, so an unset value reads as false.
     */
    private boolean showControlNumber;

    public boolean getShowControlNumber() {
        return showControlNumber;
    }

    private List<AcademicYears> academicYears;

    public List<AcademicYears> getAcademicYears() {
        return academicYears;
    }

    private ArrayList<Module> modules;

    public ArrayList<Module> getModules() {
        return modules;
    }

    /**
     * Each entry is a plain integer code; this class does no lookup or validation on them.
     */
    private List<Integer> permissions;

    public List<Integer> getPermissions() {
        return permissions;
    }

    private List<String> ignoreRoles;

    public List<String> getIgnoreRoles() {
        return ignoreRoles;
    }

    private ArrayList<ChildResponse> children;

    public ArrayList<ChildResponse> getChildren() {
        return children;
    }

    /**
     * One academic year entry; isCurrentYear() reads the field of the same name, and nothing here
     * checks how many entries in a list have it set.
     */
    public static class AcademicYears implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public long getId() {
            return id;
        }

        private String label;

        public String getLabel() {
            return label;
        }

        private boolean isCurrentYear;

        public boolean isCurrentYear() {
            return isCurrentYear;
        }
    }

    /**
     * Mutable apart from country, which has only a getter, so copying an address through the
     * setters leaves country null on the copy.
     */
    public static class Address implements Serializable {

        private static final long serialVersionUID = 1L;

        private String street;

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        private String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        private String country;

        public String getCountry() {
            return country;
        }

        private String zip;

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }
    }

    /**
     * Gateway name and two URLs, all strings readable only through getters, with no parsing or
     * checks here.
     */
    public static class PaymentGatewaysV2 implements Serializable {

        private static final long serialVersionUID = 1L;

        private String paymentGateway;

        public String getPaymentGateway() {
            return paymentGateway;
        }

        private String webUrl;

        public String getWebUrl() {
            return webUrl;
        }

        private String returnUrl;

        public String getReturnUrl() {
            return returnUrl;
        }
    }
}
