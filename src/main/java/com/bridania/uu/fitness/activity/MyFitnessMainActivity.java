/*
 * Builds the 我的健身 screen as a ListView whose first header is a ViewFlipper of three seven-column
 * month grids, whose second header is the "my courses" title, and whose rows come from mRows.
 * onCreate gives every grid adapter the same mSelected, mPlanDays and WeakHandler, then posts one
 * course request and asks for the first plan page. initDataOnSucess routes each reply by URL:
 * courses replace mCourses, while plans are appended page after page for as long as the server
 * reports more, and each page redraws the calendar marks. Both reply paths end in fillRows. The
 * month buttons rotate the flipper and call showMonths, so the shown grid holds mMonth.
 */
package com.bridania.uu.fitness.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.CalendarGridViewAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.listener.GestureListener;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.WeakHandler;
import com.bridania.uu.fitness.view.MyFitnessGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的健身: the month calendar with the member's plan days marked, then "my courses": the plans
 * row and the member's courses. The three month grids (previous, current, next) sit in a
 * ViewFlipper; a month step flips to the neighbour and points the grid out of sight at the new
 * neighbour month.
 */
public class MyFitnessMainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Points at the screen most recently created; it is set in onCreate.
     */
    public static MyFitnessMainActivity instance;
    private static final String MY_CLASS_URL = "http://203.0.113.10:80/index.php?r=api/class/my_class";
    private static final String MY_TRAIN_URL = "http://203.0.113.10:80/index.php?r=api/train/my_train";
    /**
     * Page size sent with each train/my_train request.
     */
    private static final int REQUEST_COUNT = 10;
    private Button btn_my_fitness_main_title_back;
    private Button btn_calendar_header_left;
    private Button btn_calendar_header_right;
    private TextView tv_calendar_header;
    private ListView mListView;
    private ViewFlipper mViewFlipper;
    /**
     * Indexed like the flipper's children: grid i is child i and is driven by adapter i.
     */
    private GridView[] mGridViews = new GridView[3];
    private CalendarGridViewAdapter[] mAdapters = new CalendarGridViewAdapter[3];
    private GestureDetector mGestureDetector;
    // The 1st of the month shown.
    private Calendar mMonth = Calendar.getInstance();
    // The picked day, shared with the adapters and the gesture listener.
    private Calendar mSelected = Calendar.getInstance();
    /**
     * The "yyyy-MM-dd" days that hold at least one plan; as a set, several plans on one day give
     * one entry. All three adapters get this same set object, so adding to it and then notifying
     * them updates the red points.
     */
    private Set<String> mPlanDays = new HashSet<String>();
    /**
     * Every plan page received so far, in arrival order; the last item's id is the cursor for the
     * next page.
     */
    private List<MyFitnessData.Item> mPlans = new ArrayList<MyFitnessData.Item>();
    /**
     * Replaced whole by each course reply; onItemClick reads courses from it by list position.
     */
    private List<MyFitnessData.Item> mCourses = new ArrayList<MyFitnessData.Item>();
    /**
     * Backs mRowAdapter; the name, time and notify keys of each map fill the row's three text
     * views.
     */
    private List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
    private SimpleAdapter mRowAdapter;
    /**
     * The day key format; plan.time, mPlanDays and the adapters' marks are all compared as strings
     * in this form.
     */
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private WeakHandler mShowDialogHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is taken as the dialog's text; messages with any other arg1 are consumed and
            // ignored.
            if (msg.arg1 == 2) {
                showDayDialog((String) msg.obj);
            }
            return true;
        }
    });

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch on any grid goes to whichever detector showMonths built last, so gestures
            // follow the shown month.
            return mGestureDetector.onTouchEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Starting on the 1st keeps every month step on a 1st; from a 31st, Calendar.add would
        // clamp to 30 or 28 and the day would drift.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        // mViewFlipper and mListView are assigned only in findViews, so this loop relies on the
        // base onCreate having run it. Three grids cover the shown month and one neighbour on each
        // side.
        for (int i = 0; i < 3; i++) {
            mGridViews[i] = new MyFitnessGridView(mContext);
            mGridViews[i].setNumColumns(7);
            mGridViews[i].setOnTouchListener(mTouchListener);
            mAdapters[i] = new CalendarGridViewAdapter(mContext, mSelected, mPlanDays, mShowDialogHandler);
            mGridViews[i].setAdapter(mAdapters[i]);
            mViewFlipper.addView(mGridViews[i]);
        }
        // Runs after all three children are added, with child 0 shown, so adapters 2, 0 and 1 get
        // the previous, current and next months.
        showMonths();
        // Header positions: 0 is the calendar, added as not selectable, and 1 is the course title;
        // onItemClick counts from these. Both are added before setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(mViewFlipper, null, false);
        mListView.addHeaderView(View.inflate(mContext, R.layout.my_fitness_main_my_course_title, null));
        mRowAdapter = new SimpleAdapter(mContext, mRows, R.layout.my_fitness_main_list_item,
                new String[] { "name", "time", "notify" }, new int[] { R.id.tv_my_fitness_main_item_course_name,
                        R.id.tv_my_fitness_main_item_next_course_time, R.id.tv_my_fitness_main_item_course_notify });
        mListView.setAdapter(mRowAdapter);
        // Shows the plans row at once, with no next day and zero plans, before any reply arrives.
        fillRows();
        initDataByPost(MY_CLASS_URL, GsonUtil.getJSONObjectForUSer(getApplicationContext(), new JSONObject()));
        // null asks for the first plan page; later pages are chained from initDataOnSucess.
        sendMyTrain(null);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_fitness_main;
    }

    @Override
    protected void findViews() {
        btn_my_fitness_main_title_back = (Button) findViewById(R.id.btn_my_fitness_main_title_back);
        btn_calendar_header_left = (Button) findViewById(R.id.btn_calendar_header_left);
        btn_calendar_header_right = (Button) findViewById(R.id.btn_calendar_header_right);
        tv_calendar_header = (TextView) findViewById(R.id.tv_calendar_header);
        mListView = (ListView) findViewById(android.R.id.list);
        mViewFlipper = (ViewFlipper) View.inflate(mContext, R.layout.my_fitness_main_viewheader, null);
    }

    @Override
    protected void setListensers() {
        btn_my_fitness_main_title_back.setOnClickListener(this);
        btn_calendar_header_left.setOnClickListener(this);
        btn_calendar_header_right.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    public void gotoNextMonth() {
        mMonth.add(Calendar.MONTH, 1);
        mViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
        mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
        // Flipper children wrap around, so showNext from child 2 returns to child 0; showMonths
        // then re-aims the grid that is now off-screen on the far side.
        mViewFlipper.showNext();
        showMonths();
    }

    public void gotoPrevMonth() {
        mMonth.add(Calendar.MONTH, -1);
        mViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
        mViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
        mViewFlipper.showPrevious();
        showMonths();
    }

    /**
     * Points the shown grid at mMonth and its two neighbours at the months around it, and lets the
     * gesture listener work on the shown grid.
     */
    private void showMonths() {
        // (current + i + 3) % 3 wraps the neighbours around the three grids: with child 2 shown, i
        // = 1 gives grid 0 the next month and i = -1 gives grid 1 the previous one.
        int current = mViewFlipper.getDisplayedChild();
        for (int i = -1; i <= 1; i++) {
            Calendar month = (Calendar) mMonth.clone();
            month.add(Calendar.MONTH, i);
            mAdapters[(current + i + 3) % 3].setMonth(month);
        }
        // A new detector is built on each step, so the listener gets the shown grid and the shown,
        // previous and next adapters in that order; (current + 2) % 3 is current - 1 wrapped.
        mGestureDetector = new GestureDetector(mContext, new GestureListener(mGridViews[current], mSelected,
                mAdapters[current], mAdapters[(current + 2) % 3], mAdapters[(current + 1) % 3]));
        tv_calendar_header.setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(mMonth.getTime()));
    }

    /**
     * The picked day and the names of its plans.
     */
    public String getMsgStr() {
        // Plans are matched by comparing this string with each plan.time.
        String day = mDayFormat.format(mSelected.getTime());
        StringBuilder msg = new StringBuilder(day);
        for (MyFitnessData.Item plan : mPlans) {
            if (day.equals(plan.time)) {
                msg.append("\n").append(plan.name);
            }
        }
        // mPlanDays is filled from the same replies as mPlans, so this adds the no-plan line only
        // when the loop added no name.
        if (!mPlanDays.contains(day)) {
            msg.append("\n暂无训练计划");
        }
        return msg.toString();
    }

    /**
     * Remembers the picked day for train/add_train and offers to add a plan on it.
     */
    private void showDayDialog(String msgStr) {
        // The picked day is stored as "yyyy-MM" under year-month and "dd" under clicked_day. It is
        // taken from mSelected, not from the dialog text, and is written before the dialog shows,
        // even if it is then cancelled.
        SharedPreferencesUtil.getInstance(mContext).putString("year-month",
                new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(mSelected.getTime()));
        SharedPreferencesUtil.getInstance(mContext).putString("clicked_day",
                new SimpleDateFormat("dd", Locale.CHINA).format(mSelected.getTime()));
        View view = View.inflate(mContext, R.layout.calendar_pop_dialog, null);
        ((TextView) view.findViewById(R.id.tv_calendar_dialog)).setText(msgStr);
        new AlertDialog.Builder(mContext).setView(view)
                .setPositiveButton("添加训练计划", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, FitnessGoalActivity.class);
                        intent.putExtra("set_calendar_data", "set_calendar_data");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }).setNegativeButton(R.string.my_fitness_punch_dialog_cancel, null).show();
    }

    /**
     * Asks for the first page of plans (lastId null) or the page after lastId.
     */
    private void sendMyTrain(String lastId) {
        JSONObject request = new JSONObject();
        try {
            request.put("count", REQUEST_COUNT);
            // flag 0 with last_id 0 asks for the first page; flag 1 with the last id asks for the
            // page after it.
            request.put("flag", lastId == null ? 0 : 1);
            request.put("last_id", lastId == null ? 0 : lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initDataByPost(MY_TRAIN_URL, GsonUtil.getJSONObjectForUSer(getApplicationContext(), request));
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        MyFitnessData data = GsonUtil.json2bean(result, MyFitnessData.class);
        // A failed reply has no list, and changes nothing shown.
        if (data == null || data.response == null || data.response.lists == null) {
            return;
        }
        // Any URL other than the course one is handled as a plan page.
        if (url.equals(MY_CLASS_URL)) {
            mCourses = data.response.lists;
        } else {
            // Every page of plans is fetched, so that every plan day gets its mark.
            mPlans.addAll(data.response.lists);
            for (MyFitnessData.Item plan : data.response.lists) {
                mPlanDays.add(plan.time);
            }
            // Paging continues from the last plan received; each page triggers at most one further
            // request, and the chain ends when more is anything but 1 or a reply has no list.
            if (data.response.more == 1) {
                sendMyTrain(mPlans.get(mPlans.size() - 1).id);
            }
            // The adapters share mPlanDays but only redraw when notified.
            for (CalendarGridViewAdapter adapter : mAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
        // Runs for both kinds of reply, so the plan count and the course rows stay current.
        fillRows();
    }

    /**
     * The plans row with the next plan day, then one row per course with its next class time.
     */
    private void fillRows() {
        // "yyyy-MM-dd" strings compare like the days they name, because every field is zero-padded
        // and the year comes first. Example: with plans yesterday, in two days and in five days,
        // the loop keeps the one in two days; with none from today on, nextPlanDay stays empty.
        String today = mDayFormat.format(new Date());
        String nextPlanDay = "";
        for (MyFitnessData.Item plan : mPlans) {
            if (plan.time.compareTo(today) >= 0 && (nextPlanDay.length() == 0 || plan.time.compareTo(nextPlanDay) < 0)) {
                nextPlanDay = plan.time;
            }
        }
        // Cleared and refilled in place, because mRowAdapter holds this same list.
        mRows.clear();
        mRows.add(row(getString(R.string.my_fitness_main_activity_fitness_self), nextPlanDay,
                mPlans.size() + "个训练计划"));
        for (MyFitnessData.Item course : mCourses) {
            mRows.add(row(course.name, course.class_time, course.status));
        }
        mRowAdapter.notifyDataSetChanged();
    }

    private Map<String, String> row(String name, String time, String notify) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", name);
        row.put("time", time);
        row.put("notify", notify);
        return row;
    }

    /**
     * Position 1 is the "my courses" title, which opens the fitness stats; 2 the plans row; then the
     * courses.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position == 1) {
            intent = new Intent(mContext, MyFitnessActivity.class);
        } else if (position == 2) {
            intent = new Intent(mContext, RecommendGuideActivity.class);
        } else {
            intent = new Intent(mContext, CourseAppraiseActivity.class);
            // Courses start at position 3, after the two headers and the plans row, so position 3
            // is mCourses index 0.
            intent.putExtra("lesson_id", mCourses.get(position - 3).id);
            intent.putExtra("lesson_name", mCourses.get(position - 3).name);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_my_fitness_main_title_back:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            break;
        case R.id.btn_calendar_header_left:
            gotoPrevMonth();
            break;
        case R.id.btn_calendar_header_right:
            gotoNextMonth();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the title back button, with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reply of class/my_class (courses: id, name, status, class_time = the next class time) and of
     * train/my_train (plans: id, name, time = the plan's day "yyyy-MM-dd").
     */
    public static class MyFitnessData {
        /**
         * Gson fills these public fields by name, so the names must match the JSON keys.
         */
        public Response response;

        public static class Response {
            /**
             * 1 when another plan page follows.
             */
            public int more;
            public List<Item> lists;
        }

        public static class Item {
            public String id;
            public String name;
            public String status;
            public String class_time;
            /**
             * The plan's day, which is also its key in mPlanDays.
             */
            public String time;
        }
    }
}
