/*
 * Read-only description of a book: title, author, type, page count, publisher, place and date of
 * publication, and ISBN. Nothing in the class assigns these fields, so they are filled from
 * outside, and pages reads 0 when unset.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class BookInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String author;
	private String type;
	private int pages;
	private String publisher;
	private String placeOfPublication;
	private String dateOfPublication;
	private String isbn;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getType() {
		return type;
	}

	public int getPages() {
		return pages;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPlaceOfPublication() {
		return placeOfPublication;
	}

	public String getDateOfPublication() {
		return dateOfPublication;
	}

	public String getIsbn() {
		return isbn;
	}
}
