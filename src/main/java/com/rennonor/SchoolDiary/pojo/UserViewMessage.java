/*
 * Records who viewed a message and when: separate first, last and full names plus a read date kept
 * as an unparsed string, all exposed only through getters.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class UserViewMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    private String fullName;

    public String getFullName() {
        return fullName;
    }

    private String lastName;

    public String getLastName() {
        return lastName;
    }

    private String readDate;

    public String getReadDate() {
        return readDate;
    }
}
