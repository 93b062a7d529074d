/*
 * Tests the screen shown after a personal-trainer session. play starts the session, lets the given
 * seconds pass on the looper and finishes into the share screen. The tests then check the minutes
 * and kilojoules shown, the report posted to the stub server and the Weibo and WeChat share
 * buttons.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends Harness {

    /** Plays the session for about the given seconds, then finishes it. */
    static ShareActivity play(PersonalTrainerActivity trainer, long seconds) {
        click(trainer, R.id.btn_personal_trainer_root_play);
        // advance moves the clock in milliseconds, hence the factor of 1000.
        advance(seconds * 1000);
        return PersonalTrainerActivityTest.finishToShare(trainer);
    }

    @Test
    public void sessionIsReportedAndShared() {
        ShareActivity share = play(PersonalTrainerActivityTest.openGuide(toHome(), R.id.btn_fitness_goal_reduce_fat, 1), 152);
        // 152 s of a 10-minute guide of 120: 2 minutes, 30 kilojoules
        assertEquals("2", text(share, R.id.tv_share_fitness_time));
        // The figures match kilojoules taken from the seconds played, 152 / 600 × 120 = 30.4 shown
        // as 30, and minutes truncated, 152 / 60 shown as 2.
        assertEquals("30", text(share, R.id.tv_share_fitness_consume));
        assertEquals(1, server.list("reports").size());
        JsonObject report = server.list("reports").get(0).getAsJsonObject();
        assertEquals("1", report.get("uid").getAsString());
        assertEquals("1", report.get("id").getAsString());
        assertEquals("2", report.get("times").getAsString());
        assertEquals("30", report.get("heat").getAsString());
        assertEquals("2", report.get("action").getAsString()); // the first step and the rest after it
        // Start and end times are compared to the 152 seconds played, allowing a difference of 2.
        assertEquals(152, report.get("end_time").getAsLong() - report.get("start_time").getAsLong(), 2);

        click(share, R.id.btn_share_sina_weibo);
        idle();
        // Weibo sharing ends in the authorization-failed toast and leaves the screen open.
        assertEquals("授权失败", toast());
        assertFalse(share.isFinishing());

        click(share, R.id.btn_share_wechat);
        // The close button is hidden before the image is written, so it does not appear in the
        // shared share.jpg.
        assertEquals(View.GONE, share.findViewById(R.id.btn_share_close).getVisibility());
        assertTrue(new File(share.getCacheDir(), "share.jpg").length() > 0);
        WXEntryActivity wechatBack = next();
        idle();
        // The WeChat answer screen finishes itself, and the share screen finishes with it.
        assertTrue(wechatBack.isFinishing());
        assertTrue(share.isFinishing());
    }

    @Test
    public void minutesAndKilojoulesOnTypedAndUntypedGuides() {
        // a moment of a typed guide: both figures are at least 1
        MainActivity home = toHome();
        ShareActivity share = play(PersonalTrainerActivityTest.openGuide(home, R.id.btn_fitness_goal_reduce_fat, 1), 0);
        assertEquals("1", text(share, R.id.tv_share_fitness_time));
        assertEquals("1", text(share, R.id.tv_share_fitness_consume));

        // a plan's guide (臀腿塑形, 70 over "0/6" minutes): 130 s give 2 minutes, 25 kilojoules
        RecommendGuideActivity plans = RecommendGuideActivityTest.openPlans(home);
        ((ListView) plans.findViewById(R.id.lv_recommend_guide)).performItemClick(null, 1, 0);
        PersonalTrainerActivity trainer = next();
        settle();
        share = play(trainer, 130);
        assertEquals("2", text(share, R.id.tv_share_fitness_time));
        // The figures match 130 / 360 × 70 = 25.3 shown as 25, and 130 / 60 truncated to 2. The
        // report is the second one, for guide 6.
        assertEquals("25", text(share, R.id.tv_share_fitness_consume));
        assertEquals("6", server.list("reports").get(1).getAsJsonObject().get("id").getAsString());
    }
}
