/*
 * Holds an authorization result as a read-only tree: a status, user id and role at the top, then a
 * nested session, school and default recipient, and a list of user variants. No class here has a
 * setter or a constructor with arguments, so every field is filled from outside by reflection or
 * deserialization. An instance made with new reports null strings and lists and a user id of 0.
 */
package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Authorization implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private long userId;
	private String role;
	private Session session;
	private School school;
	private DefaultRecipient defaultRecipient;
	private List<UserVariantBasicResponse> allUsers;

	public List<UserVariantBasicResponse> getAllUsers() {
		return allUsers;
	}

	public String getStatus() {
		return status;
	}

	public long getUserId() {
		return userId;
	}

	public String getRole() {
		return role;
	}

	public Session getSession() {
		return session;
	}

	public School getSchool() {
		return school;
	}

	public DefaultRecipient getDefaultRecipient() {
		return defaultRecipient;
	}

	/**
	 * The nested classes are static, so each can be built or deserialized without an enclosing
	 * Authorization instance.
	 */
	public static class Session implements Serializable {

		private String id;

		public String getId() {
			return id;
		}
	}

	public static class School implements Serializable {

		private String name;
		private String logo;
		/**
		 * Declared as ArrayList rather than List, so any value stored here must be an ArrayList or
		 * one of its subclasses.
		 */
		private ArrayList<Module> modules;

		public ArrayList<Module> getModules() {
			return modules;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}
	}

	public static class DefaultRecipient implements Serializable {

		private String id;
		private String role;
		private String firstName;
		private String lastName;
		private String imageUrl;

		public String getId() {
			return id;
		}

		public String getRole() {
			return role;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
