/*
 * Serializable holder for a child id, a rating kept as text and a list of header strings.
 * getRating turns the rating text into an int.
 */
package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class DayCareHeader implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private long childId;
	
	
	private String rating;
	
	private ArrayList<String> headers;
	

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	/**
	 * Returns 0 when the rating is null or empty, and also when Integer.parseInt rejects the text,
	 * logging the raw value first. For example, "4" gives 4 and "4.5" gives 0.
	 */
	public int getRating() {
		if(rating != null && !rating.isEmpty())
			try{
			return Integer.parseInt(rating);
			}catch (Exception e) {
				Logger.logger("Exception_rating = "+rating);
				e.printStackTrace();
				return 0;
			}
		
		return 0;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public ArrayList<String> getHeaders() {
		return headers;
	}

	public void setHeaders(ArrayList<String> headers) {
		this.headers = headers;
	}

	
}
