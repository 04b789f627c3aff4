package com.rennonor.SchoolDiary.util;

/** The error an AsyncTask returns from doInBackground in place of its result. */
public class ErrorMessages {

    private final String message;

    public ErrorMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
