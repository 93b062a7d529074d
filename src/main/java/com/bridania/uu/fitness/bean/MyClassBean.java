package com.bridania.uu.fitness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of class/my_class. The whole bean is passed to MyCourseActivity, so all of it is
 * Serializable.
 */
public class MyClassBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public Response response;

    public static class Response implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<MyClass> lists;
    }

    public static class MyClass implements Serializable {
        private static final long serialVersionUID = 1L;
        /** the lesson id */
        public String id;
        public String name;
        public String intro;
        public String status;
    }
}
