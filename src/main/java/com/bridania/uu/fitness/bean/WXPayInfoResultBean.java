/*
 * Response is read only through getResponse(), which returns null when nothing filled the field.
 */
package com.bridania.uu.fitness.bean;

/**
 * Reply of lesson/wxorderquery.
 */
public class WXPayInfoResultBean {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /** "1" paid */
        public String status;
    }
}
