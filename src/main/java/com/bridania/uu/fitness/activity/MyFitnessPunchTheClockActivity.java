/*
 * Shows one lesson's class dates in a grid and lets the member sign in to one of them. onCreate
 * shows the lesson_name extra and posts class_list with the lesson_id extra; the grid adapter
 * shares mClasses and mWeakHandler. A MSG_SIGN_IN message opens a confirm dialog, which posts
 * sign_in with the id it carries. Every reply, from either request, replaces the contents of
 * mClasses and redraws the grid.
 */
package com.bridania.uu.fitness.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.CourseDateGridViewAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.MyClassList;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.WeakHandler;
import com.bridania.uu.fitness.view.MyFitnessGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡: the class dates of a lesson with their states. A tap on a date to sign in sends the sign-in
 * after a confirmation; the server answers the lesson's dates again with their new states.
 */
public class MyFitnessPunchTheClockActivity extends BaseActivity implements View.OnClickListener {
    private static final String CLASS_LIST_URL = "http://203.0.113.10:80/index.php?r=api/class/class_list";
    private static final String SIGN_IN_URL = "http://203.0.113.10:80/index.php?r=api/class/sign_in";
    private Button btn_my_fitness_punch_the_clock_title_back;
    private TextView tv_my_fitness_punch_the_clock_course_name;
    private MyFitnessGridView gv_my_fitness_punch_the_clock_course_date;
    /**
     * Shared with the grid adapter, so its contents are refilled in place and the list itself is
     * never replaced.
     */
    private List<MyClassList.MyClass> mClasses = new ArrayList<MyClassList.MyClass>();
    private CourseDateGridViewAdapter mCourseDateGridViewAdapter;
    /**
     * For messages whose what is MSG_SIGN_IN, obj is passed on unchanged as the class id; any
     * other message is consumed and ignored.
     */
    private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MyFitnessActivity.MSG_SIGN_IN) {
                showSignInDialog(msg.obj);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_my_fitness_punch_the_clock_course_name.setText(getIntent().getStringExtra("lesson_name"));
        // The adapter starts with the empty list and shows dates once the first reply fills it.
        mCourseDateGridViewAdapter = new CourseDateGridViewAdapter(mContext, mClasses, mWeakHandler);
        gv_my_fitness_punch_the_clock_course_date.setAdapter(mCourseDateGridViewAdapter);
        // The lesson id goes out as the extra's String.
        send(CLASS_LIST_URL, getIntent().getStringExtra("lesson_id"));
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_fitness_punch_the_clock;
    }

    @Override
    protected void findViews() {
        btn_my_fitness_punch_the_clock_title_back = (Button) findViewById(R.id.btn_my_fitness_punch_the_clock_title_back);
        tv_my_fitness_punch_the_clock_course_name = (TextView) findViewById(R.id.tv_my_fitness_punch_the_clock_course_name);
        gv_my_fitness_punch_the_clock_course_date = (MyFitnessGridView) findViewById(R.id.gv_my_fitness_punch_the_clock_course_date);
    }

    @Override
    protected void setListensers() {
        btn_my_fitness_punch_the_clock_title_back.setOnClickListener(this);
    }

    /**
     * Sends {"id": id}: the lesson id to class_list, the class id to sign_in.
     */
    private void send(String url, Object id) {
        JSONObject request = new JSONObject();
        try {
            // id is put as given, so the JSON carries a string or a number depending on what the
            // caller passed.
            request.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initDataByPost(url, GsonUtil.getJSONObjectForUSer(getApplicationContext(), request));
    }

    private void showSignInDialog(final Object classId) {
        // A request is sent only on the positive button; the negative button only closes the
        // dialog.
        new AlertDialog.Builder(mContext).setTitle(R.string.my_fitness_punch_dialog_title)
                .setMessage(R.string.my_fitness_punch_dialog_message)
                .setPositiveButton(R.string.my_fitness_punch_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(SIGN_IN_URL, classId);
                    }
                }).setNegativeButton(R.string.my_fitness_punch_dialog_cancel, null).show();
    }

    /**
     * Both class_list and sign_in answer the lesson's class dates.
     */
    @Override
    protected void initDataOnSucess(String result, String url) {
        MyClassList classList = GsonUtil.json2bean(result, MyClassList.class);
        // Clear and then addAll keep the adapter's list reference while dropping the old states.
        mClasses.clear();
        mClasses.addAll(classList.response.lists);
        mCourseDateGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_my_fitness_punch_the_clock_title_back:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes back and closes like the title button, with the same reverse animation.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
