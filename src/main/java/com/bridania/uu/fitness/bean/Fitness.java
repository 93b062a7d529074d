/*
 * Mirrors the reply's nesting: a response holding a link, a list of the member's fitness entries,
 * and one train summary.
 */
package com.bridania.uu.fitness.bean;

import java.util.List;

/**
 * Reply of user/my_plan.
 */
public class Fitness {
    public Response response;

    public static class Response {
        public String find_url;
        public List<MyFitness> myFitness;
        public MyTrain myTrain;
    }

    public static class MyFitness {
        public String name;
        public String class_time;
    }

    public static class MyTrain {
        public String heat;
    }
}
