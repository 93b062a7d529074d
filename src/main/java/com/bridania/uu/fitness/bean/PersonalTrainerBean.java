package com.bridania.uu.fitness.bean;

/**
 * One step of a guide: type "1" is a sport step with its video and point texts, any other type a
 * rest step.
 */
public class PersonalTrainerBean {
    private String type;
    private String title;
    /** seconds the step lasts */
    private long time;
    /** the video of a sport step */
    private String resource;
    private Point point;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getResource() {
        return resource;
    }

    public Point getPoint() {
        return point;
    }

    /**
     * The texts of a sport step: starting position, body part, how to do it.
     */
    public static class Point {
        private String start;
        private String part;
        private String action;

        public String getStart() {
            return start;
        }

        public String getPart() {
            return part;
        }

        public String getAction() {
            return action;
        }
    }
}
