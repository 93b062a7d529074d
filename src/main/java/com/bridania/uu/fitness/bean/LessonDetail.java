package com.bridania.uu.fitness.bean;

/**
 * Reply of lesson/lesson_detail: one lesson's detail, shaped as in lesson/lists.
 */
public class LessonDetail {
    public Response response;

    public static class Response {
        public LessonBean.Detail detail;
    }
}
