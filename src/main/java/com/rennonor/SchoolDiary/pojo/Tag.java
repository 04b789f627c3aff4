/*
 * Groups members under a tag with a string id, unlike the long ids of the other classes here;
 * members is a mutable ArrayList of Memb, which adds only a serialVersionUID to
 * Authorization.DefaultRecipient.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private ArrayList<Memb> members;

    public ArrayList<Memb> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Memb> members) {
        this.members = members;
    }

    public static class Memb extends Authorization.DefaultRecipient {

        private static final long serialVersionUID = 1L;
    }
}
