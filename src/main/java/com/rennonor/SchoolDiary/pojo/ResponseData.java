/*
 * Pairs an integer response code with a response string; both are fixed at construction, since no
 * setters exist.
 */
package com.rennonor.SchoolDiary.pojo;

public class ResponseData {

    private int responseCode;
    private String response;

    public ResponseData(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
