package com.bridania.uu.fitness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of train/lists (the guides of one type) and of train/my_train (the member's plans, paged).
 */
public class RecommendGuideBean {
    public Response response;

    public static class Response {
        /** 1 when further plans exist past this page, else 0 */
        public int more;
        public List<RecommendGuide> lists;
    }

    /**
     * One guide, or one plan of the member. Passed between screens as the "train_key" extra.
     */
    public static class RecommendGuide implements Serializable {
        private static final long serialVersionUID = 1L;
        /** the guide's id, or the plan's id in my_train */
        public String id;
        /** the guide a plan belongs to (my_train only) */
        public String train_id;
        public String name;
        /** heat of the whole guide, numeric, may be empty */
        public String heat;
        /** minutes of the whole guide; "done/total" in my_train */
        public String times;
        public String intro;
        public String equipment;
        /** number of sport steps */
        public String action;
        /** the day of a plan (my_train only) */
        public String time;
    }
}
