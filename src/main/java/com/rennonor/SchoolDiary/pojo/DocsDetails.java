/*
 * Describes one document for selection. Name, size text and File come from the constructor and
 * cannot be changed. The selected flag starts false and changes through setSelected.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.File;
import java.io.Serializable;

public class DocsDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String size;
	private File file;
	private boolean selected;

	public DocsDetails(String name, String size, File file) {
		this.name = name;
		this.size = size;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public File getFile() {
		return file;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
