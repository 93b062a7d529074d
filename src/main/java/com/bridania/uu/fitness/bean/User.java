package com.bridania.uu.fitness.bean;

/**
 * Reply of user/login and user/profile; also the user kept on the phone.
 */
public class User {
    public int ret;
    public Response response;

    public class Response {
        public String uid;
        public String sid;
        /** end of the session, unix seconds */
        public long validtime;
        public String mobile;
        public String avatar;
        public String nick;
        public String age;
        public String shape;
        public String level;
        public String gender;
    }
}
