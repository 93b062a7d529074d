package com.bridania.uu.fitness.bean;

/**
 * A class date of the fitness stats grid, the same thing as a class of MyClassList.
 */
public class CourseDateItem extends MyClassList.MyClass {

    public CourseDateItem(int type, String date) {
        setType(type);
        times = date;
    }

    public void setType(int type) {
        this.type = String.valueOf(type);
    }
}
