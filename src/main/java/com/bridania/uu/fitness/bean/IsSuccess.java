package com.bridania.uu.fitness.bean;

/**
 * Reply of user/chang_pwd and user/reset_pwd.
 */
public class IsSuccess {
    public Response response;

    public static class Response {
        /** "1" done, "2" the specific refusal of that call, else failed */
        public String status;
    }
}
