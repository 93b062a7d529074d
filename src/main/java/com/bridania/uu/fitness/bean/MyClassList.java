package com.bridania.uu.fitness.bean;

import java.util.List;

/**
 * Reply of class/class_list and class/sign_in: the class dates of one lesson.
 */
public class MyClassList {
    public Response response;

    public static class Response {
        public List<MyClass> lists;
    }

    public static class MyClass {
        public int id;
        /**
         * "1" reward, "2" absent, "3" to sign in, "4" attended.
         */
        public String type;
        /**
         * The class date, e.g. "03.09".
         */
        public String times;
    }
}
