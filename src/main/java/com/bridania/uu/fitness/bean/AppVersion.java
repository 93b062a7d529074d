package com.bridania.uu.fitness.bean;

/**
 * Reply of client/check_version.
 */
public class AppVersion {
    public Response response;

    public static class Response {
        /** 0 no new version, 1 a new one */
        public int update;
        public String txt;
        /** 1 forced, 2 normal */
        public int type;
        public String url;
    }
}
