/*
 * Mirrors the lesson list as nested public fields: the response holds lessons, each lesson one
 * Detail, each detail one Teacher. Only Detail and Teacher are Serializable; Lesson and Response
 * are not, so a whole Lesson can't be put in an Intent as a Serializable extra.
 */
package com.bridania.uu.fitness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of lesson/lists. Detail and Teacher are passed between screens, so they are Serializable.
 */
public class LessonBean {
    public Response response;

    public static class Response {
        public List<Lesson> lists;
    }

    public static class Lesson {
        public String id;
        public String name;
        public String intro;
        /** "报名中" while sign-up is open */
        public String status;
        public Detail detail;
    }

    public static class Detail implements Serializable {
        /**
         * A fixed serialVersionUID keeps a serialized Detail readable after compatible changes to
         * the class.
         */
        private static final long serialVersionUID = 1L;
        public String title;
        public String content;
        public String address;
        public String rules;
        public String notice;
        public String start_time;
        public String duration;
        public String times;
        /** numbers sent as text */
        public String sign_num;
        public String require_num;
        public String price;
        public String lng;
        public String lat;
        /**
         * Teacher must be Serializable too, or serializing a Detail fails with
         * NotSerializableException.
         */
        public Teacher teacher;
    }

    public static class Teacher implements Serializable {
        private static final long serialVersionUID = 1L;
        public String avatar;
        public String teacher_name;
        /** "1" man, "2" woman */
        public String gender;
        public String age;
        public String city;
        public String experience;
        public String skill;
        public String intro;
        /**
         * The list object itself must also be serializable, such as an ArrayList, for a Teacher to
         * serialize.
         */
        public List<String> aptitude;
    }
}
