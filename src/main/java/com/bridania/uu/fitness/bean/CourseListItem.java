package com.bridania.uu.fitness.bean;

/**
 * A row of my courses, marked when it is picked for deletion.
 */
public class CourseListItem {
    public boolean isDelete;
}
