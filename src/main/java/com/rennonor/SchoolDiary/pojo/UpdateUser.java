/*
 * Carries one user-update payload as a mutable, serializable bean: the user's own Profile, up to
 * three related Profiles for father, mother and guardian, and a list of Child entries. Every field
 * starts null and changes only through its setter. Getters hand back the stored objects
 * themselves, so a caller who edits a returned list changes this payload.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Profile user;

    public Profile getUser() {
        return user;
    }

    public void setUser(Profile user) {
        this.user = user;
    }

    private Profile father;

    public Profile getFather() {
        return father;
    }

    public void setFather(Profile father) {
        this.father = father;
    }

    private Profile mother;

    public Profile getMother() {
        return mother;
    }

    public void setMother(Profile mother) {
        this.mother = mother;
    }

    private Profile guardian;

    public Profile getGuardian() {
        return guardian;
    }

    public void setGuardian(Profile guardian) {
        this.guardian = guardian;
    }

    private ArrayList<Child> children;

    public ArrayList<Child> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    /**
     * Its three constants have ordinals 0, 1 and 2 in the order written, and nothing in this class
     * stores one.
     */
    public enum PrimaryParent {
        Father, Mother, Guardian
    }
}
