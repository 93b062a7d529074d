/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.bridania.uu.fitness;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.bridania.uu.fitness.permission.JPUSH_MESSAGE";
    }
}
