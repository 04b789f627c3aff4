/*
 * Adds only its own serialVersionUID, so it carries exactly NewMessage.Media's state.
 */
package com.rennonor.SchoolDiary.pojo;

public class Photo extends NewMessage.Media {

    private static final long serialVersionUID = 1L;
}
