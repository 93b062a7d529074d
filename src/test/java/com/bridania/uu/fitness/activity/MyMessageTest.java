/*
 * Drives the message list screen, opened from the user center, against the stub server's
 * "messages" collection. One test pages down to the end and then pulls in a newer row. One checks
 * that pulling in more new rows than a single refresh brings loses none and repeats none. One
 * opens an empty collection. Helpers read the shown ids from the list's wrapped adapter and
 * compare them, whole, with descending id ranges, so any gap, repeat or misordering fails.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.MyMessageListItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMessageTest extends Harness {

    private static MyMessageActivity toMessages() {
        click(UserCenterTest.toUserCenter(), R.id.rl_user_center_my_msg);
        MyMessageActivity messages = next();
        // Lets the first page load before the caller reads the list.
        settle();
        return messages;
    }

    /** The ids of the listed messages, top to bottom. */
    private static List<String> ids(MyMessageActivity messages) {
        ListView list = (ListView) messages.findViewById(R.id.lv_my_message_list);
        // Unwraps the header-and-footer adapter so the loading footer never counts as a row. Every
        // wrapped item must be a MyMessage, or the cast fails.
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((MyMessageListItem.Response.MyMessage) adapter.getItem(i)).getId());
        }
        return ids;
    }

    /**
     * Descending and inclusive: range(12, 3) gives the ten ids 12 down to 3. If from is below to,
     * the list comes back empty.
     */
    private static List<String> range(int from, int to) {
        List<String> ids = new ArrayList<String>();
        for (int id = from; id >= to; id--) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    private static void scrollToEnd(MyMessageActivity messages) {
        ListView list = (ListView) messages.findViewById(R.id.lv_my_message_list);
        // Selecting the last position, footer included, is what brings the list to its end.
        list.setSelection(list.getCount() - 1);
        idle();
        settle();
    }

    /** Pulls the list down from its top far enough to refresh, and lets go. */
    private static void pull(MyMessageActivity messages) {
        ListView list = (ListView) messages.findViewById(R.id.lv_my_message_list);
        list.setSelection(0);
        idle();
        // Every event uses the one time t as both down time and event time. x stays at 100 while y
        // goes 10, 100, 250, 400, a drag of 390 pixels before the release.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            MotionEvent event = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives the refresh a second of clock time before the fetch is settled.
        advance(1000);
        settle();
    }

    private static void addMessages(int from, int to) {
        for (int id = from; id <= to; id++) {
            JsonObject message = new JsonObject();
            message.addProperty("id", String.valueOf(id));
            message.addProperty("uid", "1");
            message.addProperty("name", "新消息" + id);
            message.addProperty("description", "");
            // The time is offset by id, so a higher id is always newer; id 13 lands 87 seconds
            // before the stub server's now.
            message.addProperty("time", StubServer.now() - 100 + id);
            server.list("messages").add(message);
        }
    }

    @Test
    public void pagesToTheEndAndPullPrependsNewer() {
        MyMessageActivity messages = toMessages();
        // The first page holds ten rows.
        assertEquals(range(12, 3), ids(messages));
        scrollToEnd(messages);
        assertEquals(range(12, 1), ids(messages));
        // A second scroll with nothing left fetches no row, but it shows the end-of-list toast and
        // drops the footer.
        scrollToEnd(messages);
        assertEquals("已全部加载完成", toast());
        assertEquals(0, ((ListView) messages.findViewById(R.id.lv_my_message_list)).getFooterViewsCount());
        addMessages(13, 13);
        pull(messages);
        assertEquals(range(13, 1), ids(messages));
    }

    @Test
    public void pagingFlagsLoseAndRepeatNoRow() {
        MyMessageActivity messages = toMessages();
        scrollToEnd(messages);
        addMessages(13, 24);
        pull(messages);
        // The first pull brings ten of the twelve new rows, 13 to 22, and the second brings 23 and
        // 24. Each whole-list comparison shows that none is missing or doubled.
        assertEquals(range(22, 1), ids(messages));
        pull(messages);
        assertEquals(range(24, 1), ids(messages));
    }

    @Test
    public void noMessagesShowsTheEmptyView() {
        // Replaces the seeded messages with an empty array before the screen asks for them.
        server.state().add("messages", new com.google.gson.JsonArray());
        MyMessageActivity messages = toMessages();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_my_message_empty).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.lv_my_message_list).getVisibility());
    }
}
