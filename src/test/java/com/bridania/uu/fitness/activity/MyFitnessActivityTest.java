/*
 * Opens the fitness stats screen from row 1 of the fitness hub list and checks its course-date
 * grid, read through cells as state:date pairs. Tapping the fifth cell's state icon turns it from
 * to-sign-in (3) to attended (4), and the details button starts StatisticsActivity.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFitnessActivityTest extends Harness {

    static MyFitnessActivity toStats() {
        MyFitnessMainActivity hub = MyFitnessMainActivityTest.toHub();
        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        return next();
    }

    @Test
    public void courseDatesShowAndASignInTapMarksThatDateAttended() {
        MyFitnessActivity stats = toStats();
        String before = "1:03.02 2:03.06 1:03.15 1:03.15 3:04.09 4:03.13 4:03.16 4:03.18 4:03.20 4:03.22";
        assertEquals(before, MyFitnessPunchTheClockActivityTest.cells(stats, R.id.gv_my_fitness_course_date));
        GridView grid = (GridView) stats.findViewById(R.id.gv_my_fitness_course_date);
        // Child 4 is the fifth pair, 3:04.09, the only to-sign-in cell, so the expected string
        // differs from before in that one pair.
        grid.getChildAt(4).findViewById(R.id.iv_adapter_course_date_state).performClick();
        idle();
        assertEquals(before.replace("3:04.09", "4:04.09"),
                MyFitnessPunchTheClockActivityTest.cells(stats, R.id.gv_my_fitness_course_date));

        click(stats, R.id.btn_my_fitness_look_details);
        // The started class is read from the next intent rather than through next().
        assertEquals(StatisticsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
