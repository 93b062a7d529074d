/*
 * Checks the first-run guide: after launch, settle and a 3000 ms advance, the guide's pager holds
 * four pages. Its start button, pressed on the last page, opens login, finishes the guide and
 * stores 776 under the preference key bulid_viersion.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends Harness {

    @Test
    public void startButtonRemembersTheGuideAndOpensLogin() {
        launch();
        settle();
        advance(3000);
        GuideActivity guide = next();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; the start button is pressed there.
        pager.setCurrentItem(3);
        click(guide, R.id.btn_guide_start);
        assertTrue(next() instanceof LoginActivity);
        assertTrue(guide.isFinishing());
        assertEquals(776, SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getInt("bulid_viersion"));
    }
}
