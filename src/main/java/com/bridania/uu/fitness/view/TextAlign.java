/*
 * Alignment bit flags, each a distinct power of two, combinable by OR.
 */
package com.bridania.uu.fitness.view;

/**
 * Text align variants
 */
public interface TextAlign {
    int LEFT = 0x01;
    int RIGHT = 0x02;
    int TOP = 0x04;
    int BOTTOM = 0x08;
    int HORIZONTAL_CENTER = 0x10;
    int VERTICAL_CENTER = 0x20;
}
