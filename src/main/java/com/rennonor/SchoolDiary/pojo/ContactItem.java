/*
 * Mutable contact-list entry holding an id, name, short name, image link, role, category and grade
 * subjects. For a child entry it also holds the grade plus the parent's id and name. Short name
 * and image link can be set but have no getter to read them back.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class ContactItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String shortName;
	private String imageUrl;
	private String role;
	private String category;
	/**
	 * A wildcard element type: callers read items only as Object and can add nothing but null, so
	 * typed access needs a cast.
	 */
	private List<?> gradeSubjects;
	/**
	 * Marks the entry as a child. Grade, parentId and parent sit beside it, but they are not
	 * cleared or checked when it changes.
	 */
	private boolean child;
	private String grade;
	private long parentId;
	private String parent;

	public long getId() {
		return id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<?> getGradeSubjects() {
		return gradeSubjects;
	}

	public void setGradeSubjects(List<?> gradeSubjects) {
		this.gradeSubjects = gradeSubjects;
	}

	public boolean isChild() {
		return child;
	}

	public void setChild(boolean child) {
		this.child = child;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
