/*
 * Checks that UserUtil.setUser keeps earlier stored values for fields a later user leaves unset or
 * empty, while a set field replaces its value.
 */
package com.bridania.uu.fitness.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bridania.uu.fitness.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    @Test
    public void partialUserKeepsEarlierValues() {
        Context context = RuntimeEnvironment.getApplication();
        User full = new User();
        // Response is an inner class, so it is created through its owning User.
        full.response = full.new Response();
        full.response.uid = "1";
        full.response.sid = "s1";
        full.response.nick = "小优";
        full.response.shape = "2";
        full.response.validtime = 2000000000L;
        UserUtil.setUser(context, full);

        User partial = new User();
        partial.response = partial.new Response();
        partial.response.sid = "s2";
        // The second user leaves uid, shape and validtime unset and gives an empty nick, so all
        // four keep the first user's values. Only sid, set to s2, changes.
        partial.response.nick = "";
        UserUtil.setUser(context, partial);

        assertEquals("1", UserUtil.getUserUid(context));
        assertEquals("s2", UserUtil.getUserSid(context));
        assertEquals("小优", UserUtil.getUserNick(context));
        assertEquals("2", UserUtil.getUserShape(context));
        assertEquals(2000000000L, UserUtil.getValidTime(context));
    }
}
