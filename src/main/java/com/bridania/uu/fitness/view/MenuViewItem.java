package com.bridania.uu.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clickable tile with a label, one per training goal on the fitness-goal screen.
 */
public class MenuViewItem extends TextView {

    public MenuViewItem(Context context) {
        super(context);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
