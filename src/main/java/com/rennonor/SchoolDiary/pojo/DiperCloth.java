/*
 * Serializable record of one diaper or cloth event: a correlation id, a time, a reason, a flag
 * choosing diaper versus cloth, and the diaper-used, provided and used counts. The counts are kept
 * as strings. Nothing is parsed or checked, so values are stored exactly as the caller gives them.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class DiperCloth implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private int correlationId;
	
	private String time;
	
	private String reason;

	/**
	 * The accessors are isDiper() and setIsDiper(), so a bean-style reader sees them under two
	 * different property names, diper and isDiper.
	 */
	private boolean isDiper;
	
	private String diperUsed;
	
	private String providedCount; 
	
	private String usedCount;
	

	public int getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(int correlationId) {
		this.correlationId = correlationId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isDiper() {
		return isDiper;
	}

	public void setIsDiper(boolean isDiper) {
		this.isDiper = isDiper;
	}

	public String getDiperUsed() {
		return diperUsed;
	}

	public void setDiperUsed(String diperUsed) {
		this.diperUsed = diperUsed;
	}

	public String getProvidedCount() {
		return providedCount;
	}

	public void setProvidedCount(String providedCount) {
		this.providedCount = providedCount;
	}

	public String getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(String usedCount) {
		this.usedCount = usedCount;
	}
		
}
