/*
 * Serializable configuration holder for fees: an environment string, separate sign-up and sign-in
 * id and secret pairs, a vanity string and a bill generator URL. Each value is stored and returned
 * as given, with no validation, and reads as null until set.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class FeesConfigData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String environment;

	/**
	 * Sign-up and sign-in each have their own id and secret, and the getters are independent, so a
	 * caller must pick the pair that matches the flow it runs.
	 */
	private String signupId;

	private String signupSecret;

	private String signInId;

	private String signInSecret;

	private String vanity;

	private String billGeneratorURL;

	public String getSignupId() {
		return signupId;
	}

	public void setSignupId(String signupId) {
		this.signupId = signupId;
	}

	public String getSignupSecret() {
		return signupSecret;
	}

	public void setSignupSecret(String signupSecret) {
		this.signupSecret = signupSecret;
	}

	public String getSignInId() {
		return signInId;
	}

	public void setSignInId(String signInId) {
		this.signInId = signInId;
	}

	public String getSignInSecret() {
		return signInSecret;
	}

	public void setSignInSecret(String signInSecret) {
		this.signInSecret = signInSecret;
	}

	public String getVanity() {
		return vanity;
	}

	public void setVanity(String vanity) {
		this.vanity = vanity;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getBillGeneratorURL() {
		return billGeneratorURL;
	}

	public void setBillGeneratorURL(String billGeneratorURL) {
		this.billGeneratorURL = billGeneratorURL;
	}

}
