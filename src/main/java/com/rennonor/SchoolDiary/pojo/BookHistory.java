/*
 * Wraps a list of borrowing records, each holding a title, three date strings and a fine, and
 * offers getters only.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class BookHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Items> items;

	public List<Items> getItems() {
		return items;
	}

	public static class Items implements Serializable {

		private String title;
		private String issuedDate;
		private String returnDate;
		private String returnedDate;
		/**
		 * Reads 0.0 when absent. It is a double, so sums of fines can carry binary rounding error.
		 */
		private double fine;

		public String getTitle() {
			return title;
		}

		public String getIssuedDate() {
			return issuedDate;
		}

		public String getReturnDate() {
			return returnDate;
		}

		public String getReturnedDate() {
			return returnedDate;
		}

		public double getFine() {
			return fine;
		}
	}
}
