/*
 * Holds one child's fees for an academic year: the total, a loan-offer flag with its URL, the
 * payments made and LoanData entries, each with a title, info text, logo URL and link. Only the
 * payments list can be replaced after the object exists; every other value has a getter alone.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class FeesData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long childId;
	private UserResponse.AcademicYears academicYear;
	/**
	 * A double, so binary rounding applies: adding 0.1 and 0.2 gives 0.30000000000000004, so round
	 * before showing or comparing amounts.
	 */
	private double totalFees;
	private boolean showLoanOption;
	private String loanURL;
	private ArrayList<Payment> payments;
	/**
	 * Null until the field is written, since no setter exists; check before iterating.
	 */
	private ArrayList<LoanData> loanInfos;

	public long getChildId() {
		return childId;
	}

	public UserResponse.AcademicYears getAcademicYear() {
		return academicYear;
	}

	public double getTotalFees() {
		return totalFees;
	}

	public boolean getShowLoanOption() {
		return showLoanOption;
	}

	public String getLoanURL() {
		return loanURL;
	}

	public ArrayList<Payment> getPayments() {
		return payments;
	}

	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}

	public ArrayList<LoanData> getLoanInfos() {
		return loanInfos;
	}

	public static class LoanData implements Serializable {

		private String title;
		private String info;
		private String logoUrl;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getInfo() {
			return info;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public String getUrl() {
			return url;
		}
	}
}
