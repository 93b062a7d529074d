package com.bridania.uu.fitness.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages the video and the text of a sport step; the same paging as SplashPageAdapter.
 */
public class PersonalVideoAdapter extends SplashPageAdapter {

    public PersonalVideoAdapter(List<View> pages) {
        super(pages);
    }
}
