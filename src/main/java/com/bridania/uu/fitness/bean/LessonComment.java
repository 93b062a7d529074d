package com.bridania.uu.fitness.bean;

import java.util.List;

/**
 * Reply of lesson/comment_lists.
 */
public class LessonComment {
    public Response response;

    public static class Response {
        /**
         * 1 when more comments lie beyond this page.
         */
        public int more;
        public List<Comment> lists;
    }

    public static class Comment {
        public String id;
        public String avatar;
        public String nick;
        /**
         * Unix seconds.
         */
        public long time;
        public String txt;
    }
}
