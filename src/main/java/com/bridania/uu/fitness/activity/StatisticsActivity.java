/*
 * Shows a chart of fixed sample values for a day, week, month or year, and lets the user step the
 * shown period back and forth between 2015-01-01 and now. mCurrentType selects both the chart data
 * and the step unit, mCalendar holds the shown period and mMinCalendar the lower bound. The radio
 * group, the two arrow buttons and horizontal swipes on the chart all lead into the initXxxData
 * methods or into addTime and reduceTime. Those move mCalendar, clamp it at either end, update the
 * TextSwitcher label and the year text, and enable or disable the arrow buttons.
 */
package com.bridania.uu.fitness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.DateUtil;
import com.bridania.uu.fitness.view.StatisticsChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatisticsActivity extends BaseActivity {

    private static final int DATE_DAY = 0;
    private static final int DATE_WEEK = 1;
    private static final int DATE_MONTH = 2;
    private static final int DATE_YEAR = 3;

    /**
     * One of the DATE_ constants; set only by the radio group and read by addTime and reduceTime
     * to pick the Calendar field to step.
     */
    private int mCurrentType = DATE_DAY;

    /**
     * Pixel offsets read from dimension resources in onCreate; the month and year charts use the
     * long one, the day and week charts the short one.
     */
    private int chartXLongMarginLeft;
    private int chartXShortMarginLeft;

    private StatisticsChartView scv_statistics_chart;

    private Animation mLeftInAnimation;
    private Animation mLeftOutAnimation;
    private Animation mRightInAnimation;
    private Animation mRightOutAnimation;
    private TextSwitcher ts_statistics_chart_switcher;

    private RadioGroup rg_statistics_chart_time_type;

    private Button btn_statistics_chart_switcher_left;
    private Button btn_statistics_chart_switcher_right;
    private TextView tv_statistics_chart_year;

    private Button btn_statistics_info_title_back;

    /**
     * mCalendar is the period being shown; addTime and reduceTime move it in place, or reset it
     * when it hits a bound. mMinCalendar stays fixed at the earliest allowed time.
     */
    private Calendar mCalendar;
    private Calendar mMinCalendar;

    // 在图表上左右滑动切换时间段
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // X position of the last ACTION_DOWN, kept between calls so ACTION_UP can measure the
        // swipe.
        float startX;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A finger moving right by 150 px or more goes back one period, and left by
                    // 150 px or more goes forward; shorter moves do nothing. For example, down at
                    // 300 and up at 100 is a 200 px left swipe and calls addTime.
                    if (event.getX() - startX >= 150) {
                        reduceTime();
                    } else if (startX - event.getX() >= 150) {
                        addTime();
                    }
                    break;
            }
            // Returning true also for ACTION_DOWN is what keeps the following ACTION_UP coming to
            // this listener.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDimension returns pixels as a float; the cast drops the fraction.
        chartXLongMarginLeft = (int) getResources().getDimension(R.dimen.statistics_chart_x_point_long_margin_left);
        chartXShortMarginLeft = (int) getResources().getDimension(R.dimen.statistics_chart_x_point_short_margin_left);
        // Uses scv_statistics_chart, so findViews must already have run.
        initDayData();

        // Both calendars start from the current time, including its time of day, and the later
        // bound checks compare full milliseconds, so that time of day affects each check.
        mCalendar = Calendar.getInstance();
        mMinCalendar = Calendar.getInstance();
        mMinCalendar.setTimeInMillis(getMinTime());

        ts_statistics_chart_switcher.setText(DateUtil.getCurrentDate(mCalendar));
        tv_statistics_chart_year.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
        // The first period shown is the current one, so there is nothing later to move to.
        btn_statistics_chart_switcher_right.setEnabled(false);

        mLeftInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
    }

    /**
     * Parses the fixed lower bound 2015-01-01 00:00:00 in the device's default time zone. If
     * parsing fails the bound falls back to the current time, which leaves no earlier period to
     * reach.
     */
    private long getMinTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long time;
        try {
            time = sdf.parse("2015-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = Calendar.getInstance().getTimeInMillis();
        }

        return time;
    }

    private void initDayData() {
        // In each of the four init methods the int argument equals the number of values minus one:
        // 24 hourly values give 23 here, 7 give 6 for the week, 30 give 29 for the month and 12
        // give 11 for the year.
        scv_statistics_chart.SetInfo(new String[]{
                "0", "", "", "", "", "", "", "", "", "", "", "", "12时", "", "",
                "", "", "", "", "", "", "", "", "0"}, new String[]{ "", "300",
                "800", "900", "1200", "1500" },
                new String[]{ "400", "1000", "870", "980", "750", "780", "740",
                        "760", "220", "290", "1100", "800","750","1100","900","555","450","962","666","777","888","999","556","789" },
                "今天的数据", 23, chartXShortMarginLeft);
        // Redraws the chart with the new data.
        scv_statistics_chart.invalidate();
    }

    private void initWeekData() {
        scv_statistics_chart.SetInfo(new String[]{
                "一", "二", "三", "四", "五", "六", "日"  }, new String[] { "", "4000", "8000", "12000", "16000", "20000" },
                new String[] { "5000", "6000", "7000", "8000", "9000", "10000", "5000" },
                "这个周的数据", 6, chartXShortMarginLeft);
        scv_statistics_chart.invalidate();
    }

    private void initMonthData() {
        scv_statistics_chart.SetInfo(new String[] { "1日","","","","","","","","","10日","","","","","","","","","","20日","","","","","","","","","","","30日" },
                new String[] { "", "4000", "8000", "12000", "16000", "20000" },
                new String[] { "4000", "5000", "6000", "7000", "8000", "9000","10000","11000","12000","13000","4500","5500","6500","7500","8500","9500","10500","4800","3200","7890","5821","3654","7895","8952","7894","6549","7852","9875","4521","1236"},
                "本月的数据", 29, chartXLongMarginLeft);
        scv_statistics_chart.invalidate();
    }

    private void initYearData() {
        scv_statistics_chart.SetInfo(new String[] { "1月", "", "3月", "", "", "6月", "", "", "9月", "", "", "12月"}, new String[] { "", "4000", "8000", "12000", "16000", "20000" },
                new String[] { "4000", "5000", "6000", "7000", "8000", "9000","10000","11000","12000","13000","4500","5500"},
                "今年的数据", 11, chartXLongMarginLeft);
        scv_statistics_chart.invalidate();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void findViews() {
        btn_statistics_info_title_back = (Button) findViewById(R.id.btn_statistics_info_title_back);

        scv_statistics_chart = (StatisticsChartView) findViewById(R.id.scv_statistics_chart);

        rg_statistics_chart_time_type = (RadioGroup) findViewById(R.id.rg_statistics_chart_time_type);

        ts_statistics_chart_switcher = (TextSwitcher) findViewById(R.id.ts_statistics_chart_switcher);
        btn_statistics_chart_switcher_left = (Button) findViewById(R.id.btn_statistics_chart_switcher_left);
        btn_statistics_chart_switcher_right = (Button) findViewById(R.id.btn_statistics_chart_switcher_right);
        tv_statistics_chart_year = (TextView) findViewById(R.id.tv_statistics_chart_year);

    }

    @Override
    protected void setListensers() {
        scv_statistics_chart.setOnTouchListener(mTouchListener);

        rg_statistics_chart_time_type.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The factory has to be set before the first setText on the switcher, which onCreate
        // calls.
        ts_statistics_chart_switcher.setFactory(mFactory);

        btn_statistics_info_title_back.setOnClickListener(mClickListener);

        btn_statistics_chart_switcher_left.setOnClickListener(mClickListener);
        btn_statistics_chart_switcher_right.setOnClickListener(mClickListener);
    }

    /**
     * Fills the resource's format string with the given text, such as a year or month value from
     * DateUtil.
     */
    private String calendarFormat(int resourcesId, CharSequence text) {
        return String.format(getResources().getString(resourcesId),text);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_statistics_info_title_back:
                    finish();
                    // Reverse slide animation, the same one the back key uses in onKeyDown.
                    overridePendingTransition(
                            R.anim.push_left_in,R.anim.push_right_out);
                    break;

                case R.id.btn_statistics_chart_switcher_left:
                    reduceTime();
                    break;

                case R.id.btn_statistics_chart_switcher_right:
                    addTime();
                    break;
            }
        }
    };

    private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // TextSwitcher asks the factory for its children; each call inflates a fresh layout
            // and hands back the inner text view.
            LayoutInflater inflate = LayoutInflater.from(mContext);
            View v = inflate.inflate(
                    R.layout.activity_statistics_switcher_text, null);
            return v.findViewById(R.id.tv_statistics_chart_switcher_text);
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Both arrows are enabled on every type change, whatever mCalendar holds; the calendar
            // itself is kept, and only its label is redrawn for the new unit.
            btn_statistics_chart_switcher_left.setEnabled(true);
            btn_statistics_chart_switcher_right.setEnabled(true);
            switch (checkedId) {
                case R.id.btn_statistics_chart_time_type_day:
                    mCurrentType = DATE_DAY;
                    initDayData();
                    ts_statistics_chart_switcher.setText(DateUtil.getCurrentDate(mCalendar));
                    break;

                case R.id.btn_statistics_chart_time_type_week:
                    mCurrentType = DATE_WEEK;
                    initWeekData();
                    ts_statistics_chart_switcher.setText(DateUtil.getWeekDate(mCalendar));
                    break;

                case R.id.btn_statistics_chart_time_type_month:
                    mCurrentType = DATE_MONTH;
                    initMonthData();
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_month_format,DateUtil.getMonth(mCalendar)));
                    break;

                case R.id.btn_statistics_chart_time_type_year:
                    mCurrentType = DATE_YEAR;
                    initYearData();
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen the same way as the title back button and is consumed;
        // other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(
                    R.anim.push_left_in,R.anim.push_right_out);
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tries to move mCalendar one unit later. Each case adds the unit, and if the result is not
     * after now it undoes the add and sets the label from the DateUtil after-helper given the
     * unmoved calendar. Otherwise the move would pass now. In that case the label is rewritten
     * only when DateUtil gives the same value for the moved calendar and for now, a toast is
     * shown, the right arrow is disabled and mCalendar is reset to now.
     */
    private void addTime() {
        // New text slides in from the left while the old text slides out to the right.
        ts_statistics_chart_switcher.setInAnimation(mLeftInAnimation);
        ts_statistics_chart_switcher.setOutAnimation(mRightOutAnimation);

        Calendar nowCalendar = Calendar.getInstance();
        switch (mCurrentType) {

            case DATE_DAY:
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                // Example: with now at 10:00 and mCalendar at yesterday 09:00, adding a day gives
                // today 09:00, which is not after now, so the move is allowed. From today 09:00
                // the add would give tomorrow and land in the else branch.
                if (mCalendar.getTimeInMillis() <= nowCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, -1);

                    ts_statistics_chart_switcher.setText(DateUtil.getAfterDayDate(mCalendar));
                    btn_statistics_chart_switcher_right.setEnabled(true);
                    btn_statistics_chart_switcher_left.setEnabled(true);
                } else {
                    if (DateUtil.getDay(mCalendar).equals(DateUtil.getDay(nowCalendar))) {
                        ts_statistics_chart_switcher.setText(DateUtil.getDay(mCalendar));
                    }
                    btn_statistics_chart_switcher_right.setEnabled(false);
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_more), Toast.LENGTH_SHORT).show();

                    // Resetting to now, rather than keeping the moved value, keeps mCalendar from
                    // passing the current time.
                    mCalendar = Calendar.getInstance();
                }
                break;

            case DATE_WEEK:
                // A week is stepped as seven days rather than through a Calendar week field.
                mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                if (mCalendar.getTimeInMillis() <= nowCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, -7);

                    ts_statistics_chart_switcher.setText(DateUtil.getAfterWeekDate(mCalendar));
                    btn_statistics_chart_switcher_right.setEnabled(true);
                    btn_statistics_chart_switcher_left.setEnabled(true);
                } else {
                    if (DateUtil.getWeekDate(mCalendar).equals(DateUtil.getWeekDate(nowCalendar))) {
                        ts_statistics_chart_switcher.setText(DateUtil.getWeekDate(mCalendar));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_more), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_right.setEnabled(false);
                    mCalendar = Calendar.getInstance();
                }
                break;

            case DATE_MONTH:
                mCalendar.add(Calendar.MONTH, 1);
                if (mCalendar.getTimeInMillis() <= nowCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.MONTH, -1);
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_month_format,DateUtil.getAfterMonthDate(mCalendar)));
                    btn_statistics_chart_switcher_right.setEnabled(true);
                    btn_statistics_chart_switcher_left.setEnabled(true);
                } else {
                    if (DateUtil.getMonth(mCalendar).equals(DateUtil.getMonth(nowCalendar))) {
                        ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_month_format,DateUtil.getMonth(mCalendar)));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_more), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_right.setEnabled(false);
                    mCalendar = Calendar.getInstance();
                }
                break;

            case DATE_YEAR:
                mCalendar.add(Calendar.YEAR, 1);
                if (mCalendar.getTimeInMillis() <= nowCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.YEAR, -1);
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getAfterYearDate(mCalendar)));
                    btn_statistics_chart_switcher_right.setEnabled(true);
                    btn_statistics_chart_switcher_left.setEnabled(true);
                } else {
                    if (DateUtil.getYear(mCalendar).equals(DateUtil.getYear(nowCalendar))) {
                        ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_more), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_right.setEnabled(false);
                    mCalendar = Calendar.getInstance();
                }
                break;
        }

        // Runs after either branch, so the year text also follows a reset to now.
        tv_statistics_chart_year.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
    }

    /**
     * Mirrors addTime toward mMinCalendar. Each case subtracts one unit, and if the result is not
     * before the bound it undoes the subtraction and sets the label from the DateUtil last-helper.
     * Otherwise it shows a toast, disables the left arrow and moves mCalendar to getMinTime.
     */
    private void reduceTime() {
        // Opposite slide direction to addTime.
        ts_statistics_chart_switcher.setInAnimation(mRightInAnimation);
        ts_statistics_chart_switcher.setOutAnimation(mLeftOutAnimation);

        switch (mCurrentType) {

            case DATE_DAY:
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                // Example: with the bound at 2015-01-01 00:00 and mCalendar at 2015-01-01 10:00,
                // stepping back a day gives 2014-12-31 10:00, which is before the bound, so the
                // else branch clamps.
                if (mCalendar.getTimeInMillis() >= mMinCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    ts_statistics_chart_switcher.setText(DateUtil.getLastDayDate(mCalendar));
                    btn_statistics_chart_switcher_left.setEnabled(true);
                    btn_statistics_chart_switcher_right.setEnabled(true);
                } else {
                    // In the day case the label check compares the months, not the days, of the
                    // moved calendar and the bound.
                    if (DateUtil.getMonth(mCalendar).equals(DateUtil.getMonth(mMinCalendar))) {
                        ts_statistics_chart_switcher.setText(DateUtil.getDay(mCalendar));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_less), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_left.setEnabled(false);
                    // Sets the existing mCalendar object in place, whereas addTime replaces it
                    // with a new instance.
                    mCalendar.setTimeInMillis(getMinTime());
                }
                break;

            case DATE_WEEK:
                mCalendar.add(Calendar.DAY_OF_MONTH, -7);
                if (mCalendar.getTimeInMillis() >= mMinCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                    ts_statistics_chart_switcher.setText(DateUtil.getLastWeekDate(mCalendar));
                    btn_statistics_chart_switcher_left.setEnabled(true);
                    btn_statistics_chart_switcher_right.setEnabled(true);
                } else {
                    if (DateUtil.getWeekDate(mCalendar).equals(DateUtil.getWeekDate(mMinCalendar))) {
                        ts_statistics_chart_switcher.setText(DateUtil.getWeekDate(mCalendar));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_less), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_left.setEnabled(false);
                    mCalendar.setTimeInMillis(getMinTime());
                }
                break;

            case DATE_MONTH:
                mCalendar.add(Calendar.MONTH, -1);
                if (mCalendar.getTimeInMillis() >= mMinCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.MONTH, 1);
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_month_format,DateUtil.getLastMonthDate(mCalendar)));
                    btn_statistics_chart_switcher_left.setEnabled(true);
                    btn_statistics_chart_switcher_right.setEnabled(true);
                } else {
                    if (DateUtil.getMonth(mCalendar).equals(DateUtil.getMonth(mMinCalendar))) {
                        ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_month_format,DateUtil.getMonth(mCalendar)));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_less), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_left.setEnabled(false);
                    mCalendar.setTimeInMillis(getMinTime());
                }
                break;

            case DATE_YEAR:
                mCalendar.add(Calendar.YEAR, -1);
                if (mCalendar.getTimeInMillis() >= mMinCalendar.getTimeInMillis()) {
                    mCalendar.add(Calendar.YEAR, 1);
                    ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getLastYearDate(mCalendar)));
                    btn_statistics_chart_switcher_left.setEnabled(true);
                    btn_statistics_chart_switcher_right.setEnabled(true);
                } else {
                    if (DateUtil.getYear(mCalendar).equals(DateUtil.getYear(mMinCalendar))) {
                        ts_statistics_chart_switcher.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
                    }
                    Toast.makeText(this,getResources().getString(R.string.statistics_activity_prompt_less), Toast.LENGTH_SHORT).show();
                    btn_statistics_chart_switcher_left.setEnabled(false);
                    mCalendar.setTimeInMillis(getMinTime());
                }
                break;
        }

        // Keeps the year text in step after a move or a clamp.
        tv_statistics_chart_year.setText(calendarFormat(R.string.statistics_activity_year_format,DateUtil.getYear(mCalendar)));
    }

}
