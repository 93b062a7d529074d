package com.bridania.uu.fitness.bean;

/**
 * Reply of client/boot.
 */
public class ClientBoot {
    public Response response;

    public static class Response {
        /** 0 maintenance, 1 normal, 2 logged in elsewhere */
        public int status;
        public String txt;
    }
}
