/*
 * One page of the message list. Response and MyMessage expose their private fields only through
 * getters and have no setters, so the values come only from whatever builds the objects from the
 * reply.
 */
package com.bridania.uu.fitness.bean;

import java.util.ArrayList;

/**
 * Reply of user/message_lists: one page of messages, newest first.
 */
public class MyMessageListItem {
    public Response response;

    public static class Response {
        /** 1 when more messages lie beyond this page */
        private int more;
        private ArrayList<MyMessage> lists;

        /**
         * A caller can load the next page while this returns 1.
         */
        public int getMore() {
            return more;
        }

        public ArrayList<MyMessage> getLists() {
            return lists;
        }

        public static class MyMessage {
            private String id;
            private String name;
            private String description;
            /** unix seconds */
            private long time;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            /**
             * In seconds; multiply by 1000 for java.util.Date, which takes milliseconds, so 60
             * becomes 60000.
             */
            public long getTime() {
                return time;
            }
        }
    }
}
