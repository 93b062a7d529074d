package com.bridania.uu.fitness.bean;

/**
 * Reply of user/change_avatar.
 */
public class ChangeHeadImageBean {
    public Response response;

    public static class Response {
        /** where the server keeps the new avatar */
        public String url;
    }
}
