/*
 * Serializable per-child daycare record: a child id plus one Header per daycare category, each
 * Header holding a display name, a key and a list of FieldEntry values. Gson reads and writes each
 * category field under the short JSON key given in its SerializedName annotation instead of the
 * Java field name. The fields can therefore be renamed freely, but the annotation strings must
 * match what the other side sends. Any category missing from the JSON stays null, so callers must
 * check a Header before reading its fields.
 */
package com.rennonor.SchoolDiary.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DayCareBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field has no annotation, so Gson uses the field name childId as its JSON key.
	 */
	private long childId;

	/**
	 * Each annotation string below is the exact JSON key for its field. Changing one makes Gson
	 * leave that field null on input and write the new key on output. The Java field name never
	 * appears on the wire.
	 */
	@SerializedName("s9d7za")
	private Header activities;

	@SerializedName("m97ekj")
	private Header media;

	@SerializedName("r3jw8z")
	private Header starRating;

	@SerializedName("b8ed7f")
	private Header moods;

	@SerializedName("a39vrr")
	private Header checkIn;

	@SerializedName("a38jdg")
	private Header checkOut;

	@SerializedName("3g1wg5")
	private Header breakfast;

	@SerializedName("efh2t5")
	private Header snacksAM;

	@SerializedName("wq3vto")
	private Header snacksPM;

	@SerializedName("dc22gh")
	private Header lunch;

	@SerializedName("ee21ui")
	private Header dinner;

	@SerializedName("bgd33q")
	private Header water;

	@SerializedName("cb26j9")
	private Header juice;

	@SerializedName("swk1l3")
	private Header milk;

	@SerializedName("vf3h9q")
	private Header soup;

	/**
	 * Keys may begin with digits; they are plain JSON object keys, so Java identifier rules do not
	 * apply to them.
	 */
	@SerializedName("03e032")
	private Header diaper;

	@SerializedName("2a4486")
	private Header cloth;

	@SerializedName("cfe767")
	private Header accident;

	@SerializedName("ba0a08")
	private Header medication;

	@SerializedName("a3dca6")
	private Header nap;

	@SerializedName("0fda61")
	private Header whatILearned;

	/**
	 * This is the last category. Adding a category needs both a Header field with its own
	 * annotation key and a getter and setter pair, as each existing one has.
	 */
	@SerializedName("f3b605")
	private Header request;

	/**
	 * This static nested type is shared by every category field. Check-in, meals, nap and the rest
	 * all use this same shape and differ only in content.
	 */
	public static class Header implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String key;

		/**
		 * List of entries for this category, as received or set. It is returned without copying,
		 * so changes made through the getter alter this Header.
		 */
		private ArrayList<FieldEntry> fields;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public ArrayList<FieldEntry> getFields() {
			return fields;
		}

		public void setFields(ArrayList<FieldEntry> fields) {
			this.fields = fields;
		}

	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public Header getActivities() {
		return activities;
	}

	public void setActivities(Header activities) {
		this.activities = activities;
	}

	public Header getMedia() {
		return media;
	}

	public void setMedia(Header media) {
		this.media = media;
	}

	public Header getStarRating() {
		return starRating;
	}

	public void setStarRating(Header starRating) {
		this.starRating = starRating;
	}

	public Header getMoods() {
		return moods;
	}

	public void setMoods(Header moods) {
		this.moods = moods;
	}

	public Header getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(Header checkIn) {
		this.checkIn = checkIn;
	}

	public Header getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(Header checkOut) {
		this.checkOut = checkOut;
	}

	public Header getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(Header breakfast) {
		this.breakfast = breakfast;
	}

	public Header getSnacksAM() {
		return snacksAM;
	}

	public void setSnacksAM(Header snacksAM) {
		this.snacksAM = snacksAM;
	}

	public Header getSnacksPM() {
		return snacksPM;
	}

	public void setSnacksPM(Header snacksPM) {
		this.snacksPM = snacksPM;
	}

	public Header getLunch() {
		return lunch;
	}

	public void setLunch(Header lunch) {
		this.lunch = lunch;
	}

	public Header getDinner() {
		return dinner;
	}

	public void setDinner(Header dinner) {
		this.dinner = dinner;
	}

	public Header getWater() {
		return water;
	}

	public void setWater(Header water) {
		this.water = water;
	}

	public Header getJuice() {
		return juice;
	}

	public void setJuice(Header juice) {
		this.juice = juice;
	}

	public Header getMilk() {
		return milk;
	}

	public void setMilk(Header milk) {
		this.milk = milk;
	}

	public Header getSoup() {
		return soup;
	}

	public void setSoup(Header soup) {
		this.soup = soup;
	}

	public Header getDiaper() {
		return diaper;
	}

	public void setDiaper(Header diaper) {
		this.diaper = diaper;
	}

	public Header getCloth() {
		return cloth;
	}

	public void setCloth(Header cloth) {
		this.cloth = cloth;
	}

	public Header getAccident() {
		return accident;
	}

	public void setAccident(Header accident) {
		this.accident = accident;
	}

	public Header getMedication() {
		return medication;
	}

	public void setMedication(Header medication) {
		this.medication = medication;
	}

	public Header getNap() {
		return nap;
	}

	public void setNap(Header nap) {
		this.nap = nap;
	}

	public Header getWhatILearned() {
		return whatILearned;
	}

	public void setWhatILearned(Header whatILearned) {
		this.whatILearned = whatILearned;
	}

	public Header getRequest() {
		return request;
	}

	public void setRequest(Header request) {
		this.request = request;
	}

}
