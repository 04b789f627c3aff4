/*
 * Pairs a storage path with a directory name, both fixed by the constructor; since there are no
 * setters, an instance keeps these values.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class CustomGallery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sdcardPath;
	private String directoryName;

	public CustomGallery(String sdcardPath, String directoryName) {
		this.sdcardPath = sdcardPath;
		this.directoryName = directoryName;
	}

	public String getSdcardPath() {
		return sdcardPath;
	}

	public String getDirectoryName() {
		return directoryName;
	}
}
